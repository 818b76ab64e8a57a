/*
 * Wires a TravelInfoFragment's dependencies from two sources: the fragment held by a
 * TravelInfoModule and shared services from an AppComponent. The Builder must receive both before
 * build, and initialize then stores them. Calling inject writes four things into the fragment's
 * fields through TravelInfoFragmentInjector, in order: the session preferences, a new map loader,
 * and two image loaders.
 */
package ir.telteno.passenger.TravelInfo;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import ir.telteno.passenger.application.AppComponent;

public final class TravelInfoComponent implements TravelInfoInjector {
  /**
   * DoubleCheck fetches the module's fragment once and returns that same instance on every later
   * get.
   */
  private Provider<TravelInfoFragment> fragmentProvider;

  private AppComponent applicationComponent;

  private TravelInfoComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds a new loader on each call. The loader is bound to the module's fragment, not to
   * whichever fragment is passed to inject.
   */
  private TravelInfoMapLoader createMapLoader() {
    return new TravelInfoMapLoader(
        fragmentProvider.get(),
        Preconditions.checkNotNull(applicationComponent.getApiServiceInstance(), "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(applicationComponent.getPreferences(), "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.applicationComponent = builder.applicationComponent;
    this.fragmentProvider = DoubleCheck.provider(ProvideFragmentFactory.create(builder.module))
    ;
  }

  @Override
  public void inject(TravelInfoFragment fragment) {
    injectFragment(fragment);
  }

  /**
   * If any AppComponent method returns null, its checkNotNull throws NullPointerException before
   * the later fields are set. The fragment is then left partly injected.
   */
  private TravelInfoFragment injectFragment(TravelInfoFragment fragment) {
    TravelInfoFragmentInjector.injectSession(
        fragment,
        Preconditions.checkNotNull(applicationComponent.getPreferences(), "Cannot return null from a non-@Nullable component method"));
    TravelInfoFragmentInjector.injectMapLoader(
        fragment,
            createMapLoader());
    TravelInfoFragmentInjector.injectMapImageLoader(
        fragment,
        Preconditions.checkNotNull(applicationComponent.getPicassoInstance(), "Cannot return null from a non-@Nullable component method"));
    // Comes from getPicasso, a different component method from the getPicassoInstance used for the
    // map image above.
    TravelInfoFragmentInjector.injectDriverImageLoader(
        fragment,
        Preconditions.checkNotNull(applicationComponent.getPicasso(), "Cannot return null from a non-@Nullable component method"));
    return fragment;
  }

  public static final class Builder {
    private ir.telteno.passenger.TravelInfo.TravelInfoModule module;

    private AppComponent applicationComponent;

    private Builder() {
    }

    /**
     * Both the module and the application component are required; a missing one raises
     * IllegalStateException naming its class.
     */
    public TravelInfoInjector build() {
      if (module == null) {
        throw new IllegalStateException(ir.telteno.passenger.TravelInfo.TravelInfoModule.class.getCanonicalName() + " must be set");
      }
      if (applicationComponent == null) {
        throw new IllegalStateException(ir.telteno.passenger.application.AppComponent.class.getCanonicalName() + " must be set");
      }
      return new TravelInfoComponent(this);
    }

    public Builder setModule(ir.telteno.passenger.TravelInfo.TravelInfoModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public Builder setApplicationComponent(AppComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
