package ir.telteno.passenger.setting.EditInfo;

public final class EditInfoModule_ProvideFragmentFactory implements a.a.b_2<EditInfoFragment> {
  private final EditInfoModule module;

  public EditInfoModule_ProvideFragmentFactory(EditInfoModule module) {
    this.module = module;
  }

  @Override
  public EditInfoFragment a() {
    return get();
  }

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
    return a.a.d_2.a(instance.getFragment(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
