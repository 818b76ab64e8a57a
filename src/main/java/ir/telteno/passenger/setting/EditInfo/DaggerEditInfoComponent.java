/*
 * Builds EditInfoFragment's dependencies and injects them into it. A Builder collects an
 * EditInfoModule and an AppComponent, and build() checks that both are set. inject() then sets
 * Picasso, preferences and a new EditInfoPresenter on the fragment. The shared objects come from
 * AppComponent, and the fragment comes from the module through a memoizing provider.
 */
package ir.telteno.passenger.setting.EditInfo;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import ir.telteno.passenger.application.AppComponent;

public final class DaggerEditInfoComponent implements EditInfoComponent {
  private Provider<EditInfoFragment> fragmentProvider;

  private AppComponent appComponent;

  private DaggerEditInfoComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Creates a new presenter on each call, and inject calls it once, so each inject gives the
   * fragment its own presenter. If AppComponent returns null for the API service or the
   * preferences, this fails with a NullPointerException carrying the message shown.
   */
  private EditInfoPresenter createUserController() {
    return new EditInfoPresenter(
        fragmentProvider.get(),
        Preconditions.checkNotNull(appComponent.getApiService(), "Cannot return null from a non-@Nullable component method"),
        Preconditions.checkNotNull(appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method"));
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.appComponent = builder.appComponent;
    // DoubleCheck caches the first fragment the module factory returns, so every later get() on
    // this component yields that same instance.
    this.fragmentProvider = DoubleCheck.provider(EditInfoModule_ProvideFragmentFactory.create(builder.module));
  }

  @Override
  public void inject(EditInfoFragment editInfoFragment) {
    injectFields(editInfoFragment);
  }

  /**
   * Picasso and session come from AppComponent and must be non-null. The presenter receives the
   * module's fragment plus the API service and the preferences.
   */
  private EditInfoFragment injectFields(EditInfoFragment instance) {
    EditInfoFragmentInjector.setPicasso(
        instance,
        Preconditions.checkNotNull(appComponent.getPicasso(), "Cannot return null from a non-@Nullable component method"));
    EditInfoFragmentInjector.setSession(
        instance, Preconditions.checkNotNull(appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method"));
    EditInfoFragmentInjector.setUserController(instance, createUserController());
    return instance;
  }

  public static final class Builder {
    private EditInfoModule module;

    private AppComponent appComponent;

    private Builder() {}

    /**
     * Both setters must be called first. A missing module or AppComponent throws
     * IllegalStateException naming the missing type, so no half-configured component is made.
     */
    public EditInfoComponent build() {
      if (module == null) {
        throw new IllegalStateException(EditInfoModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerEditInfoComponent(this);
    }

    /**
     * Null is rejected here with a NullPointerException, not later at build().
     */
    public Builder module(EditInfoModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
