/*
 * Provides Picasso for injection by combining two providers. Each get() takes a Context and an
 * OkHttp3Downloader and passes them to AppModule.providePicasso, which builds a new Picasso on
 * every call. The static helpers do the same steps without an instance. The non-null check makes a
 * null from the module throw NullPointerException.
 */
package ir.telteno.passenger.application;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PicassoFactory implements Factory<Picasso> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<OkHttp3Downloader> downloaderProvider;

  public PicassoFactory(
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
    // The context is fetched before the downloader because Java evaluates arguments left to right;
    // if either provider throws, the module is never called.
    return providePicasso(module, contextProvider.get(), downloaderProvider.get());
  }

  public static PicassoFactory create(
      AppModule module,
      Provider<Context> contextProvider,
      Provider<OkHttp3Downloader> downloaderProvider) {
    return new PicassoFactory(
        module,
        contextProvider,
        downloaderProvider);
  }

  public static Picasso providePicasso(AppModule instance, Context context, OkHttp3Downloader downloader) {
    return Preconditions.checkNotNull(instance.providePicasso(context, downloader), "Cannot return null from a non-@Nullable @Provides method");
  }
}
