package ir.telteno.passenger.application;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import a.a.b_2;
import a.a.d_2;
import javax.a.a_2;

/**
 * Builds Picasso through AppModule.providePicasso. get() keeps no instance, so each call runs
 * Picasso.Builder again with a fresh context and downloader lookup.
 */
public final class PicassoFactory implements b_2<Picasso> {
  private final AppModule module;

  private final a_2<Context> contextProvider;

  private final a_2<OkHttp3Downloader> downloaderProvider;

  public PicassoFactory(
      AppModule module,
      a_2<Context> contextProvider,
      a_2<OkHttp3Downloader> downloaderProvider
  ) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.downloaderProvider = downloaderProvider;
  }

  @Override
  public Object a() {
    return get();
  }

  public Picasso get() {
    return providePicassoFromProviders(module, contextProvider, downloaderProvider);
  }

  public static Picasso providePicassoFromProviders(
      AppModule module,
      a_2<Context> contextProvider,
      a_2<OkHttp3Downloader> downloaderProvider) {
    // Java evaluates arguments left to right, so the context is obtained before the downloader.
    return providePicasso(module, contextProvider.a(), downloaderProvider.a());
  }

  public static PicassoFactory create(
      AppModule module,
      a_2<Context> contextProvider,
      a_2<OkHttp3Downloader> downloaderProvider) {
    return new PicassoFactory(
        module,
        contextProvider,
        downloaderProvider);
  }

  public static Picasso providePicasso(AppModule instance, Context context, OkHttp3Downloader downloader) {
    // The message states the contract that providePicasso must not return null.
    return d_2.a(instance.providePicasso(context, downloader), "Cannot return null from a non-@Nullable @Provides method");
  }
}
