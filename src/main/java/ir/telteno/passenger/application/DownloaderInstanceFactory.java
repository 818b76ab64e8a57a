/*
 * Follows the same provision steps as the downloader factory but is bound to
 * AppModule.provideDownloaderInstance. Each get() reads the OkHttpClient provider, builds the
 * downloader through the module and guards the result with a non-null check that throws
 * NullPointerException. Nothing is cached, so every get() yields a new downloader around whatever
 * client the provider returns.
 */
package ir.telteno.passenger.application;

import com.squareup.picasso.OkHttp3Downloader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;

public final class DownloaderInstanceFactory implements Factory<OkHttp3Downloader> {
  private final AppModule module;

  private final Provider<OkHttpClient> clientProvider;

  public DownloaderInstanceFactory(AppModule module, Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public OkHttp3Downloader get() {
    return provideDownloaderFromProvider(module, clientProvider);
  }

  public static OkHttp3Downloader provideDownloaderFromProvider(
      AppModule module, Provider<OkHttpClient> clientProvider) {
    return provideDownloaderInstance(module, clientProvider.get());
  }

  /**
   * Only stores the providers; no client is requested until get().
   */
  public static DownloaderInstanceFactory create(AppModule module, Provider<OkHttpClient> clientProvider) {
    return new DownloaderInstanceFactory(module, clientProvider);
  }

  public static OkHttp3Downloader provideDownloaderInstance(AppModule instance, OkHttpClient client) {
    return Preconditions.checkNotNull(instance.provideDownloaderInstance(client), "Cannot return null from a non-@Nullable @Provides method");
  }
}
