/*
 * Wires TransactionListFragment's dependencies with Dagger's runtime helpers. The Builder requires
 * both a TransactionModule and an AppComponent before build. initialize wraps the AppComponent's
 * ApiService and preferences in providers and feeds them to TransactionPresenterFactory, which is
 * memoised with DoubleCheck so the component holds one presenter. inject copies the preferences,
 * the API service and that presenter into the fragment through TransactionListFragmentInjector.
 */
package ir.telteno.passenger.transaction;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.application.AppComponent;
import ir.telteno.passenger.storage.AppPreferences;

import javax.inject.Provider;

public final class DaggerTransactionComponent implements TransactionComponent {
  private AppComponent appComponent;

  private ApiServiceProvider apiServiceProvider;

  private SessionProvider sessionProvider;

  private Provider<TransactionPresenter> presenterProvider;

  private DaggerTransactionComponent(Builder builder) {

    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {


    // Kept so that injectFragment can read the preferences and the API service from the
    // AppComponent directly, without going through the providers.
    this.appComponent = builder.appComponent;

    this.apiServiceProvider = new ApiServiceProvider(builder.appComponent);

    this.sessionProvider = new SessionProvider(builder.appComponent);

    // DoubleCheck caches the result of the first get, so repeated inject calls on the same
    // component hand out the same presenter.
    this.presenterProvider = DoubleCheck.provider(TransactionPresenterFactory.create(builder.transactionModule, apiServiceProvider, sessionProvider));
  }

  @Override
  public void inject(TransactionListFragment fragment) {
    injectFragment(fragment);
  }

  private TransactionListFragment injectFragment(TransactionListFragment instance) {
    // checkNotNull turns a null from the AppComponent into a NullPointerException carrying this
    // message, rather than leaving the field null.
    TransactionListFragmentInjector.setSession(instance, Preconditions.checkNotNull(appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method"));
    TransactionListFragmentInjector.setApiService(instance, Preconditions.checkNotNull(appComponent.getApiService(), "Cannot return null from a non-@Nullable component method"));
    TransactionListFragmentInjector.setPresenter(instance, presenterProvider.get());
    return instance;
  }

  public static final class Builder {
    private TransactionModule transactionModule;

    private AppComponent appComponent;

    private Builder() {
    }

    /**
     * A missing dependency fails here with an IllegalStateException naming its class, instead of
     * failing later during injection.
     */
    public TransactionComponent build() {
      if (transactionModule == null) {
        throw new IllegalStateException(TransactionModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerTransactionComponent(this);
    }

    public Builder transactionModule(TransactionModule transactionModule) {
      this.transactionModule = Preconditions.checkNotNull(transactionModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  /**
   * Asks the AppComponent again on every get with no caching; only the presenter provider caches.
   */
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

  private static class SessionProvider implements Provider<AppPreferences> {
    private final AppComponent appComponent;

    SessionProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public AppPreferences get() {
      return Preconditions.checkNotNull(appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
