/*
 * Creates the networking pieces that the providers in this package assemble: a cache directory
 * named okhttp_cache under the app's cache dir, a size-capped Cache on it, AppPreferences, and two
 * OkHttpClient variants. Both clients use the same timeouts (connect 20 s, read 30 s, write 60 s)
 * and the Cache they are given. The secure variant chains provideTrustManager and
 * provideSslSocketFactory so that server certificates are validated against the certificate
 * bundled as the raw resource ssl_certificate rather than the system store.
 */
package ir.telteno.passenger.application;

import android.content.Context;

import ir.telteno.passenger.R;
import ir.telteno.passenger.storage.AppPreferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;

public class NetworkModule {

    public Cache provideCache(File cacheDir) {
        return new Cache(cacheDir, 10 * 1000 * 1000); //10MB 
    }

    public File provideCacheDir(Context context) {
        return new File(context.getCacheDir(), "okhttp_cache");
    }

    public AppPreferences provideSessionManager(Context context) {
        return new AppPreferences(context);
    }

    public X509TrustManager provideTrustManager(Context context)
            throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        // Load certificates
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput = context.getResources().openRawResource(R.raw.ssl_certificate);
        Certificate ca = cf.generateCertificate(caInput);
        // we declare the keystore where to add this certificate
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) initializes an empty keystore; setCertificateEntry would throw
        // KeyStoreException on an uninitialized one. With only the alias ca added, that
        // certificate is the sole trust anchor.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
        
        
        //creating our trust manager based on the keystore
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        // The factory is initialized from that one keystore. Its first trust manager is taken and
        // cast to the X509 type that OkHttp's sslSocketFactory overload requires alongside the
        // socket factory.
        return (X509TrustManager)trustManagerFactory.getTrustManagers()[0];
    }

    public SSLSocketFactory provideSslSocketFactory(X509TrustManager x509TrustManager) throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("SSL");
        // No key managers are given, so no client certificate is presented, and a null
        // SecureRandom selects the default source.
        sslContext.init(null, new TrustManager[] { x509TrustManager }, null);
        return sslContext.getSocketFactory();
    }


    public OkHttpClient provideSecureOkHttpClient(Context context, Cache cache)
    {
        SSLSocketFactory sslSocketFactory = null;
        X509TrustManager x509TrustManager = null;
        // The trust manager is built first because the socket factory is derived from it, and
        // OkHttp needs both as a matching pair.
        try {
            x509TrustManager = provideTrustManager(context);
            sslSocketFactory = provideSslSocketFactory(x509TrustManager);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        return new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .sslSocketFactory(sslSocketFactory, x509TrustManager)
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession sslSession) {

                        return OkHostnameVerifier.INSTANCE.verify(hostname, sslSession);
                    }
                })
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .cache(cache)
                .build();

    }
    
    public OkHttpClient provideOkHttpClient(Context context, Cache cache) {

        return new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .cache(cache)
                .build();
    }

}
