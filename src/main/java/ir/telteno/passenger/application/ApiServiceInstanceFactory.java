/*
 * Mirrors the ApiService factory but goes through ServiceModule.provideApiServiceInstance. Each
 * get() asks the Retrofit provider for a value, passes it to the module and rejects a null result
 * with a NullPointerException. Nothing here caches, so whether successive calls share one Retrofit
 * depends on the provider passed in.
 */
package ir.telteno.passenger.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ir.telteno.passenger.api.ApiService;
import javax.inject.Provider;

public final class ApiServiceInstanceFactory implements Factory<ApiService> {
  private final ServiceModule module;

  private final Provider<retrofit2.Retrofit> retrofitProvider;

  public ApiServiceInstanceFactory(ServiceModule module, Provider<retrofit2.Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiService get() {
    return provideApiServiceFromProvider(module, retrofitProvider);
  }

  public static ApiService provideApiServiceFromProvider(
      ServiceModule module, Provider<retrofit2.Retrofit> retrofitProvider) {
    // The provider is queried here, at provision time, not in the constructor.
    return provideApiServiceInstance(module, retrofitProvider.get());
  }

  public static ApiServiceInstanceFactory create(ServiceModule module,
      Provider<retrofit2.Retrofit> retrofitProvider) {
    return new ApiServiceInstanceFactory(module, retrofitProvider);
  }

  public static ApiService provideApiServiceInstance(ServiceModule instance, retrofit2.Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideApiServiceInstance(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
