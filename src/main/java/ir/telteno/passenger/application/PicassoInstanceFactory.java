package ir.telteno.passenger.application;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import a.a.b_2;
import a.a.d_2;
import javax.a.a_2;

/**
 * Twin of PicassoFactory, routed through AppModule.providePicassoInstance, whose body matches
 * providePicasso. Each get() builds a new Picasso and keeps none.
 */
public final class PicassoInstanceFactory implements b_2<Picasso> {
  private final AppModule module;

  private final a_2<Context> contextProvider;

  private final a_2<OkHttp3Downloader> downloaderProvider;

  public PicassoInstanceFactory(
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
    // The context is obtained before the downloader, since Java evaluates arguments left to right;
    // both go unchanged to the module.
    return providePicassoInstance(module, contextProvider.a(), downloaderProvider.a());
  }

  public static PicassoInstanceFactory create(
      AppModule module,
      a_2<Context> contextProvider,
      a_2<OkHttp3Downloader> downloaderProvider) {
    return new PicassoInstanceFactory(
        module,
        contextProvider,
        downloaderProvider);
  }

  public static Picasso providePicassoInstance(AppModule instance, Context context,
      OkHttp3Downloader downloader) {
    return d_2.a(instance.providePicassoInstance(context, downloader), "Cannot return null from a non-@Nullable @Provides method");
  }
}
