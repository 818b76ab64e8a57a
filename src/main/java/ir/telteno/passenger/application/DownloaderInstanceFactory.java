package ir.telteno.passenger.application;

import com.squareup.picasso.OkHttp3Downloader;

import a.a.b_2;
import a.a.d_2;
import javax.a.a_2;
import okhttp3.OkHttpClient;

/**
 * Same shape as DownloaderFactory, but routed through AppModule.provideDownloaderInstance. Both
 * module methods construct the same kind of downloader.
 */
public final class DownloaderInstanceFactory implements b_2<OkHttp3Downloader> {
  private final AppModule module;

  private final a_2<OkHttpClient> clientProvider;

  public DownloaderInstanceFactory(AppModule module, a_2<OkHttpClient> clientProvider) {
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
    // Every call obtains a client and constructs a new downloader; this class caches nothing.
    return provideDownloaderInstance(module, clientProvider.a());
  }

  public static DownloaderInstanceFactory create(AppModule module, a_2<OkHttpClient> clientProvider) {
    return new DownloaderInstanceFactory(module, clientProvider);
  }

  public static OkHttp3Downloader provideDownloaderInstance(AppModule instance, OkHttpClient client) {
    return d_2.a(instance.provideDownloaderInstance(client), "Cannot return null from a non-@Nullable @Provides method");
  }
}
