/*
 * Assigns the fragment's three injected fields directly, which is why they are package-private.
 * DaggerRegisterFragmentComponent calls these setters and decides their order.
 */
package ir.telteno.passenger.register.RegisterFragment;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

public final class RegisterPhoneNumberFragment_MembersInjector {

  public static void injectApiService(RegisterPhoneNumberFragment instance,
      ApiService apiService) {
    instance.apiService = apiService;
  }

  public static void injectUserPreferences(RegisterPhoneNumberFragment instance,
      AppPreferences userPreferences) {
    instance.userPreferences = userPreferences;
  }

  public static void injectPresenter(RegisterPhoneNumberFragment instance,
      RegisterPresenter presenter) {
    instance.presenter = presenter;
  }
}
