/*
 * Fetches the support message list and posts feedback on one message through ApiService. Each
 * request runs on the IO scheduler and delivers its result on the Android main thread. Both
 * requests build a form map holding the session's customer id and token and register their
 * subscription under a fixed key in the application-wide CompositeDisposable. The fragment
 * reference drives the list loading indicator and supplies string resources, so its views must be
 * bound before loadSupportList runs.
 */
package ir.telteno.passenger.support;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ir.telteno.passenger.R;
import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.api.ApiCallback;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.response.PhoneMessagesResponse;
import ir.telteno.passenger.response.TripResponses;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.DisposableObserver;
import ir.telteno.passenger.utils.DialogManager;
import ir.telteno.passenger.utils.CompositeDisposable;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the support message list and sends feedback on a message. Results go back to the fragment
 * through a ApiCallback.
 */
public class SupportPresenter {
    public ApiService apiService;
    AppPreferences session;
    /**
     * Shared with the rest of the app through teltenoApplication; the two requests here add to it
     * under their own keys.
     */
    CompositeDisposable disposables = teltenoApplication.getInstance().getCompositeDisposable();
    SupportFragment fragment;

    SupportPresenter(SupportFragment fragment, ApiService apiService, AppPreferences session) {
        this.fragment = fragment;
        this.apiService = apiService;
        this.session = session;

    }

    public void loadSupportList(final ApiCallback callback) {


        // Shown before the request goes out and hidden by hideLoading once a non-null response
        // arrives.
        fragment.support_list_loading.smoothToShow();
        Map<String, String> payLoad = new HashMap<>();
        payLoad.put("customer_id", session.getId());
        payLoad.put("token", session.getToken());

        // In RxJava the order of observeOn and subscribeOn does not matter here: the call runs on
        // the IO pool and the observer methods run on the main thread.
        disposables.add("get_support_list",apiService.getSupportList(payLoad)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleMessages((PhoneMessagesResponse) o);
                    }

                    public void handleMessages(PhoneMessagesResponse phoneMessagesResponse) {
                        // A null response is ignored entirely: neither callback fires and the
                        // indicator stays as it is. A false result hides the indicator but calls
                        // neither onSuccess nor onFailure.
                        if (phoneMessagesResponse != null) {
                            if (phoneMessagesResponse.result ) {
                                hideLoading();
                                // Passes the message list and the passenger phone, both taken from
                                // the same response.
                                callback.onSuccess(phoneMessagesResponse.getMessages(),phoneMessagesResponse.getPassengerPhone());
                            } else {
                                hideLoading();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any transport or parsing error reaches the caller as a fixed message
                        // string, and the Throwable itself is dropped.
                        callback
                                .onFailure("خطا در برقراری اتصال.لطفا مجددا تلاش فرمایید");

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * explanation and messageId go into the form map exactly as given, so a null argument becomes
     * a null entry in the map.
     */
    public void sendFeedback(final DialogManager dialogManager, String explanation,String messageId, final ApiCallback callback) {


        Map<String, String> payLoad = new HashMap<>();
        payLoad.put("customer_id", session.getId());
        payLoad.put("explanation", explanation);
        payLoad.put("token", session.getToken());
        payLoad.put("message_id", messageId);

        disposables.add("send_feedback",apiService.sendFeedback(payLoad)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((TripResponses.ResultHolder
                                ) o);
                    }

                    public void handleResult(TripResponses.ResultHolder sendFeedbackResponse) {
                        // The dialog is closed before either callback branch runs, so both
                        // callbacks see it hidden; onError does not close it.
                        dialogManager.hide();

                        if (sendFeedbackResponse.getResult()){


                            callback.onSuccess();
                        }else{
                            // A false result reports the err_server string resource, which is
                            // looked up through the fragment.
                            callback.onFailure(fragment.getResources().getString(R.string.err_server));

                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback
                                .onFailure("خطا در برقراری اتصال.لطفا مجددا تلاش فرمایید");

                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }


    /**
     * The null check covers an indicator that is already gone, for example after view unbinding,
     * and any exception thrown while hiding it is swallowed.
     */
    public void hideLoading() {
        try {
            if (fragment.support_list_loading != null) {
                fragment.support_list_loading.smoothToHide();
            }
        }catch (Exception ignored) {

        }
    }
}
