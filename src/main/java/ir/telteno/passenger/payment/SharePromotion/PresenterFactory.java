/*
 * Builds SharePromotionPresenter instances from a SharePromotionModule plus providers for the API
 * service and the preferences. get resolves both providers on every call and passes the values to
 * the module's providePresenter, so each call returns whatever the module builds. A null from the
 * module throws. Any caching comes from wrapping the factory, as the component does with
 * DoubleCheck.
 */
package ir.telteno.passenger.payment.SharePromotion;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

import javax.inject.Provider;

public final class PresenterFactory implements Factory<SharePromotionPresenter> {
  private final SharePromotionModule module;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<AppPreferences> sessionProvider;

  public PresenterFactory(
      SharePromotionModule module, Provider<ApiService> apiServiceProvider, Provider<AppPreferences> sessionProvider) {
    this.module = module;
    this.apiServiceProvider = apiServiceProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public SharePromotionPresenter get() {
    return providePresenterFromProviders(module, apiServiceProvider, sessionProvider);

  }

  public static SharePromotionPresenter providePresenterFromProviders(
      SharePromotionModule module,
      Provider<ApiService> apiServiceProvider,
      Provider<AppPreferences> sessionProvider) {
    // The providers are resolved in argument order, the API service first and then the
    // preferences.
    return providePresenterInstance(
        module, apiServiceProvider.get(), sessionProvider.get());

  }

  public static PresenterFactory newFactory(
      SharePromotionModule module, Provider<ApiService> apiServiceProvider, Provider<AppPreferences> sessionProvider) {
    return new PresenterFactory(module, apiServiceProvider, sessionProvider);

  }

  /**
   * Can be called without a factory instance. The null check turns a null from the module into a
   * NullPointerException with a fixed message.
   */
  public static SharePromotionPresenter providePresenterInstance(
      SharePromotionModule module, ApiService apiService, AppPreferences session) {
    return Preconditions.checkNotNull(
        module.providePresenter(apiService, session),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
