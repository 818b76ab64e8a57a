/*
 * Builds image-loading objects. An OkHttp3Downloader wraps a given OkHttpClient, and Picasso is
 * built with that downloader so image requests go through the client. Each method pair has
 * identical bodies, and each call returns a new object.
 */
package ir.telteno.passenger.application;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;

public class AppModule {

    public Picasso providePicassoInstance(Context context, OkHttp3Downloader downloader)
    {
        return new Picasso.Builder(context).downloader(downloader).build();
    }

    public OkHttp3Downloader provideDownloaderInstance(OkHttpClient client){
        return new OkHttp3Downloader(client);
    }

    public Picasso providePicasso(Context context, OkHttp3Downloader downloader)
    {
        return new Picasso.Builder(context).downloader(downloader).build();
    }

    public OkHttp3Downloader provideDownloader(OkHttpClient client){
        return new OkHttp3Downloader(client);
    }

}
