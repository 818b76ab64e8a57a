/*
 * Drives the login screen of Intro against the test backend. A registered number leads to the
 * verification screen and saves the number for the code. An unknown number shows the server's
 * message and moves to registration with the number carried over. Blank, short, offline and
 * unreachable-server attempts stay on login with a toast. Each test polls with waitFor because the
 * requests finish asynchronously.
 */
package ir.telteno.passenger.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.intro.Intro;
import org.junit.Test;

public class LoginTest extends SignInTestBase {

    @Test
    public void knownNumberOpensVerification() throws Exception {
        registerOnBackend("09120000201", "Ali");
        Intro intro = launch();
        logIn(intro, "09120000201");
        waitFor(() -> shown(intro, "verification_code_fragment") != null);
        assertTrue(texts(shown(intro, "verification_code_fragment").getView()).contains("کد فعالسازی به شماره 09120000201"));
        assertEquals("09120000201", prefs().getPhoneNumberEnteredForCode());
    }

    @Test
    public void unknownNumberShowsServerMessageThenRegister() {
        Intro intro = launch();
        logIn(intro, "9120000202");
        waitFor(() -> shown(intro, "register_fragment") != null);
        assertEquals("This number is not registered.", toast());
        // The register screen's phone field is prefilled with exactly what was typed, here still
        // without the leading zero.
        assertEquals("9120000202", ((EditText) intro.findViewById(R.id.rl_edt_phone_number_input)).getText().toString());
    }

    @Test
    public void emptyOrShortNumberIsRefused() {
        Intro intro = launch();
        // A space-only number and a nine-digit one each give their own toast. Neither saves a
        // number for the code or opens registration.
        logIn(intro, " ");
        waitFor(() -> "لطفا شماره تلفن را وارد کنید".equals(toast()));
        logIn(intro, "091200002");
        waitFor(() -> "لطفا شماره تلفن را بدرستی وارد کنید".equals(toast()));
        assertNull(prefs().getPhoneNumberEnteredForCode());
        assertNull(shown(intro, "register_fragment"));
    }

    @Test
    public void offlineAndUnreachableServerShowErrors() {
        String url = teltenoApplication.serverUrl;
        // Points the app at a local port with no server, so the second attempt fails on the
        // network rather than by a server answer. The finally block restores the URL for later
        // tests.
        teltenoApplication.serverUrl = "http://127.0.0.1:1";
        try {
            Intro intro = launch();
            offline(true);
            // With offline(true) the app reports no connection through the resource string. The
            // same number is then retried online against the dead URL.
            logIn(intro, "09120000203");
            waitFor(() -> intro.getString(R.string.err_internet_no_connection).equals(toast()));
            offline(false);
            logIn(intro, "09120000203");
            waitFor(() -> "خطا در ورود".equals(toast()));
            assertNull(shown(intro, "verification_code_fragment"));
            assertNull(shown(intro, "register_fragment"));
        } finally {
            teltenoApplication.serverUrl = url;
        }
    }
}
