/*
 * Assigns a fragment's dependencies by writing them straight into its fields, one static setter
 * per field. Each call overwrites the previous value, with no null checks.
 */
package ir.telteno.passenger.register.VerificationCodeFragment;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

/**
 * Sets the injected fields of a {@link VerificationCodeFragment}.
 */
public final class VerificationCodeFragmentInjector {

    /**
     * Callers choose the order, since none of the three setters depends on another.
     */
    public static void injectUserData(VerificationCodeFragment instance, AppPreferences userData) {
        instance.userData = userData;
    }

    public static void injectApiService(VerificationCodeFragment instance, ApiService apiService) {
        instance.apiService = apiService;
    }

    public static void injectPresenter(VerificationCodeFragment instance, VerificationCodePresenter presenter) {
        instance.presenter = presenter;
    }
}
