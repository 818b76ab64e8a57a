/*
 * Provides an OkHttp3Downloader for injection by taking an OkHttpClient from its provider on every
 * get() and passing it to AppModule.provideDownloader. The static methods expose the same steps
 * without an instance. A null from the module fails with a NullPointerException instead of being
 * injected.
 */
package ir.telteno.passenger.application;

import com.squareup.picasso.OkHttp3Downloader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;

public final class DownloaderFactory implements Factory<OkHttp3Downloader> {
  private final AppModule module;

  private final Provider<OkHttpClient> clientProvider;

  public DownloaderFactory(AppModule module, Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public OkHttp3Downloader get() {
    return provideDownloaderFromProvider(module, clientProvider);
  }

  public static OkHttp3Downloader provideDownloaderFromProvider(
      AppModule module, Provider<OkHttpClient> clientProvider) {
    // The client is fetched on each call and the module builds a new downloader each time, so
    // repeated get() calls return distinct downloaders.
    return provideDownloader(module, clientProvider.get());
  }

  public static DownloaderFactory create(AppModule module, Provider<OkHttpClient> clientProvider) {
    return new DownloaderFactory(module, clientProvider);
  }

  public static OkHttp3Downloader provideDownloader(AppModule instance, OkHttpClient client) {
    return Preconditions.checkNotNull(instance.provideDownloader(client), "Cannot return null from a non-@Nullable @Provides method");
  }
}
