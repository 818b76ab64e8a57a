/*
 * Declares the one call that fills a FavoriteLocationViewerActivity with its dependencies.
 */
package ir.telteno.passenger.favorites.FavoriteActivity;

public interface FavoriteLocationViewerInjector {

    void inject(FavoriteLocationViewerActivity view);
}
