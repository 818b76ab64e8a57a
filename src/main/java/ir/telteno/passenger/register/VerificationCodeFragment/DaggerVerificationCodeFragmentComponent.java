/*
 * Builds the dependency graph for the verification-code screen. A Builder collects a module and an
 * AppComponent, and build refuses to continue until both are set. The component then wraps the
 * AppComponent's API service and preferences in providers and passes them to a presenter factory.
 * inject fills the fragment's preferences, API service and presenter fields. The presenter
 * provider is wrapped in DoubleCheck, so one component instance creates the presenter once and
 * reuses it on every inject call. The API service and preferences are instead fetched from the
 * AppComponent on each request.
 */
package ir.telteno.passenger.register.VerificationCodeFragment;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import ir.telteno.passenger.application.AppComponent;
import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;
import javax.inject.Provider;

public final class DaggerVerificationCodeFragmentComponent implements VerificationCodeFragmentComponent {
    private ApiServiceProvider apiServiceProvider;
    private UserDataProvider userDataProvider;
    private Provider<VerificationCodePresenter> presenterProvider;
    private AppComponent appComponent;

    private DaggerVerificationCodeFragmentComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {
        this.appComponent = builder.appComponent;
        this.apiServiceProvider = new ApiServiceProvider(builder.appComponent);
        this.userDataProvider = new UserDataProvider(builder.appComponent);
        // DoubleCheck memoizes the factory, so nothing is created here. The first
        // presenterProvider.get() resolves the API service and preferences through the two
        // providers and builds the presenter, and later calls return that same instance.
        this.presenterProvider = DoubleCheck.provider(VerificationCodeFragmentPresenterFactory.create(builder.module, apiServiceProvider, userDataProvider));
    }

    @Override
    public void inject(VerificationCodeFragment fragment) {
        injectFragment(fragment);
    }

    private VerificationCodeFragment injectFragment(VerificationCodeFragment instance) {
        // The fragment's own preferences and API service come straight from appComponent rather
        // than through the providers. If the AppComponent returns null, checkNotNull throws
        // NullPointerException with this message.
        VerificationCodeFragmentInjector.injectUserData(instance, Preconditions.checkNotNull(appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method"));
        VerificationCodeFragmentInjector.injectApiService(instance, Preconditions.checkNotNull(appComponent.getApiService(), "Cannot return null from a non-@Nullable component method"));
        // The presenter comes from the memoized provider, so injecting the same component twice
        // hands both fragments one presenter.
        VerificationCodeFragmentInjector.injectPresenter(instance, presenterProvider.get());
        return instance;
    }

    public static final class Builder {
        private VerificationCodeFragmentModule module;

        private AppComponent appComponent;

        private Builder() {
        }

        /**
         * Each setter already rejects null, so these checks only catch a setter that was never
         * called. Either gap throws IllegalStateException naming the missing type.
         */
        public VerificationCodeFragmentComponent build() {
            if (module == null) {
                throw new IllegalStateException(VerificationCodeFragmentModule.class.getCanonicalName() + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerVerificationCodeFragmentComponent(this);
        }

        public Builder setModule(VerificationCodeFragmentModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public Builder setAppComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }
    }

    /**
     * Adapts AppComponent.getApiService to the Provider interface the factory expects, deferring
     * the lookup until the presenter is first built.
     */
    private static class ApiServiceProvider implements Provider<ApiService> {
        private final AppComponent appComponent;

        @Override
        public ApiService get() {
            return provideApiService();
        }

        ApiServiceProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        public ApiService provideApiService() {
            return Preconditions.checkNotNull(appComponent.getApiService(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Same adapter for the AppComponent's preferences, which the fragment and presenter use as
     * user data.
     */
    private static class UserDataProvider implements Provider<AppPreferences> {
        private final AppComponent appComponent;

        @Override
        public AppPreferences get() {
            return provideUserData();
        }

        UserDataProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        public AppPreferences provideUserData() {
            return Preconditions.checkNotNull(appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method");
        }
    }
}
