/*
 * Dagger factory that builds an AboutUsPresenter through AboutUsModule. get pulls the API service
 * and preferences from their providers on every call and passes them to the module, which creates
 * a new presenter each time. getProvided rejects a null result from the module by throwing a
 * NullPointerException with the given message.
 */
package ir.telteno.passenger.about;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

import javax.inject.Provider;

public final class AboutUsModule_ProvidePresenterFactory implements Factory<AboutUsPresenter> {
    private final AboutUsModule module;

    private final Provider<ApiService> apiServiceProvider;

    private final Provider<AppPreferences> sessionProvider;

    public AboutUsModule_ProvidePresenterFactory(AboutUsModule module, Provider<ApiService> apiServiceProvider, Provider<AppPreferences> sessionProvider) {
        this.module = module;
        this.apiServiceProvider = apiServiceProvider;
        this.sessionProvider = sessionProvider;
    }

    @Override
    public AboutUsPresenter get() {
        return provideInstance(module, apiServiceProvider, sessionProvider);
    }

    public static AboutUsPresenter provideInstance(AboutUsModule module, Provider<ApiService> apiServiceProvider, Provider<AppPreferences> sessionProvider) {
        return getProvided(module, apiServiceProvider.get(), sessionProvider.get());
    }

    /**
     * Static creation entry used by the component; it only stores the module and the providers,
     * and builds nothing until get is called.
     */
    public static AboutUsModule_ProvidePresenterFactory create(AboutUsModule module, Provider<ApiService> apiServiceProvider, Provider<AppPreferences> sessionProvider) {
        return new AboutUsModule_ProvidePresenterFactory(module, apiServiceProvider, sessionProvider);
    }

    public static AboutUsPresenter getProvided(AboutUsModule module, ApiService apiService, AppPreferences session) {
        return Preconditions.checkNotNull(
                module.providePresenter(apiService, session),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
