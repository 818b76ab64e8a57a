/*
 * Adapts a DrawerModule to Dagger's Factory. get() passes through the instance and static
 * provideActivity methods to provideActivityChecked, which asks the module for its activity. If
 * that is null, it throws NullPointerException with the message shown. DaggerDrawerComponent calls
 * create() and wraps the result in DoubleCheck.
 */
package ir.telteno.passenger.Drawer;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class DrawerModule_ProvideActivityFactory implements Factory<DrawerActivity> {
  private final DrawerModule module;

  @Override
  public DrawerActivity get() {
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

  public static DrawerModule_ProvideActivityFactory create(DrawerModule module) {
    return new DrawerModule_ProvideActivityFactory(module);
  }

  public static DrawerActivity provideActivityChecked(DrawerModule module) {
    return Preconditions.checkNotNull(module.provideActivity(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
