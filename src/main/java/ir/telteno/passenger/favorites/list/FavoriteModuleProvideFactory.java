package ir.telteno.passenger.favorites.list;

import ir.telteno.passenger.network.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

public final class FavoriteModuleProvideFactory implements a.a.b_2<FavoriteRemover> {
  private final FavoriteModule module;

  private final javax.a.a_2<ApiService> apiProvider;

  private final javax.a.a_2<AppPreferences> sessionProvider;

  public FavoriteModuleProvideFactory(FavoriteModule module, javax.a.a_2<ApiService> apiProvider,
      javax.a.a_2<AppPreferences> sessionProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public FavoriteRemover a() {
    return get();
  }

  public FavoriteRemover get() {
    // Providers are read on every call, so each get() yields a fresh remover.
    return provideRemover(module, apiProvider, sessionProvider);
  }

  public static FavoriteRemover provideRemover(FavoriteModule instance,
      javax.a.a_2<ApiService> apiProvider, javax.a.a_2<AppPreferences> sessionProvider) {
    return provideRemover(instance, apiProvider.a(), sessionProvider.a());
  }

  public static FavoriteModuleProvideFactory create(FavoriteModule module,
      javax.a.a_2<ApiService> apiProvider, javax.a.a_2<AppPreferences> sessionProvider) {
    return new FavoriteModuleProvideFactory(module, apiProvider, sessionProvider);
  }

  /**
   * The module's result is passed through a check that carries the non-null message before it is
   * returned.
   */
  public static FavoriteRemover provideRemover(FavoriteModule instance, ApiService api,
      AppPreferences session) {
    return a.a.d_2.a(instance.provideRemover(api, session), "Cannot return null from a non-@Nullable @Provides method");
  }
}
