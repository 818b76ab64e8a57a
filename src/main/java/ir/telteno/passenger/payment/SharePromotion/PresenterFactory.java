package ir.telteno.passenger.payment.SharePromotion;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

import javax.inject.Provider;

/**
 * Builds a presenter from the module with freshly fetched ApiService and AppPreferences.
 */
public final class PresenterFactory implements Factory<SharePromotionPresenter> {
  private final SharePromotionModule module;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<AppPreferences> shareInfoProvider;

  public PresenterFactory(
      SharePromotionModule module, Provider<ApiService> apiServiceProvider, Provider<AppPreferences> shareInfoProvider) {
    this.module = module;
    this.apiServiceProvider = apiServiceProvider;
    this.shareInfoProvider = shareInfoProvider;
  }

  @Override
  public SharePromotionPresenter get() {
    // Every call creates a new presenter; the component wraps this factory in DoubleCheck to keep
    // just one.
    return providePresenterFromProviders(module, apiServiceProvider, shareInfoProvider);

  }

  public static SharePromotionPresenter providePresenterFromProviders(
      SharePromotionModule module,
      Provider<ApiService> apiServiceProvider,
      Provider<AppPreferences> shareInfoProvider) {
    return providePresenterInstance(
        module, apiServiceProvider.get(), shareInfoProvider.get());

  }

  public static PresenterFactory newFactory(
      SharePromotionModule module, Provider<ApiService> apiServiceProvider, Provider<AppPreferences> shareInfoProvider) {
    return new PresenterFactory(module, apiServiceProvider, shareInfoProvider);

  }

  public static SharePromotionPresenter providePresenterInstance(
      SharePromotionModule module, ApiService apiService, AppPreferences shareInfo) {
    // A module that returns null fails here with NullPointerException, not at first use.
    return Preconditions.checkNotNull(
        module.providePresenter(apiService, shareInfo),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
