/*
 * Supplies the verification-code presenter. It pairs the fragment captured at construction with
 * the API service and preferences that the generated factory passes in.
 */
package ir.telteno.passenger.register.VerificationCodeFragment;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

public class VerificationCodeFragmentModule {
    private final VerificationCodeFragment fragment;

    public VerificationCodeFragmentModule(VerificationCodeFragment fragment) {
        this.fragment = fragment;
    }

    VerificationCodePresenter providePresenter(ApiService apiService, AppPreferences userData) {
        return new VerificationCodePresenter(fragment, apiService, userData);
    }
}
