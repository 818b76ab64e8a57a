/*
 * Holds the app-wide object graph: initialize() wires factories from the four modules into
 * providers, each wrapped in DoubleCheck so every value is built once, lazily, on first get(), and
 * then shared. Two parallel HTTP chains share the same Context and Cache. One starts from the
 * certificate-checking OkHttp client and feeds the Picasso downloader, Picasso, Retrofit and
 * ApiService returned by getPicasso() and getApiService(). The other starts from the plain client
 * and backs getPicassoInstance() and getApiServiceInstance(). getOkHttpClient() hands out the
 * certificate-checking client itself, and getPreferences() hands out one shared AppPreferences.
 */
package ir.telteno.passenger.application;

import android.content.Context;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.io.File;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class AppComponentImpl implements AppComponent {
  private Provider<Context> applicationContextProvider;

  private Provider<File> cacheDirProvider;

  private Provider<Cache> cacheProvider;

  private Provider<OkHttpClient> secureOkHttpClientProvider;

  private Provider<com.squareup.picasso.OkHttp3Downloader> downloaderInstanceProvider;

  private Provider<com.squareup.picasso.Picasso> picassoInstanceProvider;

  private Provider<OkHttpClient> okHttpClientProvider;

  private Provider<com.squareup.picasso.OkHttp3Downloader> downloaderProvider;

  private Provider<com.squareup.picasso.Picasso> picassoProvider;

  private Provider<retrofit2.Retrofit> retrofitInstanceProvider;

  private Provider<ApiService> apiServiceInstanceProvider;

  private Provider<retrofit2.Retrofit> retrofitProvider;

  private Provider<ApiService> apiServiceProvider;

  private Provider<AppPreferences> sessionManagerProvider;

  private AppComponentImpl(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: every provider passed as an argument must already be assigned, because the
   * factories capture the field's value at this moment; moving a line above its dependency would
   * hand them null.
   */
  private void initialize(final Builder builder) {

    this.applicationContextProvider =
        DoubleCheck.provider(ContextProvider.create(builder.applicationModule));
    this.cacheDirProvider =
        DoubleCheck.provider(
            CacheDirProvider.create(builder.networkModule, applicationContextProvider));
    // Both OkHttp clients below receive this same provider, so through DoubleCheck they share one
    // Cache object and one on-disk directory.
    this.cacheProvider =
        DoubleCheck.provider(CacheProvider.create(builder.networkModule, cacheDirProvider));
    this.secureOkHttpClientProvider =
        DoubleCheck.provider(
            SecureOkHttpClientProvider.create(
                builder.networkModule, applicationContextProvider, cacheProvider));
    this.downloaderInstanceProvider =
        DoubleCheck.provider(
            DownloaderInstanceFactory.create(builder.appModule, secureOkHttpClientProvider));
    this.picassoInstanceProvider =
        DoubleCheck.provider(
            PicassoInstanceFactory.create(
                builder.appModule, applicationContextProvider, downloaderInstanceProvider));
    this.okHttpClientProvider =
        DoubleCheck.provider(
            OkHttpClientProvider.create(
                builder.networkModule, applicationContextProvider, cacheProvider));
    this.downloaderProvider =
        DoubleCheck.provider(DownloaderFactory.create(builder.appModule, okHttpClientProvider));
    this.picassoProvider =
        DoubleCheck.provider(
            PicassoFactory.create(
                builder.appModule, applicationContextProvider, downloaderProvider));
    this.retrofitInstanceProvider =
        DoubleCheck.provider(
            RetrofitInstanceFactory.create(builder.serviceModule, secureOkHttpClientProvider));
    this.apiServiceInstanceProvider =
        DoubleCheck.provider(
            ApiServiceInstanceFactory.create(builder.serviceModule, retrofitInstanceProvider));
    this.retrofitProvider =
        DoubleCheck.provider(RetrofitFactory.create(builder.serviceModule, okHttpClientProvider));
    this.apiServiceProvider =
        DoubleCheck.provider(ApiServiceFactory.create(builder.serviceModule, retrofitProvider));
    // Preferences come from NetworkModule and depend only on the application Context, so they are
    // independent of both HTTP chains.
    this.sessionManagerProvider =
        DoubleCheck.provider(
            SessionManagerProvider.create(builder.networkModule, applicationContextProvider));
  }

  /**
   * Backed by the chain built on secureOkHttpClientProvider; getPicassoInstance() below is the one
   * built on the plain client.
   */
  @Override
  public com.squareup.picasso.Picasso getPicasso() {
    return picassoInstanceProvider.get();
  }

  @Override
  public com.squareup.picasso.Picasso getPicassoInstance() {
    return picassoProvider.get();
  }

  /**
   * Uses the Retrofit instance built on the certificate-checking client; getApiServiceInstance()
   * uses the plain one.
   */
  @Override
  public ApiService getApiService() {
    return apiServiceInstanceProvider.get();
  }

  @Override
  public ApiService getApiServiceInstance() {
    return apiServiceProvider.get();
  }

  @Override
  public AppPreferences getPreferences() {
    return sessionManagerProvider.get();
  }

  @Override
  public OkHttpClient getOkHttpClient() {
      return secureOkHttpClientProvider.get();
  }

  public static final class Builder {
    private ApplicationModule applicationModule;

    private NetworkModule networkModule;

    private AppModule appModule;

    private ServiceModule serviceModule;

    private Builder() {}

    /**
     * Only ApplicationModule is mandatory because it supplies the Context. The other modules have
     * no-arg constructors and are created here when unset, and since the Builder has no setters
     * for them, they are always these defaults.
     */
    public AppComponent build() {
      if (applicationModule == null) {
        throw new IllegalStateException(
            ApplicationModule.class.getCanonicalName() + " must be set");
      }
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (appModule == null) {
        this.appModule = new AppModule();
      }
      if (serviceModule == null) {
        this.serviceModule = new ServiceModule();
      }
      return new AppComponentImpl(this);
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }
  }
}
