/*
 * Holds the fragment being injected and builds a LoginPresenter bound to it from the supplied API
 * service and preference storage.
 */
package ir.telteno.passenger.register.LoginFragment;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

public class LoginModule {
    private final LoginFragment fragment;


    public LoginModule(LoginFragment fragment) {
        this.fragment = fragment;

    }

    LoginPresenter providePresenter(ApiService apiService, AppPreferences userStorage) {
        return new LoginPresenter(fragment, apiService, userStorage);
    }





}
