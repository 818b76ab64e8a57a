/*
 * Adapts FavoriteModule to Dagger's Factory interface for FavoriteRemover. Each get call pulls an
 * ApiService and an AppPreferences from their providers and asks the module for a remover, so
 * every call yields a new FavoriteRemover.
 */
package ir.telteno.passenger.favorites.list;

import dagger.internal.Preconditions;
import dagger.internal.Factory;
import javax.inject.Provider;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;

public final class FavoriteModuleProvideFactory implements Factory<FavoriteRemover> {
  private final FavoriteModule module;

  private final Provider<ApiService> apiProvider;

  private final Provider<AppPreferences> sessionProvider;

  public FavoriteModuleProvideFactory(FavoriteModule module, Provider<ApiService> apiProvider,
      Provider<AppPreferences> sessionProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public FavoriteRemover get() {
    return provideRemover(module, apiProvider, sessionProvider);
  }

  public static FavoriteRemover provideRemover(FavoriteModule instance,
      Provider<ApiService> apiProvider, Provider<AppPreferences> sessionProvider) {
    // The providers are resolved here, at call time, not when the factory is created.
    return provideRemover(instance, apiProvider.get(), sessionProvider.get());
  }

  public static FavoriteModuleProvideFactory create(FavoriteModule module,
      Provider<ApiService> apiProvider, Provider<AppPreferences> sessionProvider) {
    return new FavoriteModuleProvideFactory(module, apiProvider, sessionProvider);
  }

  public static FavoriteRemover provideRemover(FavoriteModule instance, ApiService api,
      AppPreferences session) {
    // A null from the module throws NullPointerException with this message instead of being
    // returned.
    return Preconditions.checkNotNull(instance.provideRemover(api, session), "Cannot return null from a non-@Nullable @Provides method");
  }
}
