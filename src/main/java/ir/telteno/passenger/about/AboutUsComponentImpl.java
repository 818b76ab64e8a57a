/*
 * Builds the injector for AboutUsFragment on top of an app-wide AppComponent. Builder collects an
 * AboutUsModule and the AppComponent, and build() checks that both are present. initialize() then
 * wires a presenter factory that pulls ApiService and AppPreferences from the app component
 * through two small adapter providers. inject() fills the fragment with Picasso, preferences, the
 * API service and the presenter, in that order. The presenter is wrapped in DoubleCheck, so one
 * presenter serves every fragment injected by the same component, while the other three values are
 * fetched from the app component on each injection.
 */
package ir.telteno.passenger.about;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.application.AppComponent;
import ir.telteno.passenger.storage.AppPreferences;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AboutUsComponentImpl implements AboutUsFragmentComponent {
  private Provider<ir.telteno.passenger.about.AboutUsPresenter> presenterProvider;

  private AppComponent appComponent;

  private ServiceProvider serviceProvider;

  private SessionProvider sessionProvider;

  private AboutUsComponentImpl(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    this.appComponent = builder.appComponent;
    this.serviceProvider = new ServiceProvider(builder.appComponent);
    this.sessionProvider = new SessionProvider(builder.appComponent);
    // DoubleCheck memoizes the factory: the presenter is created on the first get() during the
    // first inject(), and the same object is returned afterwards.
    this.presenterProvider =
        DoubleCheck.provider(
            AboutUsModule_ProvidePresenterFactory.create(
                builder.aboutUsModule, serviceProvider, sessionProvider));
  }

  @Override
  public void inject(AboutUsFragment aboutUsFragment) {
    injectMembers(aboutUsFragment);
  }

  /**
   * Each app-component value passes through checkNotNull, so a null from AppComponent fails here
   * with a NullPointerException instead of leaving a null field in the fragment.
   */
  private AboutUsFragment injectMembers(AboutUsFragment instance) {
    AboutUsFragmentMembersInjector.setPicasso(
        instance,
        Preconditions.checkNotNull(
            appComponent.getPicasso(),
            "Cannot return null from a non-@Nullable component method"));
    AboutUsFragmentMembersInjector.setSession(
        instance,
        Preconditions.checkNotNull(
            appComponent.getPreferences(),
            "Cannot return null from a non-@Nullable component method"));
    AboutUsFragmentMembersInjector.setApiService(
        instance,
        Preconditions.checkNotNull(
            appComponent.getApiService(),
            "Cannot return null from a non-@Nullable component method"));
    AboutUsFragmentMembersInjector.setPresenter(instance, presenterProvider.get());
    return instance;
  }

  public static final class Builder {
    private AboutUsModule aboutUsModule;

    private AppComponent appComponent;

    private Builder() {}

    /**
     * Both parts are mandatory; the first missing one raises IllegalStateException naming its
     * class, before any provider is wired.
     */
    public AboutUsFragmentComponent build() {
      if (aboutUsModule == null) {
        throw new IllegalStateException(AboutUsModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new AboutUsComponentImpl(this);
    }

    public Builder aboutUsModule(AboutUsModule aboutUsModule) {
      this.aboutUsModule = Preconditions.checkNotNull(aboutUsModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  /**
   * Adapts AppComponent.getApiService() to Provider so the presenter factory can ask for it
   * lazily; it re-queries the component on every get().
   */
  private static class ServiceProvider implements Provider<ApiService> {
    private final AppComponent appComponent;

    ServiceProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ApiService get() {
      return Preconditions.checkNotNull(
          appComponent.getApiService(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Same adapter for AppComponent.getPreferences(), rejecting a null result on each get().
   */
  private static class SessionProvider implements Provider<AppPreferences> {
    private final AppComponent appComponent;

    SessionProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public AppPreferences get() {
      return Preconditions.checkNotNull(
          appComponent.getPreferences(),
          "Cannot return null from a non-@Nullable component method");
    }
  }
}
