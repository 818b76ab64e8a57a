/*
 * Supplies the certificate-checking OkHttp client: get() resolves a Context and the shared Cache,
 * then calls NetworkModule.provideSecureOkHttpClient, which loads the bundled certificate from the
 * Context's resources. Behind DoubleCheck in AppComponentImpl, the client is built once. It is
 * shared by getOkHttpClient(), the Picasso downloader and Retrofit of the secure chain, and the
 * socket connection set up in teltenoApplication.
 */
package ir.telteno.passenger.application;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class SecureOkHttpClientProvider implements Factory<OkHttpClient> {
  private final NetworkModule networkModule;

  private final Provider<Context> contextProvider;

  private final Provider<Cache> cacheProvider;

  public SecureOkHttpClientProvider(
      NetworkModule networkModule,
      Provider<Context> contextProvider,
      Provider<Cache> cacheProvider) {

    this.networkModule = networkModule;
    this.contextProvider = contextProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public OkHttpClient get() {

    return provideSecureOkHttpClientFromProviders(networkModule, contextProvider, cacheProvider);
  }

  public static OkHttpClient provideSecureOkHttpClientFromProviders(
      NetworkModule instance,
      Provider<Context> contextProvider,
      Provider<Cache> cacheProvider) {

    // The Context is needed here because the trust manager reads the certificate through its
    // resources.
    return provideSecureOkHttpClient(instance, contextProvider.get(), cacheProvider.get());
  }

  public static SecureOkHttpClientProvider create(
      NetworkModule networkModule,
      Provider<Context> contextProvider,
      Provider<Cache> cacheProvider) {

    return new SecureOkHttpClientProvider(networkModule, contextProvider, cacheProvider);
  }

  public static OkHttpClient provideSecureOkHttpClient(
      NetworkModule instance, Context context, Cache cache) {

    return Preconditions.checkNotNull(
        instance.provideSecureOkHttpClient(context, cache),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
