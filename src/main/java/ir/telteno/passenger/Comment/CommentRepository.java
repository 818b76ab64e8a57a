/*
 * Sends the trip rating and fetches the trip's details from the server, reporting each result to
 * an ApiCallback. Both calls build a string map from the stored session: customer id, token,
 * travel id, and for sending also the user name. Each request runs on an IO thread and delivers
 * its callbacks on the main thread, so callers may touch views. Subscriptions are registered under
 * a fixed key in the application-wide disposable holder.
 */
package ir.telteno.passenger.Comment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.api.ApiCallback;
import ir.telteno.passenger.response.TripResponses;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.CompositeDisposable;
import ir.telteno.passenger.utils.DisposableObserver;

import java.util.HashMap;
import java.util.Map;

public class CommentRepository {

    public ApiService apiService;
    AppPreferences session;
    CommentActivity activity;
    /**
     * Taken from the application instance, so this holder is shared with the rest of the app
     * rather than owned by this repository.
     */
    CompositeDisposable requestManager= teltenoApplication.getInstance().getCompositeDisposable();

    CommentRepository(CommentActivity activity, ApiService apiService, AppPreferences session) {
        this.activity = activity;
        this.apiService = apiService;
        this.session=session;
    }

    /**
     * rate is sent as its decimal string, for example 4 becomes "4". The comment text may be
     * empty.
     */
    public void sendComment(String comment, int rate, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("customer_id", this.session.getId());
        params.put("username", this.session.getName());
        params.put("token", this.session.getToken());
        params.put("travel_id", this.session.getTravelId());
        params.put("rate_text", comment);
        params.put("rate",String.valueOf(rate));


        // subscribeOn moves the request to an IO thread wherever this is called from; observeOn
        // delivers onNext and onError on the main thread.
        requestManager.add("send_comment_req", apiService.sendComment(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<TripResponses.ResultHolder>() {
                    @Override
                    public void onNext(TripResponses.ResultHolder result) {
                        handleResult(result);
                    }

                    public void handleResult(TripResponses.ResultHolder result) {
                        // A null result calls neither callback. A true flag calls onSuccess with
                        // no arguments; a false flag reports a general error message.
                        if (result != null) {
                            if (result.getResult()) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure("خطایی رخ داده است");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every error maps to the same connection message, and the Throwable
                        // itself is not passed on.
                        callback.onFailure("خطا در برقراری اتصال.لطفا مجددا تلاش فرمایید");
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

    }

    /**
     * Asks for the trip and taxi data of the travel id stored in the session.
     */
    public void fetchCommentInfo(final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("customer_id", this.session.getId());
        params.put("token", this.session.getToken());
        params.put("travel_id", this.session.getTravelId());

        requestManager.add("get_commentInfo", apiService.getCommentInfo(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<TripResponses.ResultDataHolder>() {
                    @Override
                    public void onNext(TripResponses.ResultDataHolder commentInfo) {
                        handleCommentInfo(commentInfo);
                    }

                    public void handleCommentInfo(TripResponses.ResultDataHolder response) {
                        // On a true result flag the callback gets travel_data then taxi_data, the
                        // order the activity reads them in. A false flag gives the connection
                        // message, and a null body calls neither callback.
                        if (response.getResult() != null){
                            if (response.getResult().get("result").getAsBoolean()){
                                callback.onSuccess(response.getResult().getAsJsonObject("travel_data"),response.getResult().getAsJsonObject("taxi_data"));
                            }else {
                                callback.onFailure("خطا در برقراری اتصال.لطفا مجددا تلاش فرمایید");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailure("خطا در برقراری اتصال.لطفا مجددا تلاش فرمایید");
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

    }

}
