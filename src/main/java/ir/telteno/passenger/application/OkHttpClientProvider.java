/*
 * Supplies the plain OkHttp client: get() resolves a Context and the shared Cache from its two
 * providers on every call and passes them to NetworkModule.provideOkHttpClient. AppComponentImpl
 * wraps it in DoubleCheck, so one client is built and reused by the Picasso downloader and the
 * Retrofit instance of the plain chain.
 */
package ir.telteno.passenger.application;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class OkHttpClientProvider implements Factory<OkHttpClient> {
  private final NetworkModule networkModule;

  private final Provider<Context> contextProvider;

  private final Provider<Cache> cacheProvider;

  public OkHttpClientProvider(
      NetworkModule networkModule,
      Provider<Context> contextProvider,
      Provider<Cache> cacheProvider) {

    this.networkModule = networkModule;
    this.contextProvider = contextProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public OkHttpClient get() {

    return provideOkHttpClientFromProviders(networkModule, contextProvider, cacheProvider);
  }

  public static OkHttpClient provideOkHttpClientFromProviders(
      NetworkModule instance,
      Provider<Context> contextProvider,
      Provider<Cache> cacheProvider) {

    return provideOkHttpClient(instance, contextProvider.get(), cacheProvider.get());
  }

  /**
   * Static entry point used by AppComponentImpl.initialize(); it only stores the module and
   * providers, resolving nothing yet.
   */
  public static OkHttpClientProvider create(
      NetworkModule networkModule,
      Provider<Context> contextProvider,
      Provider<Cache> cacheProvider) {

    return new OkHttpClientProvider(networkModule, contextProvider, cacheProvider);
  }

  public static OkHttpClient provideOkHttpClient(
      NetworkModule instance, Context context, Cache cache) {

    // A null client from the module turns into a NullPointerException with this message instead of
    // reaching callers.
    return Preconditions.checkNotNull(
        instance.provideOkHttpClient(context, cache),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
