/*
 * Builds the dependencies of a DrawerActivity with Dagger. The Builder collects a DrawerModule and
 * an AppComponent, and build() refuses to go on without either one. The constructor then wires a
 * cached activity provider from the module. inject() fills the activity's userData with the app
 * component's preferences and gives it a PaymentPresenter built from that activity, the API
 * service and the same preferences.
 */
package ir.telteno.passenger.Drawer;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import ir.telteno.passenger.application.AppComponent;

public final class DaggerDrawerComponent implements DrawerComponent {

  private AppComponent applicationComponent;

  /**
   * Wrapped in DoubleCheck, so the module is asked for the activity once and every later get()
   * returns that same instance.
   */
  private Provider<DrawerActivity> activityProvider;

  private DaggerDrawerComponent(Builder builder) {

    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * A new presenter is created on every call and never cached, so each inject() hands over its own
   * instance.
   */
  private PaymentPresenter providePaymentPresenter() {
    return new PaymentPresenter(activityProvider.get(), Preconditions.checkNotNull( applicationComponent.getApiService(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull( applicationComponent.getPreferences(), "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.applicationComponent = builder.applicationComponent;
    this.activityProvider =
        DoubleCheck.provider(DrawerModule_ProvideActivityFactory.create(builder.drawerModule));
  }

  @Override
  public void inject(DrawerActivity drawerActivity) {
    injectDrawerActivity(drawerActivity);
  }

  /**
   * userData is set before the presenter is built. Both are read from the app component at
   * injection time, and a null from it makes checkNotNull throw NullPointerException with the
   * message shown.
   */
  private DrawerActivity injectDrawerActivity(DrawerActivity instance) {
    DrawerActivityInjector.injectUserData(instance, Preconditions.checkNotNull( applicationComponent.getPreferences(), "Cannot return null from a non-@Nullable component method"));
    DrawerActivityInjector.injectPaymentPresenter(instance, providePaymentPresenter());
    return instance;
  }

  public static final class Builder {
    private DrawerModule drawerModule;

    private AppComponent applicationComponent;

    private Builder() {
    }

    /**
     * Both setters must be called first. A missing one raises IllegalStateException naming the
     * missing class.
     */
    public DrawerComponent build() {
      if (drawerModule == null) {
        throw new IllegalStateException(DrawerModule.class.getCanonicalName() + " must be set");
      }
      if (applicationComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerDrawerComponent(this);
    }

    public Builder drawerModule(DrawerModule drawerModule) {
      this.drawerModule = Preconditions.checkNotNull(drawerModule);
      return this;
    }

    public Builder applicationComponent(AppComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
