/*
 * Supplies the HTTP cache directory: get() asks the context provider for a Context on each call
 * and passes it to NetworkModule.provideCacheDir. The class keeps no result itself;
 * AppComponentImpl wraps it in DoubleCheck so the directory is resolved once.
 */
package ir.telteno.passenger.application;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.io.File;

import javax.inject.Provider;

public final class CacheDirProvider implements Factory<File> {
  private final NetworkModule networkModule;

  private final Provider<Context> contextProvider;

  public CacheDirProvider(NetworkModule networkModule, Provider<Context> contextProvider) {

    this.networkModule = networkModule;
    this.contextProvider = contextProvider;
  }

  @Override
  public File get() {

    return provideCacheDirFromProvider(networkModule, contextProvider);
  }

  public static File provideCacheDirFromProvider(
      NetworkModule instance, Provider<Context> contextProvider) {

    return provideCacheDir(instance, contextProvider.get());
  }

  public static CacheDirProvider create(
      NetworkModule networkModule, Provider<Context> contextProvider) {

    return new CacheDirProvider(networkModule, contextProvider);
  }

  public static File provideCacheDir(
      NetworkModule instance, Context context) {

    // Preconditions.checkNotNull turns a null directory from the module into a
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.provideCacheDir(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
