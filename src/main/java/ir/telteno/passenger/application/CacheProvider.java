/*
 * Supplies the OkHttp response Cache: get() first resolves the cache directory through
 * cacheDirProvider, then calls NetworkModule.provideCache with it. The class keeps no result;
 * AppComponentImpl's DoubleCheck wrapper is what makes the Cache a single shared object.
 */
package ir.telteno.passenger.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.io.File;

import javax.inject.Provider;

import okhttp3.Cache;

public final class CacheProvider implements Factory<Cache> {
  private final NetworkModule networkModule;

  private final Provider<File> cacheDirProvider;

  public CacheProvider(NetworkModule networkModule, Provider<File> cacheDirProvider) {

    this.networkModule = networkModule;
    this.cacheDirProvider = cacheDirProvider;
  }

  @Override
  public Cache get() {

    return provideCacheFromProvider(networkModule, cacheDirProvider);
  }

  public static Cache provideCacheFromProvider(
      NetworkModule instance, Provider<File> cacheDirProvider) {

    return provideCache(instance, cacheDirProvider.get());
  }

  public static CacheProvider create(
      NetworkModule networkModule, Provider<File> cacheDirProvider) {

    return new CacheProvider(networkModule, cacheDirProvider);
  }

  public static Cache provideCache(
      NetworkModule instance, File cacheDir) {

    // A null Cache from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.provideCache(cacheDir),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
