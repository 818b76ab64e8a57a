package ir.telteno.passenger.application;

import a.a.b_2;
import a.a.d_2;
import javax.a.a_2;
import okhttp3.OkHttpClient;

/**
 * Supplies the result of ServiceModule.provideRetrofit. Each get() runs the whole builder chain
 * again with the client obtained at that moment.
 */
public final class RetrofitFactory implements b_2<d.s> {
  private final ServiceModule module;

  private final a_2<OkHttpClient> clientProvider;

  public RetrofitFactory(ServiceModule module, a_2<OkHttpClient> clientProvider) {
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
    return provideRetrofit(module, clientProvider.a());
  }

  public static RetrofitFactory create(ServiceModule module, a_2<OkHttpClient> clientProvider) {
    return new RetrofitFactory(module, clientProvider);
  }

  public static d.s provideRetrofit(ServiceModule instance, OkHttpClient client) {
    // The message states that provideRetrofit must not return null.
    return d_2.a(instance.provideRetrofit(client), "Cannot return null from a non-@Nullable @Provides method");
  }
}
