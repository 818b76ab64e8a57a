/*
 * Wires the registration screen's dependencies from an application-level AppComponent. The builder
 * needs a RegisterFragmentModule and an AppComponent. build passes both to initialize, which wraps
 * AppComponent lookups in small Provider classes and joins them with the module into a presenter
 * provider. inject then fills a RegisterPhoneNumberFragment's preferences, API service and
 * presenter, in that order. One component instance hands out a single presenter however often
 * inject is called.
 */
package ir.telteno.passenger.register.RegisterFragment;

import dagger.internal.DoubleCheck;

import dagger.internal.Preconditions;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.application.AppComponent;
import ir.telteno.passenger.storage.AppPreferences;

import javax.inject.Provider;

public final class DaggerRegisterFragmentComponent implements RegisterFragmentComponent {
  private AppComponent appComponent;

  private ApiServiceProvider apiServiceProvider;

  private UserPreferencesProvider userPreferencesProvider;

  private Provider<RegisterPresenter> presenterProvider;

  private DaggerRegisterFragmentComponent(
      DaggerRegisterFragmentComponentBuilder builder) {
    initialize(builder);
  }

  public static DaggerRegisterFragmentComponentBuilder builder() {
    return new DaggerRegisterFragmentComponentBuilder();
  }

  /**
   * Providers are only built here. No AppComponent method runs until a provider's get is called,
   * which first happens during inject.
   */
  private void initialize(final DaggerRegisterFragmentComponentBuilder builder) {
    this.appComponent = builder.appComponent;
    this.apiServiceProvider = new ApiServiceProvider(builder.appComponent);
    this.userPreferencesProvider = new UserPreferencesProvider(builder.appComponent);

    // DoubleCheck caches the first presenter the factory builds, so repeated inject calls on one
    // component share it. A new component, as built on each fragment attach, makes a new
    // presenter.
    this.presenterProvider = 
        DoubleCheck.provider(RegisterPresenter_Factory.create(builder.registerFragmentModule,
            apiServiceProvider,
            userPreferencesProvider));
  }

  @Override
  public void inject(RegisterPhoneNumberFragment fragment) {
    injectFragment(fragment);
  }

  private RegisterPhoneNumberFragment injectFragment(RegisterPhoneNumberFragment instance) {
    // checkNotNull turns a null from the AppComponent into a NullPointerException with the given
    // message instead of leaving the field null.
    RegisterPhoneNumberFragment_MembersInjector.injectUserPreferences(
        instance, Preconditions.checkNotNull(
            appComponent.getPreferences(), 
            "Cannot return null from a non-@Nullable component method"));
    RegisterPhoneNumberFragment_MembersInjector.injectApiService(
        instance, Preconditions.checkNotNull(
            appComponent.getApiService(), 
            "Cannot return null from a non-@Nullable component method"));
    // Calling get here first builds the presenter, through the module and both AppComponent-backed
    // providers.
    RegisterPhoneNumberFragment_MembersInjector.injectPresenter(
        instance, presenterProvider.get());
    return instance;
  }

  /**
   * Reads preferences from the AppComponent on every get call and caches nothing;
   * ApiServiceProvider below works the same way for the API service.
   */
  private static class UserPreferencesProvider implements Provider {
    private final AppComponent appComponent;

    UserPreferencesProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public AppPreferences get() {
      return Preconditions.checkNotNull(
          appComponent.getPreferences(), 
          "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class ApiServiceProvider implements Provider {
    private final AppComponent appComponent;

    ApiServiceProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ApiService get() {
      return Preconditions.checkNotNull(
          appComponent.getApiService(), 
          "Cannot return null from a non-@Nullable component method");
    }
  }

  public static final class DaggerRegisterFragmentComponentBuilder {
    private RegisterFragmentModule registerFragmentModule;

    private AppComponent appComponent;

    private DaggerRegisterFragmentComponentBuilder() {}

    /**
     * Both inputs must be set before build; a missing one throws IllegalStateException naming its
     * class.
     */
    public RegisterFragmentComponent build() {
      if (registerFragmentModule == null) {
        throw new IllegalStateException(RegisterFragmentModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerRegisterFragmentComponent(this);
    }

    public DaggerRegisterFragmentComponentBuilder registerFragmentModule(RegisterFragmentModule registerFragmentModule) {
      // A null module is rejected here with a NullPointerException, before build is reached; the
      // appComponent setter does the same.
      this.registerFragmentModule = Preconditions.checkNotNull(registerFragmentModule);
      return this;
    }

    public DaggerRegisterFragmentComponentBuilder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
