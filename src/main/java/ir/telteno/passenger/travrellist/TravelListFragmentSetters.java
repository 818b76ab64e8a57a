/*
 * Static setters that write the fragment's package-private dependency fields.
 * TravelListComponentImpl calls them during injection, and they can reach those fields only
 * because this class shares the fragment's package.
 */
package ir.telteno.passenger.travrellist;

import com.squareup.picasso.Picasso;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

public final class TravelListFragmentSetters {

    public static void setApiService(TravelListFragment travelListFragment, ApiService apiService) {
        travelListFragment.apiService = apiService;
    }

    public static void setPicasso(TravelListFragment travelListFragment, Picasso picasso) {
        travelListFragment.picasso = picasso;
    }

    public static void setSession(TravelListFragment travelListFragment, AppPreferences session) {
        travelListFragment.session = session;
    }
}
