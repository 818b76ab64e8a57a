/*
 * Static setters that the component built in onAttach uses to write each dependency straight into
 * an AboutUsFragment's package-private fields. Each stores its argument as given, and the fields
 * stay null until these run.
 */
package ir.telteno.passenger.about;

import com.squareup.picasso.Picasso;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

public final class AboutUsFragmentMembersInjector {

    public static void setPicasso(AboutUsFragment instance, Picasso picasso) {
        instance.picasso = picasso;
    }


    public static void setSession(AboutUsFragment instance, AppPreferences session) {
        instance.session = session;
    }


    public static void setApiService(AboutUsFragment instance, ApiService apiService) {
        instance.apiService = apiService;
    }


    public static void setPresenter(AboutUsFragment instance, AboutUsPresenter presenter) {
        instance.presenter = presenter;
    }
}
