/*
 * Supplies a new FavoriteRemover bound to the fragment given at construction, with the API service
 * and session passed in by the caller.
 */
package ir.telteno.passenger.favorites.list;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

public class FavoriteModule {
    private final FavoriteListFragment fragment;

    public FavoriteModule(FavoriteListFragment fragment) {
        this.fragment = fragment;
    }

    FavoriteRemover provideRemover(ApiService api, AppPreferences session) {
        return new FavoriteRemover(fragment, api, session);
    }
}
