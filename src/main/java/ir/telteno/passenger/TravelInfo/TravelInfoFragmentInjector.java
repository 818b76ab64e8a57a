/*
 * Static setters that assign each dependency straight into a field of TravelInfoFragment;
 * TravelInfoComponent calls them one after another during injection.
 */
package ir.telteno.passenger.TravelInfo;

import com.squareup.picasso.Picasso;

import ir.telteno.passenger.storage.AppPreferences;

public final class TravelInfoFragmentInjector {
  /**
   * Assigns the field directly with no null check; the caller validates the value first.
   */
  public static void injectSession(TravelInfoFragment instance, AppPreferences session) {
    instance.session = session;
  }

  public static void injectMapLoader(TravelInfoFragment instance, TravelInfoMapLoader mapLoader) {
    instance.mapLoader = mapLoader;
  }

  public static void injectMapImageLoader(TravelInfoFragment instance, Picasso mapImageLoader) {
    instance.mapImageLoader = mapImageLoader;
  }

  public static void injectDriverImageLoader(TravelInfoFragment instance, Picasso driverImageLoader) {
    instance.driverImageLoader = driverImageLoader;
  }
}
