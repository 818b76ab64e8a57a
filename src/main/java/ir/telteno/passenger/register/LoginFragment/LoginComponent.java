/*
 * Dagger component that wires a LoginFragment. Builder collects a LoginModule and an AppComponent,
 * initialize wraps the app-level API service and preferences in providers, and a double-checked
 * provider builds the presenter from the module. inject then fills the fragment's storage, API
 * service and presenter fields through LoginFragmentMembers. Both inputs are checked in build, so
 * inject only ever runs on a fully built component.
 */
package ir.telteno.passenger.register.LoginFragment;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.application.AppComponent;
import ir.telteno.passenger.storage.AppPreferences;

import javax.inject.Provider;

public final class LoginComponent implements LoginFragmentInjector {
  private AppComponent appComponent;

  private Provider<LoginPresenter> presenterProvider;

  private ApiServiceProvider apiServiceProvider;

  private UserStorageProvider userStorageProvider;

  private LoginComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The providers read from appComponent on each get. DoubleCheck caches the first presenter, so
   * every inject on this component hands out the same LoginPresenter.
   */
  private void initialize(Builder builder) {
    this.appComponent = builder.appComponent;
    this.apiServiceProvider = new ApiServiceProvider(builder.appComponent);
    this.userStorageProvider = new UserStorageProvider(builder.appComponent);
    this.presenterProvider =
        DoubleCheck.provider(
            LoginPresenterFactory.create(
                builder.loginModule, apiServiceProvider, userStorageProvider));
  }

  @Override
  public void inject(LoginFragment fragment) {
    injectFragment(fragment);
  }

  /**
   * Storage and API service come straight from appComponent rather than through the providers. A
   * null from either throws NullPointerException with the given message instead of leaving the
   * field unset.
   */
  private LoginFragment injectFragment(LoginFragment fragment) {
    LoginFragmentMembers.setUserStorage(
        fragment, Preconditions.checkNotNull(appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method"));
    LoginFragmentMembers.setApiService(
        fragment, Preconditions.checkNotNull(appComponent.getApiService(), "Cannot return null from a non-@Nullable component method"));
    LoginFragmentMembers.setPresenter(fragment, presenterProvider.get());
    return fragment;
  }

  public static final class Builder {
    private LoginModule loginModule;

    private AppComponent appComponent;

    private Builder() {}

    /**
     * Both inputs are required. A missing one throws IllegalStateException naming its class, so a
     * half-built component never reaches initialize.
     */
    public LoginFragmentInjector build() {
      if (loginModule == null) {
        throw new IllegalStateException(LoginModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new LoginComponent(this);
    }

    public Builder setLoginModule(LoginModule loginModule) {
      this.loginModule = Preconditions.checkNotNull(loginModule);
      return this;
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  /**
   * Resolves the API service lazily from appComponent on every get and rejects null.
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

  /**
   * Does the same lazy lookup for preferences, which reach the presenter as its user storage.
   */
  private static class UserStorageProvider implements Provider<AppPreferences> {
    private final AppComponent appComponent;

    UserStorageProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public AppPreferences get() {
      return Preconditions.checkNotNull(appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
