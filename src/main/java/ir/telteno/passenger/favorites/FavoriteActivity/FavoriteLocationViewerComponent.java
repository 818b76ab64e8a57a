package ir.telteno.passenger.favorites.FavoriteActivity;

import ir.telteno.passenger.application.AppComponent;
import ir.telteno.passenger.network.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

/**
 * Wires FavoriteLocationViewerActivity. The API service and preferences come from AppComponent,
 * and the presenter is built through the module.
 */
public final class FavoriteLocationViewerComponent implements FavoriteLocationViewerInjector {

    private AppComponent appComponent;
    private ApiServiceProvider apiServiceProvider;
    private PreferencesProvider preferencesProvider;
    private javax.a.a_2<FavoriteLocationPresenter> presenterProvider;

    private FavoriteLocationViewerComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The two providers must exist before ProvidePresenterFactory.create receives them, so keep
     * them above the presenter line.
     */
    private void initialize(Builder builder) {
        appComponent = builder.appComponent;
        apiServiceProvider = new ApiServiceProvider(builder.appComponent);
        preferencesProvider = new PreferencesProvider(builder.appComponent);
        presenterProvider = a.a.a_2.a(ProvidePresenterFactory.create(builder.module, apiServiceProvider, preferencesProvider));
    }

    @Override
    public void inject(FavoriteLocationViewerActivity view) {
        injectFavoriteLocationViewerActivity(view);
    }

    /**
     * Order of injection is API service, then presenter, then preferences. The presenter is
     * obtained from presenterProvider on every inject call.
     */
    private FavoriteLocationViewerActivity injectFavoriteLocationViewerActivity(FavoriteLocationViewerActivity instance) {
        FavoriteLocationViewerMembersInjector.injectApiService(instance, a.a.d_2.a(appComponent.apiService(), "Cannot return null from a non-@Nullable component method"));
        FavoriteLocationViewerMembersInjector.injectPresenter(instance, presenterProvider.a());
        FavoriteLocationViewerMembersInjector.injectPreferences(instance, a.a.d_2.a(appComponent.appPreferences(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    /**
     * Fetches AppPreferences from AppComponent each time a() is called. It keeps no value of its
     * own.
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
     * Fetches ApiService from AppComponent each time a() is called. It keeps no value of its own.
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
        private FavoriteLocationViewerModule module;
        private AppComponent appComponent;

        private Builder() {}

        /**
         * Both setModule and setAppComponent must be called first. A missing one throws
         * IllegalStateException naming the missing type.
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
            this.module = a.a.d_2.a(module);
            return this;
        }

        public Builder setAppComponent(AppComponent appComponent) {
            this.appComponent = a.a.d_2.a(appComponent);
            return this;
        }
    }

}
