/*
 * Dagger-style component for FavoriteListFragment. Its Builder needs a FavoriteModule and an
 * AppComponent. initialize builds providers over AppComponent's API service and preferences and
 * hands them, with the module, to FavoriteModuleProvideFactory behind a DoubleCheck, so this
 * component yields one FavoriteRemover. FavoriteListFragment builds a new component in each
 * onAttach, so the cached remover lasts only as long as that component.
 */
package ir.telteno.passenger.favorites.list;

import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;

import ir.telteno.passenger.application.AppComponent;
import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

/**
 * Wires FavoriteListFragment when it attaches. Session, API service and Picasso come from
 * AppComponent. A FavoriteRemover built through FavoriteModule goes into the field remover.
 */
public final class FavoriteListComponent implements FavoriteAttachListener {

    /**
     * Read on each attach for session, API service and Picasso.
     */
    private AppComponent appComponent;
    private ApiServiceProvider apiServiceProvider;
    private PreferencesProvider preferencesProvider;
    /**
     * Caching provider: later get calls return the remover made by the first one.
     */
    private Provider<FavoriteRemover> favoriteRemoverProvider;

    private FavoriteListComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(Builder builder) {
        appComponent = builder.appComponent;
        apiServiceProvider = new ApiServiceProvider(builder.appComponent);
        preferencesProvider = new PreferencesProvider(builder.appComponent);
        // The remover is built from the module with the provider-wrapped API service and
        // preferences, not from AppComponent directly.
        favoriteRemoverProvider = DoubleCheck.provider(FavoriteModuleProvideFactory.create(builder.module, apiServiceProvider, preferencesProvider));
    }

    @Override
    public void onFragmentAttached(FavoriteListFragment view) {
        injectFavoriteListFragment(view);
    }

    /**
     * The FavoriteRemover is injected through setRemover. It is taken from
     * favoriteRemoverProvider on each attach.
     */
    private FavoriteListFragment injectFavoriteListFragment(FavoriteListFragment instance) {
        // Each AppComponent value is checked for null before it is set, so a null value stops
        // injection with a NullPointerException.
        FavoriteFieldInjector.setSession(instance, Preconditions.checkNotNull(appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method"));
        FavoriteFieldInjector.setApiService(instance, Preconditions.checkNotNull(appComponent.getApiService(), "Cannot return null from a non-@Nullable component method"));
        FavoriteFieldInjector.setPicasso(instance, Preconditions.checkNotNull(appComponent.getPicasso(), "Cannot return null from a non-@Nullable component method"));
        FavoriteFieldInjector.setRemover(instance, favoriteRemoverProvider.get());
        return instance;
    }

    /**
     * Reads AppPreferences from AppComponent on each get and keeps no copy, failing on null.
     */
    private static class PreferencesProvider implements Provider<AppPreferences> {
        private final AppComponent appComponent;

        @Override
        public AppPreferences get() {
            return getPreferences();
        }

        PreferencesProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        public AppPreferences getPreferences() {
            return Preconditions.checkNotNull(appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Reads ApiService from AppComponent on each get and keeps no copy, failing on null.
     */
    private static class ApiServiceProvider implements Provider<ApiService> {
        private final AppComponent appComponent;

        @Override
        public ApiService get() {
            return getApiService();
        }

        ApiServiceProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        public ApiService getApiService() {
            return Preconditions.checkNotNull(appComponent.getApiService(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Both setters reject null right away; build rejects any input that was never set.
     */
    public static final class Builder {
        private FavoriteModule module;
        private AppComponent appComponent;

        private Builder() {}

        /**
         * Checks the module before AppComponent and throws IllegalStateException naming the first
         * one missing.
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
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        /**
         * Returns this same builder, so calls can be chained in any order.
         */
        public FavoriteListComponent.Builder setAppComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }
    }

}
