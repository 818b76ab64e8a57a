/*
 * Supplies a MainActivity by reading it from the given module. The DaggerMainActivityComponent
 * wraps get in a caching provider; get passes through provideActivity and proxyProvideActivity to
 * the module.
 */
package ir.telteno.passenger.MainPage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MainActivityFactory implements Factory<MainActivity> {
  private final MainActivityModule module;

  public MainActivityFactory(MainActivityModule module) {
    this.module = module;
  }

  @Override
  public MainActivity get() {
    return provideActivity(module);
  }

  public static MainActivity provideActivity(MainActivityModule instance) {
    return proxyProvideActivity(instance);
  }

  public static MainActivityFactory create(MainActivityModule module) {
    return new MainActivityFactory(module);
  }

  public static MainActivity proxyProvideActivity(MainActivityModule instance) {
    // Throws a NullPointerException if the module was built with a null activity.
    return Preconditions.checkNotNull(instance.getActivity(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
