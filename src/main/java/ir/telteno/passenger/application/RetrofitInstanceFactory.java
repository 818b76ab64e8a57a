/*
 * Follows the same steps as the Retrofit factory but is bound to
 * ServiceModule.provideRetrofitInstance. Every get() fetches an OkHttpClient from the provider,
 * and the module builds a fresh Retrofit with it, guarded by a non-null check that throws
 * NullPointerException. The base URL is read inside the module, so a Retrofit built later can
 * point at a different server than one built earlier.
 */
package ir.telteno.passenger.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;

public final class RetrofitInstanceFactory implements Factory<retrofit2.Retrofit> {
  private final ServiceModule module;

  private final Provider<OkHttpClient> clientProvider;

  public RetrofitInstanceFactory(ServiceModule module, Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public retrofit2.Retrofit get() {
    return provideRetrofitFromProvider(module, clientProvider);
  }

  public static retrofit2.Retrofit provideRetrofitFromProvider(ServiceModule module,
      Provider<OkHttpClient> clientProvider) {
    return provideRetrofitInstance(module, clientProvider.get());
  }

  public static RetrofitInstanceFactory create(ServiceModule module,
      Provider<OkHttpClient> clientProvider) {
    return new RetrofitInstanceFactory(module, clientProvider);
  }

  public static retrofit2.Retrofit provideRetrofitInstance(ServiceModule instance, OkHttpClient client) {
    return Preconditions.checkNotNull(instance.provideRetrofitInstance(client), "Cannot return null from a non-@Nullable @Provides method");
  }
}
