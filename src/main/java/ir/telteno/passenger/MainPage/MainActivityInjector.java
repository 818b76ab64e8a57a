/*
 * Sets MainActivity fields directly, with one static setter per dependency. The component calls
 * all four during inject, and the rideRequester it passes was built around the same activity.
 * These writes reach the fields directly, so the fields must stay visible to this package.
 */
package ir.telteno.passenger.MainPage;

import com.squareup.picasso.Picasso;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

public final class MainActivityInjector {
  public static void injectApiService(MainActivity instance, ApiService injectedApiService) {
    instance.injectedApiService = injectedApiService;
  }

  public static void injectPicasso(MainActivity instance, Picasso picasso) {
    instance.picasso = picasso;
  }

  public static void injectSession(MainActivity instance, AppPreferences session) {
    instance.session = session;
  }

  public static void injectRideRequester(MainActivity instance, MainPageRequests rideRequester) {
    instance.rideRequester = rideRequester;
  }
}
