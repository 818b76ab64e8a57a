/*
 * Declares what the injection graph exposes: two Picasso accessors and two ApiService accessors
 * matching the paired module methods, plus the preferences and the HTTP client.
 */
package ir.telteno.passenger.application;

import com.squareup.picasso.Picasso;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;
import okhttp3.OkHttpClient;

public interface AppComponent {

    Picasso getPicassoInstance();
    Picasso getPicasso();

    ApiService getApiService();
    ApiService getApiServiceInstance();

    AppPreferences getPreferences();

    OkHttpClient getOkHttpClient();

}
