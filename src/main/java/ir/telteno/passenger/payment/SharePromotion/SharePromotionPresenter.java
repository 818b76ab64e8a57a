/*
 * Fetches invite-code info for the signed-in customer and pushes the result into the fragment.
 * requestShareInfo sends the customer id and token from preferences, runs the call on the IO
 * scheduler and delivers results on the Android main thread. A true result field leads to
 * showShareInfo with three strings from the data object. A false result, an error or no network
 * leads to showConnectionError. The subscription is handed to a CompositeDisposable together with
 * a string tag.
 */
package ir.telteno.passenger.payment.SharePromotion;

import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.response.TripResponses.ResultDataHolder;
import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.CompositeDisposable;
import ir.telteno.passenger.utils.DialogManager;
import ir.telteno.passenger.utils.DisposableObserver;

import java.util.HashMap;
import java.util.Map;

public class SharePromotionPresenter {

    DialogManager progressDialog;
    CompositeDisposable disposables = new CompositeDisposable();
    SharePromotionFragment fragment;
    ApiService apiService;
    AppPreferences session;

    public SharePromotionPresenter(SharePromotionFragment _fragment, ApiService _apiService, AppPreferences _session) {
        progressDialog = new DialogManager();
        fragment = _fragment;
        apiService = _apiService;
        session = _session;
    }

    public void requestShareInfo() {
        // Repeats the network check, so callers that skip loadShareInfo also get the no-connection
        // path.
        if (teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()) {
            Map<String, String> params = new HashMap<>();
            params.put("customer_id", session.getId());
            params.put("token", session.getToken());

            // The request runs on the io scheduler and its callbacks arrive on the main thread,
            // which lets onNext and onError touch the fragment's views.
            disposables.add("login_req", apiService.getInviteCodeInfo(params)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(new DisposableObserver<ResultDataHolder>() {
                        @Override
                        public void onNext(ResultDataHolder resultDataHolder) {
                            // Hides the loading indicator for both outcomes before branching.
                            fragment.showLoading(false);
                            // When result is true, data supplies primary_invite_code_message,
                            // share_invite_code_message and invite_code, which are passed to
                            // showShareInfo in that order.
                            if (resultDataHolder.getResult().get("result").getAsBoolean()) {
                                JsonObject result = resultDataHolder.getResult().getAsJsonObject("data");
                                if (isFragmentAttached())
                                    fragment.showShareInfo(result.get("primary_invite_code_message").getAsString()
                                            , result.get("share_invite_code_message").getAsString()
                                            , result.get("invite_code").getAsString());
                            } else {
                                if (isFragmentAttached())
                                    fragment.showConnectionError();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            fragment.showLoading(false);
                            if (isFragmentAttached())
                                fragment.showConnectionError();
                        }

                        @Override
                        public void onComplete() {

                        }
                    }));
        } else {
            if (isFragmentAttached())
                fragment.showConnectionError();
        }
    }

    /**
     * Returns true whenever a fragment reference is held; it reads no lifecycle state.
     */
    public boolean isFragmentAttached() {
        return fragment != null;
    }
}
