/*
 * Holds the activity instance and builds a FavoriteLocationPresenter bound to it from the API
 * service and preferences it is given.
 */
package ir.telteno.passenger.favorites.FavoriteActivity;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

public class FavoriteLocationViewerModule {

    private final FavoriteLocationViewerActivity view;

    public FavoriteLocationViewerModule(FavoriteLocationViewerActivity view) {
        this.view = view;
    }

    /**
     * Each call makes a new presenter; the caching happens in the component's DoubleCheck.
     */
    FavoriteLocationPresenter providePresenter(ApiService apiService, AppPreferences session) {
        return new FavoriteLocationPresenter(view, apiService, session);
    }
}
