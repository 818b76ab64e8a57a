/*
 * Declares the single injection entry point that fills an EditInfoFragment's dependency fields.
 */
package ir.telteno.passenger.setting.EditInfo;

public interface EditInfoComponent {
  void inject(EditInfoFragment editInfoFragment);
}
