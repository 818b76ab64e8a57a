package ir.telteno.passenger.Drawer;

/**
 * Factory over DrawerModule. Every provide path ends in provideActivityChecked, which returns
 * module.provideActivity().
 */
public final class DrawerModule_ProvideActivityFactory implements a.a.b_2<DrawerActivity> {
  private final DrawerModule module;

  @Override
  public DrawerActivity a() {
    return provideActivity();
  }

  public DrawerModule_ProvideActivityFactory(DrawerModule module) {
    this.module = module;
  }

  public DrawerActivity provideActivity() {
    return provideActivity(module);
  }

  public static DrawerActivity provideActivity(DrawerModule module) {
    return provideActivityChecked(module);
  }

  /**
   * Each call returns a new factory bound to the given module.
   */
  public static DrawerModule_ProvideActivityFactory create(DrawerModule module) {
    return new DrawerModule_ProvideActivityFactory(module);
  }

  public static DrawerActivity provideActivityChecked(DrawerModule module) {
    return a.a.d_2.a(module.provideActivity(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
