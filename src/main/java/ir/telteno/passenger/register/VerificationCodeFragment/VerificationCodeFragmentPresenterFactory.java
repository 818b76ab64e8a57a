/*
 * Creates the verification-code presenter on demand. get delegates through createPresenter to a
 * static helper, which resolves the API service and preferences from their providers at call time.
 * The helper then asks the module for a presenter and rejects a null result. Every get call builds
 * a new presenter; the component wraps this factory in DoubleCheck to keep a single one.
 */
package ir.telteno.passenger.register.VerificationCodeFragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;
import javax.inject.Provider;

public final class VerificationCodeFragmentPresenterFactory implements Factory<VerificationCodePresenter> {
    private final VerificationCodeFragmentModule module;
    private final Provider<ApiService> apiServiceProvider;
    private final Provider<AppPreferences> userDataProvider;

    @Override
    public VerificationCodePresenter get() {
        return createPresenter();
    }

    public VerificationCodeFragmentPresenterFactory(VerificationCodeFragmentModule module,
                                                    Provider<ApiService> apiServiceProvider,
                                                    Provider<AppPreferences> userDataProvider) {
        this.module = module;
        this.apiServiceProvider = apiServiceProvider;
        this.userDataProvider = userDataProvider;
    }

    public VerificationCodePresenter createPresenter() {
        return providePresenterFromProviders(module, apiServiceProvider, userDataProvider);
    }

    public static VerificationCodePresenter providePresenterFromProviders(VerificationCodeFragmentModule module,
                                                                          Provider<ApiService> apiServiceProvider,
                                                                          Provider<AppPreferences> userDataProvider) {
        // The providers are resolved here on every call, API service first and then preferences,
        // so their lookups run only when a presenter is actually built.
        return providePresenter(module, apiServiceProvider.get(), userDataProvider.get());
    }

    /**
     * This is the entry the component uses. It only forwards to the constructor.
     */
    public static VerificationCodeFragmentPresenterFactory create(VerificationCodeFragmentModule module,
                                                                  Provider<ApiService> apiServiceProvider,
                                                                  Provider<AppPreferences> userDataProvider) {
        return new VerificationCodeFragmentPresenterFactory(module, apiServiceProvider, userDataProvider);
    }

    public static VerificationCodePresenter providePresenter(VerificationCodeFragmentModule module, ApiService apiService, AppPreferences userData) {
        // If the module returns null, this throws NullPointerException with the message.
        return Preconditions.checkNotNull(module.providePresenter(apiService, userData), "Cannot return null from a non-@Nullable @Provides method");
    }
}
