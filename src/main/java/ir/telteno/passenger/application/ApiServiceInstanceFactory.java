package ir.telteno.passenger.application;

import a.a.b_2;
import a.a.d_2;
import ir.telteno.passenger.api.ApiService;
import javax.a.a_2;

/**
 * Mirrors ApiServiceFactory but calls provideApiServiceInstance, whose body matches
 * provideApiService. The two factories differ only in which module method they name.
 */
public final class ApiServiceInstanceFactory implements b_2<ApiService> {
  private final ServiceModule module;

  private final a_2<d.s> retrofitProvider;

  public ApiServiceInstanceFactory(ServiceModule module, a_2<d.s> retrofitProvider) {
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
    // No instance is cached here, so each get() asks the module again.
    return provideApiServiceInstance(module, retrofitProvider.a());
  }

  public static ApiServiceInstanceFactory create(ServiceModule module,
      a_2<d.s> retrofitProvider) {
    return new ApiServiceInstanceFactory(module, retrofitProvider);
  }

  public static ApiService provideApiServiceInstance(ServiceModule instance, d.s retrofit) {
    return d_2.a(instance.provideApiServiceInstance(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
