/*
 * Supplies the ApiService for dependency injection. Each get() pulls a Retrofit from the injected
 * provider and hands it to ServiceModule.provideApiService. The static helpers do the same steps
 * without a factory object. The non-null check turns a null from the module into a
 * NullPointerException carrying the message below.
 */
package ir.telteno.passenger.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import ir.telteno.passenger.api.ApiService;
import javax.inject.Provider;

public final class ApiServiceFactory implements Factory<ApiService> {
  private final ServiceModule module;

  private final Provider<retrofit2.Retrofit> retrofitProvider;

  public ApiServiceFactory(ServiceModule module, Provider<retrofit2.Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiService get() {
    // Delegates to the static path, so instance callers and static callers share one route.
    return provideApiServiceFromProvider(module, retrofitProvider);
  }

  public static ApiService provideApiServiceFromProvider(
      ServiceModule module, Provider<retrofit2.Retrofit> retrofitProvider) {
    return provideApiService(module, retrofitProvider.get());
  }

  public static ApiServiceFactory create(ServiceModule module, Provider<retrofit2.Retrofit> retrofitProvider) {
    return new ApiServiceFactory(module, retrofitProvider);
  }

  public static ApiService provideApiService(ServiceModule instance, retrofit2.Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideApiService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
