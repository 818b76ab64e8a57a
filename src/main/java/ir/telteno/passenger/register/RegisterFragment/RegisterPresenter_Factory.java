/*
 * Builds RegisterPresenter instances for the component from a RegisterFragmentModule and two
 * providers. get pulls a current ApiService and AppPreferences from the providers and passes them
 * to the module's provideRegisterPresenter, so each call yields a new presenter.
 * DaggerRegisterFragmentComponent wraps this factory in DoubleCheck so that only one presenter is
 * kept.
 */
package ir.telteno.passenger.register.RegisterFragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

import javax.inject.Provider;

public final class RegisterPresenter_Factory implements Factory<RegisterPresenter> {
    private final RegisterFragmentModule module;

    private final Provider<ApiService> apiServiceProvider;

    private final Provider<AppPreferences> userPreferencesProvider;

    public RegisterPresenter_Factory(
            RegisterFragmentModule module,
            Provider<ApiService> apiServiceProvider,
            Provider<AppPreferences> userPreferencesProvider) {
        this.module = module;
        this.apiServiceProvider = apiServiceProvider;
        this.userPreferencesProvider = userPreferencesProvider;
    }

    @Override
    public RegisterPresenter get() {
        return proxyProvidePresenter(
                module,
                apiServiceProvider,
                userPreferencesProvider);
    }

    public static RegisterPresenter_Factory create(
            RegisterFragmentModule module,
            Provider<ApiService> apiServiceProvider,
            Provider<AppPreferences> userPreferencesProvider) {
        return new RegisterPresenter_Factory(
                module,
                apiServiceProvider,
                userPreferencesProvider);
    }

    public static RegisterPresenter proxyProvidePresenter(
            RegisterFragmentModule instance,
            Provider<ApiService> apiServiceProvider,
            Provider<AppPreferences> userPreferencesProvider) {
        // Each provider is read once per presenter, at the moment it is built.
        return providePresenter(
                instance,
                apiServiceProvider.get(),
                userPreferencesProvider.get());
    }

    public static RegisterPresenter providePresenter(
            RegisterFragmentModule instance,
            ApiService apiService,
            AppPreferences userPreferences) {
        // A null from the module becomes a NullPointerException with this message instead of
        // reaching the fragment.
        return Preconditions.checkNotNull(
                instance.provideRegisterPresenter(apiService, userPreferences),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
