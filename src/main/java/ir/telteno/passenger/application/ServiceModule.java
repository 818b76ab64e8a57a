/*
 * Turns an OkHttpClient into a Retrofit that converts bodies with Gson and adapts calls to RxJava2
 * types, then turns that Retrofit into an ApiService implementation. The Retrofit methods feed the
 * ApiService methods through the factories, so the client and base URL fixed at build time govern
 * every ApiService call.
 */
package ir.telteno.passenger.application;

import ir.telteno.passenger.api.ApiService;
import okhttp3.OkHttpClient;

public class ServiceModule {

    /**
     * Both builder methods run the same chain with the same client and base URL.
     * teltenoApplication.serverUrl is read on each call, not captured earlier.
     */
    public retrofit2.Retrofit provideRetrofit(OkHttpClient client)
    {
        // baseUrl throws if serverUrl is null, unparsable or has a path without a trailing slash,
        // so this provision fails instead of returning.
        return new retrofit2.Retrofit.Builder()
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                .client(client)
                .baseUrl(teltenoApplication.serverUrl)
                .build();
    }

    public ApiService provideApiService(retrofit2.Retrofit retrofit) {
        // create returns a proxy that maps each ApiService method onto an HTTP call through this
        // Retrofit; each call makes a new proxy.
        return retrofit.create(ApiService.class);
    }

    public retrofit2.Retrofit provideRetrofitInstance(OkHttpClient client)
    {
        return new retrofit2.Retrofit.Builder()
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                .client(client)
                .baseUrl(teltenoApplication.serverUrl)
                .build();
    }

    public ApiService provideApiServiceInstance(retrofit2.Retrofit retrofit) {
        return retrofit.create(ApiService.class);
    }

}
