/*
 * Builds TransactionPresenter instances for Dagger. On every get it pulls an ApiService and
 * AppPreferences from their providers and passes them to TransactionModule.providePresenter. The
 * factory does no caching itself; DaggerTransactionComponent wraps it in DoubleCheck for that.
 */
package ir.telteno.passenger.transaction;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

import javax.inject.Provider;

public final class TransactionPresenterFactory implements Factory<TransactionPresenter> {
  private final TransactionModule module;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<AppPreferences> sessionProvider;

  public TransactionPresenterFactory(TransactionModule module,
      Provider<ApiService> apiServiceProvider,
      Provider<AppPreferences> sessionProvider) {
    this.module = module;
    this.apiServiceProvider = apiServiceProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public TransactionPresenter get() {
    return provideInstance(module, apiServiceProvider, sessionProvider);
  }

  public static TransactionPresenter provideInstance(TransactionModule module,
      Provider<ApiService> apiServiceProvider,
      Provider<AppPreferences> sessionProvider) {
    // The provider get calls happen here, once per presenter, so each new presenter receives
    // whatever the providers return at that moment.
    return providePresenter(module, apiServiceProvider.get(), sessionProvider.get());
  }

  public static TransactionPresenterFactory create(TransactionModule module,
      Provider<ApiService> apiServiceProvider,
      Provider<AppPreferences> sessionProvider) {
    return new TransactionPresenterFactory(module, apiServiceProvider, sessionProvider);
  }

  public static TransactionPresenter providePresenter(TransactionModule instance,
      ApiService apiService, AppPreferences session) {
    // A module that returns null fails here with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.providePresenter(apiService, session), "Cannot return null from a non-@Nullable @Provides method");
  }
}
