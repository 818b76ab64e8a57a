/*
 * Provides a Retrofit for injection. Each get() takes an OkHttpClient from its provider and calls
 * ServiceModule.provideRetrofit, which builds a new Retrofit around it. The static methods expose
 * the same steps without an instance. A null from the module throws NullPointerException rather
 * than being passed on.
 */
package ir.telteno.passenger.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;

public final class RetrofitFactory implements Factory<retrofit2.Retrofit> {
  private final ServiceModule module;

  private final Provider<OkHttpClient> clientProvider;

  public RetrofitFactory(ServiceModule module, Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public retrofit2.Retrofit get() {
    return provideRetrofitFromProvider(module, clientProvider);
  }

  public static retrofit2.Retrofit provideRetrofitFromProvider(ServiceModule module,
      Provider<OkHttpClient> clientProvider) {
    // Errors from the builder, such as a rejected base URL, surface here at get() time.
    return provideRetrofit(module, clientProvider.get());
  }

  public static RetrofitFactory create(ServiceModule module, Provider<OkHttpClient> clientProvider) {
    return new RetrofitFactory(module, clientProvider);
  }

  public static retrofit2.Retrofit provideRetrofit(ServiceModule instance, OkHttpClient client) {
    return Preconditions.checkNotNull(instance.provideRetrofit(client), "Cannot return null from a non-@Nullable @Provides method");
  }
}
