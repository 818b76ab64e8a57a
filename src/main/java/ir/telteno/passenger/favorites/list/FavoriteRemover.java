/*
 * Asks the server to delete one saved place and reports the outcome through an ApiCallback.
 * removeFavorite sends the customer id, token and place id, and shows a loading dialog over the
 * drawer activity. It hides that dialog before calling back on the main thread: onSuccess when the
 * server answers with a true result, onFailure with a fixed message when it answers false or the
 * request fails.
 */
package ir.telteno.passenger.favorites.list;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import ir.telteno.passenger.response.TripResponses.ResultDataHolder;
import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.api.ApiCallback;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.CompositeDisposable;
import ir.telteno.passenger.utils.DialogManager;
import ir.telteno.passenger.utils.DisposableObserver;

import java.util.HashMap;
import java.util.Map;

public class FavoriteRemover {
    CompositeDisposable requests = new CompositeDisposable();
    ApiService api;
    DialogManager loadingDialog = new DialogManager();
    FavoriteListFragment fragment;
    AppPreferences session;

    public FavoriteRemover(FavoriteListFragment fragment, ApiService api, AppPreferences session) {
        this.fragment = fragment;
        this.api = api;
        this.session = session;
    }

    public void removeFavorite(String id, final ApiCallback responseCallback) {
        Map<String, String> data = new HashMap<>();
        // The credentials come from the injected session, unlike FavoriteLoader, which reads the
        // application's session manager.
        data.put("customer_id", session.getId());
        data.put("token", session.getToken());
        data.put("place_id", id);

        // The dialog is created anew on every call and shown before the request starts.
        loadingDialog.createDialog(fragment.getDrawerActivity(), true);
        loadingDialog.show();


        requests.add("remove_favorite",
                api.removeFavorite(data)
                .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver() {
                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onNext(Object dataHolder) {
                                handleResponse((ResultDataHolder) dataHolder);
                            }

                            public void handleResponse(ResultDataHolder response) {
                                // Hiding comes first, so the dialog closes whether the result is
                                // true or false.
                                loadingDialog.hide();
                                if (response.getResult().get("result").getAsBoolean()) {
                                    // onSuccess is called with no arguments; the caller already
                                    // holds the item it asked to remove.
                                    responseCallback.onSuccess();
                                } else {
                                    responseCallback.onFailure("خطایی رخ داده است");
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                loadingDialog.hide();
                                responseCallback.onFailure("خطایی رخ داده است");
                            }


                        })
        );
    }
}
