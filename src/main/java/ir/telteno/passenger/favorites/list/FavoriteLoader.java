/*
 * Fetches the customer's saved places once and feeds them into a FavoriteAdapter. The constructor
 * sends the request at once, using the id and token from the application's session manager. The
 * response arrives on the main thread, where each well-formed entry becomes a FavoriteItem passed
 * to addItem, followed by one notifyDataSetChanged. An empty array triggers the adapter's
 * empty-state message, and a failed request only tells the fragment that loading is over.
 */
package ir.telteno.passenger.favorites.list;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.response.TripResponses.ResultDataHolder;
import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.utils.CompositeDisposable;
import ir.telteno.passenger.utils.DisposableObserver;
import ir.telteno.passenger.utils.FavoriteItem;

import java.util.HashMap;
import java.util.Map;

public class FavoriteLoader {
    private FavoriteAdapter adapter;
    private FavoriteListFragment fragment;
    CompositeDisposable requests = new CompositeDisposable();
    ApiService api;

    public FavoriteLoader(FavoriteListFragment fragment, FavoriteAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
        api = fragment.apiService;
        loadFavorites();
    }

    private void loadFavorites() {
        Map<String, String> data = new HashMap<>();

        data.put("customer_id", teltenoApplication.getInstance().sessionManager.getId());
        data.put("token", teltenoApplication.getInstance().sessionManager.getToken());

        // The work is subscribed on the io scheduler and observed on the main thread, so
        // handleResponse can touch the adapter and the fragment's views directly.
        requests.add("favorite_list_req", api.getFavorites(data).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver() {


                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error adds nothing to the list; the fragment is only told that
                        // loading ended.
                        if (fragment != null) {
                            fragment.onDataLoaded();
                        }
                    }

                    @Override
                    public void onNext(Object dataHolder) {
                        handleResponse((ResultDataHolder) dataHolder);
                    }

                    public void handleResponse(ResultDataHolder response) {

                        if (response.getResult().getAsJsonArray("result") != null) {
                            JsonArray favoritesArray = response.getResult().getAsJsonArray("result");
                            // With an empty array the loop body does not run, so after this
                            // message only the refresh and stopLoading follow.
                            if (favoritesArray.size() == 0) {
                                adapter.notifyIfEmpty();
                            }
                            for (int i = 0; i < favoritesArray.size(); i++) {
                                FavoriteItem item = null;
                                try {
                                    // The loc array holds longitude first and latitude second, so
                                    // loc [10.0, 20.0] gives latitude 20.0 and longitude 10.0; the
                                    // arguments go in the order address, latitude, longitude, id.
                                    item = new FavoriteItem(
                                            ((JsonObject) favoritesArray.get(i)).get("place_name").getAsString(),
                                            ((JsonObject) favoritesArray.get(i)).getAsJsonArray("loc").get(1).getAsDouble(),
                                            ((JsonObject) favoritesArray.get(i)).getAsJsonArray("loc").get(0).getAsDouble(),
                                            ((JsonObject) favoritesArray.get(i)).get("_id").getAsString());

                                } catch (RuntimeException e) {
                                    // A row missing a field is skipped, not added as an empty one.
                                    e.printStackTrace();
                                    continue;
                                }
                                // addItem does not refresh the view, so the single
                                // notifyDataSetChanged after the loop shows all rows at once.
                                adapter.addItem(item);
                            }
                            adapter.notifyDataSetChanged();
                            // Rows or none, the load is over: the spinners stop.
                            fragment.stopLoading();


                        }

                    }
                }));


    }

}
