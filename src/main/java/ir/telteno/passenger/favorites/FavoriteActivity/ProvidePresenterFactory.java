/*
 * Factory that builds a FavoriteLocationPresenter through FavoriteLocationViewerModule. Instance
 * get pulls an ApiService and AppPreferences from its two providers and passes them to the static
 * providePresenter overloads. The last overload asks the module for the presenter and turns a null
 * result into a NullPointerException. FavoriteLocationViewerComponent gets an instance through
 * create and wraps it in DoubleCheck.
 */
package ir.telteno.passenger.favorites.FavoriteActivity;

import dagger.internal.Preconditions;
import dagger.internal.Factory;
import javax.inject.Provider;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

public final class ProvidePresenterFactory implements Factory<FavoriteLocationPresenter> {

    private final FavoriteLocationViewerModule module;
    private final Provider<ApiService> apiServiceProvider;
    private final Provider<AppPreferences> sessionProvider;

    public ProvidePresenterFactory(FavoriteLocationViewerModule module, Provider<ApiService> apiServiceProvider, Provider<AppPreferences> sessionProvider) {
        this.module = module;
        this.apiServiceProvider = apiServiceProvider;
        this.sessionProvider = sessionProvider;
    }

    @Override
    public FavoriteLocationPresenter get() {
        // Pulls fresh values from both providers on each call and builds a new presenter; this
        // instance caches nothing.
        return providePresenter(module, apiServiceProvider, sessionProvider);
    }

    public static FavoriteLocationPresenter providePresenter(FavoriteLocationViewerModule module, Provider<ApiService> apiServiceProvider, Provider<AppPreferences> sessionProvider) {
        // Resolves both providers, API service first, then hands off to the overload that takes
        // plain values.
        return providePresenter(module, apiServiceProvider.get(), sessionProvider.get());
    }

    public static ProvidePresenterFactory create(FavoriteLocationViewerModule module, Provider<ApiService> apiServiceProvider, Provider<AppPreferences> sessionProvider) {
        return new ProvidePresenterFactory(module, apiServiceProvider, sessionProvider);
    }

    public static FavoriteLocationPresenter providePresenter(FavoriteLocationViewerModule instance, ApiService apiService, AppPreferences session) {
        // The module is the only place that builds the presenter; a null return fails here with
        // this message.
        return Preconditions.checkNotNull(instance.providePresenter(apiService, session), "Cannot return null from a non-@Nullable @Provides method");
    }
}
