package ir.telteno.passenger.favorites.list;

import ir.telteno.passenger.application.AppComponent;
import ir.telteno.passenger.network.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

/**
 * Wires FavoriteListFragment when it attaches. Session, API service and Picasso come from
 * AppComponent. A FavoriteRemover built through FavoriteModule goes into the field requestHandler.
 */
public final class FavoriteListComponent implements FavoriteAttachListener {

    private AppComponent appComponent;
    private ApiServiceProvider apiServiceProvider;
    private PreferencesProvider preferencesProvider;
    private javax.a.a_2<FavoriteRemover> favoriteRemoverProvider;

    private FavoriteListComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Both providers must be created before the remover factory, since the factory receives them.
     */
    private void initialize(Builder builder) {
        appComponent = builder.appComponent;
        apiServiceProvider = new ApiServiceProvider(builder.appComponent);
        preferencesProvider = new PreferencesProvider(builder.appComponent);
        favoriteRemoverProvider = a.a.a_2.a(ProvideFavoriteRemoverFactory.create(builder.module, apiServiceProvider, preferencesProvider));
    }

    @Override
    public void onFragmentAttached(FavoriteListFragment view) {
        injectFavoriteListFragment(view);
    }

    /**
     * The FavoriteRemover is injected through injectRequestHandler. It is taken from
     * favoriteRemoverProvider on each attach.
     */
    private FavoriteListFragment injectFavoriteListFragment(FavoriteListFragment instance) {
        FavoriteListFragmentMembersInjector.injectSession(instance, a.a.d_2.a(appComponent.appPreferences(), "Cannot return null from a non-@Nullable component method"));
        FavoriteListFragmentMembersInjector.injectApiService(instance, a.a.d_2.a(appComponent.apiService(), "Cannot return null from a non-@Nullable component method"));
        FavoriteListFragmentMembersInjector.injectPicasso(instance, a.a.d_2.a(appComponent.picasso(), "Cannot return null from a non-@Nullable component method"));
        FavoriteListFragmentMembersInjector.injectRequestHandler(instance, favoriteRemoverProvider.a());
        return instance;
    }

    /**
     * Fetches AppPreferences from AppComponent on every call rather than storing it.
     */
    private static class PreferencesProvider implements javax.a.a_2 {
        private final AppComponent appComponent;

        @Override
        public Object a() {
            return getPreferences();
        }

        PreferencesProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        public AppPreferences getPreferences() {
            return a.a.d_2.a(appComponent.appPreferences(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Fetches ApiService from AppComponent on every call rather than storing it.
     */
    private static class ApiServiceProvider implements javax.a.a_2 {
        private final AppComponent appComponent;

        @Override
        public Object a() {
            return getApiService();
        }

        ApiServiceProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        public ApiService getApiService() {
            return a.a.d_2.a(appComponent.apiService(), "Cannot return null from a non-@Nullable component method");
        }
    }

    public static final class Builder {
        private FavoriteModule module;
        private AppComponent appComponent;

        private Builder() {}

        /**
         * Throws IllegalStateException if setModule or setAppComponent was not called first.
         */
        public FavoriteAttachListener build() {
            if (module == null) {
                throw new IllegalStateException(FavoriteModule.class.getCanonicalName() + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new FavoriteListComponent(this);
        }

        public Builder setModule(FavoriteModule module) {
            this.module = a.a.d_2.a(module);
            return this;
        }

        public FavoriteListComponent.Builder setAppComponent(AppComponent appComponent) {
            this.appComponent = a.a.d_2.a(appComponent);
            return this;
        }
    }

}
