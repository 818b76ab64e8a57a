package ir.telteno.passenger.application;

import a.a.b_2;
import a.a.d_2;
import ir.telteno.passenger.api.ApiService;
import javax.a.a_2;

/**
 * Supplies ApiService through ServiceModule.provideApiService. No result is kept, so every get()
 * goes back to the module with the current provider output.
 */
public final class ApiServiceFactory implements b_2<ApiService> {
  private final ServiceModule module;

  private final a_2<d.s> retrofitProvider;

  public ApiServiceFactory(ServiceModule module, a_2<d.s> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public Object a() {
    return get();
  }

  public ApiService get() {
    return provideApiServiceFromProvider(module, retrofitProvider);
  }

  public static ApiService provideApiServiceFromProvider(
      ServiceModule module, a_2<d.s> retrofitProvider) {
    return provideApiService(module, retrofitProvider.a());
  }

  public static ApiServiceFactory create(ServiceModule module, a_2<d.s> retrofitProvider) {
    return new ApiServiceFactory(module, retrofitProvider);
  }

  public static ApiService provideApiService(ServiceModule instance, d.s retrofit) {
    // The message states that provideApiService must not return null.
    return d_2.a(instance.provideApiService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
