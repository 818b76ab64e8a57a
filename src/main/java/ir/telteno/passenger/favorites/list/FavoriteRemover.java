package ir.telteno.passenger.favorites.list;

import ir.telteno.passenger.response.ResultDataHolder;
import ir.telteno.passenger.network.ApiService;
import ir.telteno.passenger.network.ResponseCallback;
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

    /**
     * Sends the customer id and token from the session together with the place id. Success or
     * failure is reported only through the callback.
     */
    public void removeFavorite(String id, final ResponseCallback responseCallback) {
        Map<String, String> data = new HashMap<>();
        data.put("customer_id", session.getId());
        data.put("token", session.getToken());
        data.put("place_id", id);

        // The loading dialog is shown before the request. Both the response path and the error
        // path hide it again.
        loadingDialog.createDialog(fragment.getDrawerActivity(), true);
        loadingDialog.show();


        requests.add("remove_favorite",
                api.removeFavorite(data)
                .a(b.b.a.b.a_2.a())
                        .b(b.b.g.a_2.a()).c(new DisposableObserver() {
                            @Override
                            public void j_() {
                            }

                            @Override
                            public void a_(Object dataHolder) {
                                handleResponse((ResultDataHolder) dataHolder);
                            }

                            public void handleResponse(ResultDataHolder response) {
                                loadingDialog.hide();
                                // Only the server's "result" flag decides success. A false flag
                                // and a transport error give the caller the same generic message.
                                if (response.getResult().b("result").g()) {
                                    responseCallback.onSuccess();
                                } else {
                                    responseCallback.onError("خطایی رخ داده است");
                                }

                            }

                            @Override
                            public void a(Throwable e) {
                                loadingDialog.hide();
                                responseCallback.onError("خطایی رخ داده است");
                            }


                        })
        );
    }
}
