/*
 * Dagger factory for LoginPresenter. get resolves the API service and preferences from their
 * providers on each call and passes them to the module, so every get yields a fresh presenter
 * unless it is wrapped, as LoginComponent does with DoubleCheck.
 */
package ir.telteno.passenger.register.LoginFragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

import javax.inject.Provider;

public final class LoginPresenterFactory implements Factory<LoginPresenter> {
  private final LoginModule module;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<AppPreferences> userStorageProvider;

  public LoginPresenterFactory(
      LoginModule module,
      Provider<ApiService> apiServiceProvider,
      Provider<AppPreferences> userStorageProvider) {
    this.module = module;
    this.apiServiceProvider = apiServiceProvider;
    this.userStorageProvider = userStorageProvider;
  }

  @Override
  public LoginPresenter get() {
    return provideInstance(module, apiServiceProvider, userStorageProvider);
  }

  public static LoginPresenter provideInstance(
      LoginModule module,
      Provider<ApiService> apiServiceProvider,
      Provider<AppPreferences> userStorageProvider) {
    // The providers are queried at this point rather than at construction, so AppComponent lookups
    // happen once for each presenter created.
    return
        providePresenter(module, apiServiceProvider.get(), userStorageProvider.get());
  }

  public static LoginPresenterFactory create(
      LoginModule module,
      Provider<ApiService> apiServiceProvider,
      Provider<AppPreferences> userStorageProvider) {
    return new LoginPresenterFactory(module, apiServiceProvider, userStorageProvider);
  }

  /**
   * A null from LoginModule.providePresenter throws NullPointerException with this message instead
   * of being returned.
   */
  public static LoginPresenter providePresenter(
      LoginModule instance, ApiService apiService, AppPreferences userStorage) {
    return Preconditions.checkNotNull(instance.providePresenter(apiService, userStorage), "Cannot return null from a non-@Nullable @Provides method");
  }
}
