/*
 * Supplies RegisterPresenter instances tied to the fragment given at construction.
 * RegisterPresenter_Factory calls provideRegisterPresenter with the component's ApiService and
 * AppPreferences, and each call makes a new presenter.
 */
package ir.telteno.passenger.register.RegisterFragment;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

public class RegisterFragmentModule {

    private final RegisterPhoneNumberFragment fragment;

    public RegisterFragmentModule(RegisterPhoneNumberFragment fragment) {
        this.fragment = fragment;
    }

    RegisterPresenter provideRegisterPresenter(ApiService apiService, AppPreferences userPreferences) {
        return new RegisterPresenter(fragment, apiService, userPreferences);
    }
}
