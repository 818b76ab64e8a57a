package ir.telteno.passenger.support;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

/**
 * Provider whose get() always returns the fragment held by the module.
 */
public final class SupportFragmentFactory implements Factory<SupportFragment> {
  private final SupportFragmentModule module;

  public SupportFragmentFactory(SupportFragmentModule module) {
    this.module = module;
  }

  @Override
  public SupportFragment get() {
    return provideSupportFragment(module);
  }

  /**
   * Both entry points go through provideSupportFragmentNonNull, so direct calls and get() return the
   * same instance from the module.
   */
  public static SupportFragment provideSupportFragment(SupportFragmentModule module) {
    return provideSupportFragmentNonNull(module);
  }

  public static SupportFragmentFactory create(SupportFragmentModule module) {
    return new SupportFragmentFactory(module);
  }

  public static SupportFragment provideSupportFragmentNonNull(SupportFragmentModule module) {
    return Preconditions.checkNotNull(
    module.provideFragment(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
