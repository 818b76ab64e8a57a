/*
 * Static setters that assign the presenter, API service and preference storage into
 * LoginFragment's package-private fields during injection by LoginComponent.
 */
package ir.telteno.passenger.register.LoginFragment;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

public final class LoginFragmentMembers {
  public static void setUserStorage(LoginFragment instance, AppPreferences userStorage) {
    instance.userStorage = userStorage;
  }

  public static void setApiService(LoginFragment instance, ApiService apiService) {
    instance.apiService = apiService;
  }

  public static void setPresenter(LoginFragment instance, LoginPresenter presenter) {
    instance.presenter = presenter;
  }
}
