/*
 * Fetches the about-screen data and pushes it into the fragment. loadAboutUs sends the customer id
 * and token from preferences, runs the call on the IO scheduler and delivers the result on the
 * main thread. The subscription is stored under a tag so the fragment can drop it in
 * onDestroyView. Every callback first checks that a view is still attached, because the fragment
 * sets view to null when its views are destroyed. A successful response fills the screen; a false
 * result or any error shows the retry panel.
 */
package ir.telteno.passenger.about;

import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.response.TripResponses;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.DisposableObserver;
import ir.telteno.passenger.utils.CompositeDisposable;

import java.util.HashMap;
import java.util.Map;

public class AboutUsPresenter {

    /**
     * Subscriptions are stored by key; the fragment removes the key that loadAboutUs uses when its
     * view goes away.
     */
    CompositeDisposable subscriptions = new CompositeDisposable();
    AboutUsFragment view;
    ApiService apiService;
    AppPreferences session;

    public AboutUsPresenter(AboutUsFragment view, ApiService apiService, AppPreferences session) {
        this.view = view;
        this.apiService = apiService;
        this.session = session;
    }

    public void loadAboutUs() {
        if (teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()) {
            Map<String, String> params = new HashMap<>();
            params.put("customer_id", session.getId());
            params.put("token", session.getToken());
            // subscribeOn puts the network call on the IO thread wherever it sits in the chain,
            // while observeOn moves onNext and onError to the main thread, where views may be
            // touched.
            subscriptions.add("about_us_req", apiService.getAboutUs(params)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(new DisposableObserver() {
                        @Override
                        public void onNext(Object o) {
                            // The cast assumes the API emits TripResponses.DataResponse; any other
                            // type throws ClassCastException here.
                            handleResponse((TripResponses.DataResponse) o);
                        }

                        public void handleResponse(TripResponses.DataResponse response) {

                            if (isViewAttached()) {
                                view.setLoading(false);
                            }
                            // A false result is handled like a connection failure and shows the
                            // retry panel.
                            if (response.isResult()) {
                                JsonObject objData = response.getData();
                                if (isViewAttached()) {
                                    // Requires all four keys in data, since Gson's get returns
                                    // null for a missing key and getAsString on it would throw.
                                    view.showAboutInfo(objData.get("image_url").getAsString(),
                                            objData.get("text").getAsString(),
                                            objData.get("primary_link").getAsString(),
                                            objData.get("secondary_link").getAsString());
                                }

                            } else {
                                if (isViewAttached()) {
                                    view.showNoConnection();
                                }

                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (isViewAttached()) {
                                view.setLoading(false);
                            }
                            if (isViewAttached()) {
                                view.showNoConnection();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    }));
        } else {
            // When offline, no request is made and the retry panel shows directly.
            if (isViewAttached())
                view.showNoConnection();
        }
    }


    public boolean isViewAttached() {
        return view != null;
    }


}
