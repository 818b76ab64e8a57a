/*
 * Supplies the fragment from EditInfoModule to the component. get(), provideFragment and
 * proxyProvideFragment all end in one module read, and a null fragment fails with a
 * NullPointerException carrying the message shown. create wraps a module in a new factory, which
 * the component then caches through DoubleCheck.
 */
package ir.telteno.passenger.setting.EditInfo;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class EditInfoModule_ProvideFragmentFactory implements Factory<EditInfoFragment> {
  private final EditInfoModule module;

  public EditInfoModule_ProvideFragmentFactory(EditInfoModule module) {
    this.module = module;
  }

  @Override
  public EditInfoFragment get() {
    return provideFragment(module);
  }

  public static EditInfoFragment provideFragment(EditInfoModule module) {
    return proxyProvideFragment(module);
  }

  public static EditInfoModule_ProvideFragmentFactory create(EditInfoModule module) {
    return new EditInfoModule_ProvideFragmentFactory(module);
  }

  public static EditInfoFragment proxyProvideFragment(EditInfoModule instance) {
    return Preconditions.checkNotNull(instance.getFragment(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
