package ir.telteno.passenger.application;

import ir.telteno.passenger.api.ApiService;
import okhttp3.OkHttpClient;

public class ServiceModule {

    /**
     * Both builder methods run the same chain with the same client and base URL.
     * teltenoApplication.serverUrl is read on each call, not captured earlier.
     */
    public d.s provideRetrofit(OkHttpClient client)
    {
        return new d.s.a_2()
                .a(d.b.a.a_2.a())
                .a(d.a.a.h.a())
                .a(client)
                .a(teltenoApplication.serverUrl)
                .a();
    }

    public ApiService provideApiService(d.s retrofit) {
        return retrofit.a(ApiService.class);
    }

    public d.s provideRetrofitInstance(OkHttpClient client)
    {
        return new d.s.a_2()
                .a(d.b.a.a_2.a())
                .a(d.a.a.h.a())
                .a(client)
                .a(teltenoApplication.serverUrl)
                .a();
    }

    public ApiService provideApiServiceInstance(d.s retrofit) {
        return retrofit.a(ApiService.class);
    }

}
