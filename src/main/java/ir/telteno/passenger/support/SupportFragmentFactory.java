package ir.telteno.passenger.support;

/**
 * Provider whose a() always returns the fragment held by the module.
 */
public final class SupportFragmentFactory implements a.a.b_2<SupportFragment> {
  private final SupportFragmentModule module;

  public SupportFragmentFactory(SupportFragmentModule module) {
    this.module = module;
  }

  @Override
  public SupportFragment a() {
    return provideSupportFragment(module);
  }

  /**
   * Both entry points go through provideSupportFragmentNonNull, so direct calls and a() return the
   * same instance from the module.
   */
  public static SupportFragment provideSupportFragment(SupportFragmentModule module) {
    return provideSupportFragmentNonNull(module);
  }

  public static SupportFragmentFactory create(SupportFragmentModule module) {
    return new SupportFragmentFactory(module);
  }

  public static SupportFragment provideSupportFragmentNonNull(SupportFragmentModule module) {
    return a.a.d_2.a(
    module.provideFragment(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
