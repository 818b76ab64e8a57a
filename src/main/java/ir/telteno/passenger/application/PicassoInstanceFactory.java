/*
 * Twin of the Picasso factory, wired to AppModule.providePicassoInstance. Each get() reads a
 * Context and an OkHttp3Downloader from their providers, the module builds a Picasso around them,
 * and a null result becomes a NullPointerException. The module builds a fresh Picasso each time
 * and nothing here caches, so two get() calls return two different Picasso objects.
 */
package ir.telteno.passenger.application;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PicassoInstanceFactory implements Factory<Picasso> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<OkHttp3Downloader> downloaderProvider;

  public PicassoInstanceFactory(
      AppModule module,
      Provider<Context> contextProvider,
      Provider<OkHttp3Downloader> downloaderProvider
  ) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.downloaderProvider = downloaderProvider;
  }

  @Override
  public Picasso get() {
    return providePicassoFromProviders(module, contextProvider, downloaderProvider);
  }

  public static Picasso providePicassoFromProviders(
      AppModule module,
      Provider<Context> contextProvider,
      Provider<OkHttp3Downloader> downloaderProvider) {
    // A downloader is pulled on every call, so the downloader provider decides whether these
    // Picasso objects share one downloader.
    return providePicassoInstance(module, contextProvider.get(), downloaderProvider.get());
  }

  public static PicassoInstanceFactory create(
      AppModule module,
      Provider<Context> contextProvider,
      Provider<OkHttp3Downloader> downloaderProvider) {
    // Only stores the providers; no Context or downloader is requested until get().
    return new PicassoInstanceFactory(
        module,
        contextProvider,
        downloaderProvider);
  }

  public static Picasso providePicassoInstance(AppModule instance, Context context,
      OkHttp3Downloader downloader) {
    return Preconditions.checkNotNull(instance.providePicassoInstance(context, downloader), "Cannot return null from a non-@Nullable @Provides method");
  }
}
