/*
 * Declares the single entry point that fills a VerificationCodeFragment's dependencies.
 */
package ir.telteno.passenger.register.VerificationCodeFragment;

public interface VerificationCodeFragmentComponent {
    void inject(VerificationCodeFragment fragment);
}
