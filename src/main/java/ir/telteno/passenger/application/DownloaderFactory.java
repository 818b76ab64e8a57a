package ir.telteno.passenger.application;

import com.squareup.picasso.OkHttp3Downloader;

import a.a.b_2;
import a.a.d_2;
import javax.a.a_2;
import okhttp3.OkHttpClient;

/**
 * Builds the downloader through AppModule.provideDownloader, so every get() yields a newly
 * constructed OkHttp3Downloader rather than a shared one.
 */
public final class DownloaderFactory implements b_2<OkHttp3Downloader> {
  private final AppModule module;

  private final a_2<OkHttpClient> clientProvider;

  public DownloaderFactory(AppModule module, a_2<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public Object a() {
    return get();
  }

  public OkHttp3Downloader get() {
    return provideDownloaderFromProvider(module, clientProvider);
  }

  public static OkHttp3Downloader provideDownloaderFromProvider(
      AppModule module, a_2<OkHttpClient> clientProvider) {
    return provideDownloader(module, clientProvider.a());
  }

  public static DownloaderFactory create(AppModule module, a_2<OkHttpClient> clientProvider) {
    return new DownloaderFactory(module, clientProvider);
  }

  public static OkHttp3Downloader provideDownloader(AppModule instance, OkHttpClient client) {
    // The message states the contract: provideDownloader must not return null.
    return d_2.a(instance.provideDownloader(client), "Cannot return null from a non-@Nullable @Provides method");
  }
}
