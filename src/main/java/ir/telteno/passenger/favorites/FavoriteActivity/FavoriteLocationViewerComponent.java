/*
 * Dagger-style component that injects FavoriteLocationViewerActivity. Its Builder needs both a
 * FavoriteLocationViewerModule and an AppComponent before build succeeds. initialize wraps
 * AppComponent's ApiService and AppPreferences in providers and feeds them, with the module, into
 * ProvidePresenterFactory behind a DoubleCheck, so one component makes at most one presenter.
 * inject then writes the API service, that presenter and the preferences into the activity through
 * FavoriteLocationViewerMembersInjector.
 */
package ir.telteno.passenger.favorites.FavoriteActivity;

import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;

import ir.telteno.passenger.application.AppComponent;
import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

public final class FavoriteLocationViewerComponent implements FavoriteLocationViewerInjector {

    /**
     * Read again on each inject for the activity's own apiService and session fields.
     */
    private AppComponent appComponent;
    private ApiServiceProvider apiServiceProvider;
    private PreferencesProvider preferencesProvider;
    /**
     * Caching provider: its first get builds the presenter and later calls return that same
     * instance.
     */
    private Provider<FavoriteLocationPresenter> presenterProvider;

    private FavoriteLocationViewerComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Both providers take the same AppComponent, so the presenter and the activity receive
     * whatever that component returns.
     */
    private void initialize(Builder builder) {
        appComponent = builder.appComponent;
        apiServiceProvider = new ApiServiceProvider(builder.appComponent);
        preferencesProvider = new PreferencesProvider(builder.appComponent);
        // DoubleCheck makes the factory run at most once for this component, even if inject is
        // called more than once.
        presenterProvider = DoubleCheck.provider(ProvidePresenterFactory.create(builder.module, apiServiceProvider, preferencesProvider));
    }

    @Override
    public void inject(FavoriteLocationViewerActivity view) {
        injectFavoriteLocationViewerActivity(view);
    }

    /**
     * Writes apiService first, then the presenter, then session; each lookup throws
     * NullPointerException with the given message if AppComponent returns null.
     */
    private FavoriteLocationViewerActivity injectFavoriteLocationViewerActivity(FavoriteLocationViewerActivity instance) {
        FavoriteLocationViewerMembersInjector.injectApiService(instance, Preconditions.checkNotNull(appComponent.getApiService(), "Cannot return null from a non-@Nullable component method"));
        FavoriteLocationViewerMembersInjector.injectPresenter(instance, presenterProvider.get());
        FavoriteLocationViewerMembersInjector.injectSession(instance, Preconditions.checkNotNull(appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    /**
     * Fetches AppPreferences from AppComponent each time get() is called. It keeps no value of its
     * own.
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

        /**
         * Throws NullPointerException instead of handing a null AppPreferences to the presenter
         * factory.
         */
        public AppPreferences getPreferences() {
            return Preconditions.checkNotNull(appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Fetches ApiService from AppComponent each time get() is called. It keeps no value of its own.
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

        /**
         * Throws NullPointerException instead of handing a null ApiService to the presenter
         * factory.
         */
        public ApiService getApiService() {
            return Preconditions.checkNotNull(appComponent.getApiService(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Collects the two required inputs; each setter rejects null at once, and build rejects any
     * input that was never set.
     */
    public static final class Builder {
        private FavoriteLocationViewerModule module;
        private AppComponent appComponent;

        private Builder() {}

        /**
         * Fails with IllegalStateException that names the first missing input, checking the module
         * before AppComponent.
         */
        public FavoriteLocationViewerInjector build() {
            if (module == null) {
                throw new IllegalStateException(FavoriteLocationViewerModule.class.getCanonicalName() + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new FavoriteLocationViewerComponent(this);
        }

        public Builder setModule(FavoriteLocationViewerModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public Builder setAppComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }
    }

}
