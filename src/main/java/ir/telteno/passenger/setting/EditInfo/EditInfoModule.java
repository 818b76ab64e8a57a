/*
 * Holds the fragment being injected, so the factory can hand that same instance to the presenter.
 */
package ir.telteno.passenger.setting.EditInfo;

public class EditInfoModule {
  private final EditInfoFragment fragment;

  public EditInfoModule(EditInfoFragment fragment) {
    this.fragment = fragment;
  }

  public EditInfoFragment getFragment() {
    return fragment;
  }
}
