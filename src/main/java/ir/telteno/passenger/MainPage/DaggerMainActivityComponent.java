/*
 * Builds the dependencies of a MainActivity and writes them into its fields. The builder takes a
 * module that holds the activity and an app-level component, and it checks both before the
 * component is constructed. The activity is read through a DoubleCheck provider, so
 * module.getActivity() is called at most once and then reused. The API service, image loader and
 * preferences are fetched from the app component again on every inject call. Each fetched value is
 * null-checked where it is used.
 */
package ir.telteno.passenger.MainPage;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ir.telteno.passenger.application.AppComponent;

public final class DaggerMainActivityComponent implements MainActivityComponent {
  /**
   * Caches the module's activity after the first get, so the request helper is built around the
   * same activity object the module holds.
   */
  private Provider<MainActivity> mainActivityProvider;

  /**
   * Copied from the builder in initialize; every injection reads the API service, image loader and
   * preferences from here.
   */
  private AppComponent applicationComponent;

  private DaggerMainActivityComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Returns a new MainPageRequests on each call, built from the cached activity, the API service
   * and the preferences. A null from the app component ends in a NullPointerException that carries
   * the quoted message.
   */
  private MainPageRequests createHelper() {
    return new MainPageRequests(
        mainActivityProvider.get(),
        Preconditions.checkNotNull(this.applicationComponent.getApiService(), "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(this.applicationComponent.getPreferences(), "Cannot return null from a non-@Nullable component method"));
  }

  private void initialize(final Builder builder) {

    this.applicationComponent = builder.applicationComponent;

    // Wrapping the factory in DoubleCheck makes later get calls return the first result instead of
    // asking the module again.
    this.mainActivityProvider =
        DoubleCheck.provider(MainActivityFactory.create(builder.module));
  }

  @Override
  public void inject(MainActivity mainActivity) {
    injectMembers(mainActivity);
  }

  /**
   * Fills four fields in order: API service, image loader, preferences, then the request helper
   * from createHelper, so the helper is created last.
   */
  private MainActivity injectMembers(MainActivity mainActivity) {

    MainActivityInjector.injectApiService(
        mainActivity,
        Preconditions.checkNotNull(
            this.applicationComponent.getApiService(),
            "Cannot return null from a non-@Nullable component method"));
    MainActivityInjector.injectPicasso(
        mainActivity,
        Preconditions.checkNotNull(
            this.applicationComponent.getPicasso(),
            "Cannot return null from a non-@Nullable component method"));
    MainActivityInjector.injectSession(
        mainActivity,
        Preconditions.checkNotNull(
            this.applicationComponent.getPreferences(),
            "Cannot return null from a non-@Nullable component method"));
    MainActivityInjector.injectRideRequester(mainActivity, createHelper());
    return mainActivity;
  }

  public static final class Builder {
    private MainActivityModule module;

    private AppComponent applicationComponent;

    private Builder() {}

    public MainActivityComponent build() {
      // Both inputs are required, and the check happens in build rather than in the setters, so a
      // missing call shows up only here.
      if (module == null) {
        throw new IllegalStateException(MainActivityModule.class.getCanonicalName() + " must be set");
      }
      if (applicationComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerMainActivityComponent(this);
    }

    public Builder setModule(MainActivityModule module) {
      // Rejects null at once, so the null checks in build only catch setters that were never
      // called.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public Builder setApplicationComponent(AppComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
