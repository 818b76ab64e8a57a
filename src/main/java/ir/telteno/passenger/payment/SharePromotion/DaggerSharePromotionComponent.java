/*
 * Wires a SharePromotionFragment's dependencies. The Builder collects a SharePromotionModule and
 * an AppComponent, and build checks that both are set. The component then creates providers that
 * read the preferences and the API service from the AppComponent. The presenter provider is
 * wrapped in DoubleCheck, so one component instance hands out a single presenter however often it
 * is asked. inject copies the preferences, the API service and that presenter into the fragment
 * through SharePromotionFragmentInjector.
 */
package ir.telteno.passenger.payment.SharePromotion;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import ir.telteno.passenger.application.AppComponent;
import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

import javax.inject.Provider;

public final class DaggerSharePromotionComponent implements SharePromotionInjector {
    private AppComponent appComponent;
    private ApiServiceProvider apiServiceProvider;
    private AppPreferencesProvider appPreferencesProvider;
    private Provider<SharePromotionPresenter> presenterProvider;

    private DaggerSharePromotionComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Nothing is fetched here, because the providers only read the AppComponent when get is
     * called. The presenter factory receives both providers, so the presenter is built on the
     * first presenterProvider.get() and not before.
     */
    private void initialize(Builder builder) {
        appComponent = builder.appComponent;
        apiServiceProvider = new ApiServiceProvider(builder.appComponent);
        appPreferencesProvider = new AppPreferencesProvider(builder.appComponent);
        presenterProvider = DoubleCheck.provider(
                PresenterFactory.newFactory(builder.module, apiServiceProvider, appPreferencesProvider));
    }

    @Override
    public void inject(SharePromotionFragment fragment) {
        injectSharePromotionFragment(fragment);
    }

    private SharePromotionFragment injectSharePromotionFragment(SharePromotionFragment fragment) {
        // The session and the API service come straight from the AppComponent rather than through
        // the providers. A null return throws NullPointerException with the given message instead
        // of leaving a null field in the fragment.
        SharePromotionFragmentInjector.injectSession(fragment,
                Preconditions.checkNotNull(appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method"));
        SharePromotionFragmentInjector.injectApiService(fragment,
                Preconditions.checkNotNull(appComponent.getApiService(), "Cannot return null from a non-@Nullable component method"));
        // The first get builds the presenter, and any later inject on the same component reuses
        // that instance.
        SharePromotionFragmentInjector.injectPresenter(fragment, presenterProvider.get());
        return fragment;
    }

    /**
     * Adapts AppComponent.getPreferences to Provider and repeats the non-null check on every get.
     */
    private static class AppPreferencesProvider implements Provider<AppPreferences> {
        private final AppComponent appComponent;

        AppPreferencesProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public AppPreferences get() {
            return Preconditions.checkNotNull(appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class ApiServiceProvider implements Provider<ApiService> {
        private final AppComponent appComponent;

        ApiServiceProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public ApiService get() {
            return Preconditions.checkNotNull(appComponent.getApiService(), "Cannot return null from a non-@Nullable component method");
        }
    }

    public static final class Builder {
        private SharePromotionModule module;
        private AppComponent appComponent;

        private Builder() {
        }

        /**
         * Both setters must be called before this. Each setter already rejects null when it is
         * called, and a setter that was never called fails here with IllegalStateException naming
         * the missing type.
         */
        public SharePromotionInjector build() {
            if (module == null) {
                throw new IllegalStateException(SharePromotionModule.class.getCanonicalName() + " must be set");
            }
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerSharePromotionComponent(this);
        }

        public Builder setModule(SharePromotionModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public Builder setAppComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }
    }
}
