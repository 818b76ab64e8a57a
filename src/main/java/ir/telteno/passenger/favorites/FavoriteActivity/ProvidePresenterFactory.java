package ir.telteno.passenger.favorites.FavoriteActivity;

import ir.telteno.passenger.network.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

/**
 * Builds a new FavoriteLocationPresenter each time get() runs. The API service and preferences are
 * read from their providers at that moment.
 */
public final class ProvidePresenterFactory implements a.a.b_2<FavoriteLocationPresenter> {

    private final FavoriteLocationViewerModule module;
    private final javax.a.a_2<ApiService> apiServiceProvider;
    private final javax.a.a_2<AppPreferences> sessionProvider;

    public ProvidePresenterFactory(FavoriteLocationViewerModule module, javax.a.a_2<ApiService> apiServiceProvider, javax.a.a_2<AppPreferences> sessionProvider) {
        this.module = module;
        this.apiServiceProvider = apiServiceProvider;
        this.sessionProvider = sessionProvider;
    }

    @Override
    public FavoriteLocationPresenter a() {
        return get();
    }

    public FavoriteLocationPresenter get() {
        return providePresenter(module, apiServiceProvider, sessionProvider);
    }

    /**
     * Each provider is read once per call, so every presenter gets whatever the providers return
     * at that time.
     */
    public static FavoriteLocationPresenter providePresenter(FavoriteLocationViewerModule module, javax.a.a_2<ApiService> apiServiceProvider, javax.a.a_2<AppPreferences> sessionProvider) {
        return providePresenter(module, apiServiceProvider.a(), sessionProvider.a());
    }

    public static ProvidePresenterFactory create(FavoriteLocationViewerModule module, javax.a.a_2<ApiService> apiServiceProvider, javax.a.a_2<AppPreferences> sessionProvider) {
        return new ProvidePresenterFactory(module, apiServiceProvider, sessionProvider);
    }

    /**
     * Construction goes through the module's package-private providePresenter. The message marks a
     * null result from the module as unexpected.
     */
    public static FavoriteLocationPresenter providePresenter(FavoriteLocationViewerModule instance, ApiService apiService, AppPreferences session) {
        return a.a.d_2.a(instance.providePresenter(apiService, session), "Cannot return null from a non-@Nullable @Provides method");
    }
}
