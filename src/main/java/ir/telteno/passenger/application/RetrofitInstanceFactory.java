package ir.telteno.passenger.application;

import a.a.b_2;
import a.a.d_2;
import javax.a.a_2;
import okhttp3.OkHttpClient;

/**
 * Same as RetrofitFactory but through provideRetrofitInstance, which repeats the identical builder
 * chain, so both factories produce equivalently configured objects.
 */
public final class RetrofitInstanceFactory implements b_2<d.s> {
  private final ServiceModule module;

  private final a_2<OkHttpClient> clientProvider;

  public RetrofitInstanceFactory(ServiceModule module, a_2<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public Object a() {
    return get();
  }

  public d.s get() {
    return provideRetrofitFromProvider(module, clientProvider);
  }

  public static d.s provideRetrofitFromProvider(ServiceModule module,
      a_2<OkHttpClient> clientProvider) {
    // Nothing is cached; every get() builds anew from the client obtained now.
    return provideRetrofitInstance(module, clientProvider.a());
  }

  public static RetrofitInstanceFactory create(ServiceModule module,
      a_2<OkHttpClient> clientProvider) {
    return new RetrofitInstanceFactory(module, clientProvider);
  }

  public static d.s provideRetrofitInstance(ServiceModule instance, OkHttpClient client) {
    return d_2.a(instance.provideRetrofitInstance(client), "Cannot return null from a non-@Nullable @Provides method");
  }
}
