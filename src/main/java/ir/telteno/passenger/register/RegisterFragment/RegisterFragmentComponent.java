/*
 * Declares the single injection point the registration fragment uses.
 */
package ir.telteno.passenger.register.RegisterFragment;

public interface RegisterFragmentComponent {

    void inject(RegisterPhoneNumberFragment fragment);

}
