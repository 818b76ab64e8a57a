package ir.telteno.passenger.favorites.list;

import com.google.a.g;
import com.google.a.m;
import com.google.a.n;

import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.response.ResultDataHolder;
import ir.telteno.passenger.network.ApiService;
import ir.telteno.passenger.utils.CompositeDisposable;
import ir.telteno.passenger.utils.DisposableObserver;
import ir.telteno.passenger.utils.FavoriteItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts fetching favorites as soon as it is constructed and feeds the rows into the given
 * adapter.
 */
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

        // Credentials come from the application's session manager, not from the fragment.
        data.put("customer_id", teltenoApplication.getInstance().sessionManager.getId());
        data.put("token", teltenoApplication.getInstance().sessionManager.getToken());

        requests.add("favorite_list_req", api.getFavorites(data).a(b.b.a.b.a_2.a())
                .b(b.b.g.a_2.a())
                .c(new DisposableObserver() {


                    @Override
                    public void j_() {
                    }

                    @Override
                    public void a(Throwable e) {
                        // A failed request still calls onDataLoaded, so the fragment is not left
                        // waiting.
                        if (fragment != null) {
                            fragment.onDataLoaded();
                        }
                    }

                    @Override
                    public void a_(Object dataHolder) {
                        handleResponse((ResultDataHolder) dataHolder);
                    }

                    public void handleResponse(ResultDataHolder response) {

                        if (response.getResult().c("result") != null) {
                            g favoritesArray = response.getResult().c("result");
                            // An empty array only triggers the empty check, and the loop below
                            // adds nothing.
                            if (favoritesArray.a() == 0) {
                                adapter.notifyIfEmpty();
                            }
                            for (int i = 0; i < favoritesArray.a(); i++) {
                                FavoriteItem item = null;
                                try {
                                    // The constructor order is address, lat, lng, id. "loc"
                                    // element 1 goes to lat and element 0 to lng.
                                    item = new FavoriteItem(
                                            ((m) favoritesArray.a(i)).b("place_name").c(),
                                            ((m) favoritesArray.a(i)).c("loc").a(1).d(),
                                            ((m) favoritesArray.a(i)).c("loc").a(0).d(),
                                            ((m) favoritesArray.a(i)).b("_id").c());

                                } catch (n e) {
                                    e.printStackTrace();
                                }
                                adapter.addItem(item);
                            }
                            // Notify once after every row is added, not once per row.
                            adapter.notifyDataSetChanged();


                        }

                    }
                }));


    }

}
