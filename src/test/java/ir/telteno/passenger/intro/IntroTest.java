/*
 * Tests which path the Intro launch screen takes. With no stored id it shows LoginFragment under
 * the tag login_fragment, marks old data as removed, and the application connects. With a stored
 * id it starts MainActivity and finishes. With an old token it first shows a dialog asking the
 * user to log in again, and shows the login only after OK, clearing the token. The last test
 * checks the OkHttp client's hostname verifier against the bundled certificate.
 */
package ir.telteno.passenger.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import ir.telteno.passenger.AppTestBase;
import ir.telteno.passenger.MainPage.MainActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.register.LoginFragment.LoginFragment;
import ir.telteno.passenger.storage.AppPreferences;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class IntroTest extends AppTestBase {

    private AppPreferences prefs() {
        // A new instance over the application context is made on each call, the same context Intro
        // runs in.
        return new AppPreferences(RuntimeEnvironment.getApplication());
    }

    private static Fragment login(Intro intro) {
        // This returns null until Intro adds the fragment, which oldTokenAsksToLogInAgain relies
        // on.
        return intro.getSupportFragmentManager().findFragmentByTag("login_fragment");
    }

    @Test
    public void startConnectsAndShowsLoginWithoutStoredId() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        // The fragment's view is required as well, because the fragment can be found before its
        // view is created.
        waitFor(() -> login(intro) != null && login(intro).getView() != null);
        assertTrue(login(intro) instanceof LoginFragment);
        assertTrue(texts(intro.getWindow().getDecorView()).contains(intro.getString(R.string.screens_a_login)));
        assertTrue(prefs().isOldRemoved());
        waitFor(() -> teltenoApplication.connected);
    }

    @Test
    public void storedIdOpensMainActivity() {
        // oldRemoved is set first, so the start is decided by the stored id alone.
        prefs().setOldRemoved(true);
        prefs().setId("c1");
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void oldTokenAsksToLogInAgain() {
        // A stored token with oldRemoved unset leads to the re-login dialog instead of the login
        // fragment.
        prefs().setToken("old");
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("برای استفاده لطفا دوباره به حساب خود وارد شوید",
                ((TextView) dialog.findViewById(R.id.qtd_message_txt)).getText().toString());
        assertNull(login(intro));

        dialog.findViewById(R.id.qtd_ok).performClick();
        waitFor(() -> login(intro) != null);
        // Confirming clears the token and sets oldRemoved before the login fragment is used.
        assertNull(prefs().getToken());
        assertTrue(prefs().isOldRemoved());
    }

    @Test
    public void secureClientTakesTheCertificateOnlyForTheHostsItNames() throws Exception {
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.ssl_certificate));
        // A dynamic proxy implements SSLSession with only getPeerCertificates answered, using the
        // bundled certificate; every other method returns null.
        SSLSession session = (SSLSession) Proxy.newProxyInstance(SSLSession.class.getClassLoader(), new Class<?>[] {SSLSession.class},
                (proxy, method, args) -> method.getName().equals("getPeerCertificates") ? new Certificate[] {cert} : null);
        HostnameVerifier verifier = teltenoApplication.getInstance().appComponent.getOkHttpClient().hostnameVerifier();
        // The verifier accepts the loopback host the certificate is for and rejects another host
        // presenting the same certificate.
        assertTrue(verifier.verify("127.0.0.1", session));
        assertFalse(verifier.verify("example.com", session));
    }
}
