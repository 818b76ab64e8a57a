package ir.telteno.passenger.favorites.FavoriteActivity;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

/**
 * Writes dependencies straight into the activity's package-visible fields. Preferences land in
 * session and the API service in apiService.
 */
public final class FavoriteLocationViewerMembersInjector {

    public static void injectApiService(FavoriteLocationViewerActivity instance, ApiService apiService) {
        instance.apiService = apiService;
    }

    public static void injectPresenter(FavoriteLocationViewerActivity instance, FavoriteLocationPresenter presenter) {
        instance.favoritePresenter = presenter;
    }

    public static void injectSession(FavoriteLocationViewerActivity instance, AppPreferences session) {
        instance.session = session;
    }
}
