/*
 * Builds the support screen's dependency graph: the Builder collects a SupportFragmentModule and
 * an AppComponent, and build refuses to proceed unless both are set. inject sets the fragment's
 * userSession and a new SupportPresenter. The presenter gets the fragment from a DoubleCheck
 * provider around SupportFragmentFactory, so the module's fragment is fetched once and cached. The
 * ApiService and preferences come from the AppComponent.
 */
package ir.telteno.passenger.support;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import ir.telteno.passenger.application.AppComponent;

public final class SupportFragmentComponent implements SupportFragmentInjector {
  private Provider<SupportFragment> fragmentProvider;

  private AppComponent applicationComponent;

  private SupportFragmentComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Creates a new presenter on each call; a null ApiService or preferences value fails here with a
   * NullPointerException carrying the message shown.
   */
  private SupportPresenter createPresenter() {
    return new SupportPresenter(
        fragmentProvider.get(),
        Preconditions.checkNotNull(
            applicationComponent.getApiService(),
            "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(
            applicationComponent.getPreferences(),
            "Cannot return null from a non-@Nullable component method"));
  }

  private void initialize(final Builder builder) {
    this.applicationComponent = builder.applicationComponent;
    // DoubleCheck caches the first value from the factory, so later get calls return the same
    // fragment.
    this.fragmentProvider = DoubleCheck.provider(SupportFragmentFactory.create(builder.module));
  }

  @Override
  public void inject(SupportFragment fragment) {
    injectFragment(fragment);
  }

  /**
   * userSession is set before the presenter is created, and each inject call builds a fresh
   * presenter.
   */
  private SupportFragment injectFragment(SupportFragment fragment) {
    SupportFragmentMembersInjector.injectUserSession(
        fragment,
        Preconditions.checkNotNull(
            applicationComponent.getPreferences(),
            "Cannot return null from a non-@Nullable component method"));
    SupportFragmentMembersInjector.injectPresenter(fragment, createPresenter());
    return fragment;
  }

  public static final class Builder {
    private SupportFragmentModule module;

    private AppComponent applicationComponent;

    private Builder() {}

    /**
     * Throws IllegalStateException naming whichever dependency is missing, checking the module
     * first.
     */
    public SupportFragmentInjector build() {
      if (module == null) {
        throw new IllegalStateException(SupportFragmentModule.class.getCanonicalName() + " must be set");
      }
      if (applicationComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new SupportFragmentComponent(this);
    }

    public Builder setModule(SupportFragmentModule module) {
      // Null is rejected here, at the setter, rather than at build time.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public Builder setApplicationComponent(AppComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
