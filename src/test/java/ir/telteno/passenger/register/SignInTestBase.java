package ir.telteno.passenger.register;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ir.telteno.passenger.AppTestBase;
import ir.telteno.passenger.R;
import ir.telteno.passenger.intro.Intro;
import ir.telteno.passenger.storage.AppPreferences;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the sign-in tests share: launch Intro, type, tap, read the toast. */
public abstract class SignInTestBase extends AppTestBase {

    static AppPreferences prefs() {
        return new AppPreferences(RuntimeEnvironment.getApplication());
    }

    /** The fragment under the tag once its view is up, else null. */
    static Fragment shown(Intro intro, String tag) {
        Fragment f = intro.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.getView() != null ? f : null;
    }

    static Intro launch() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        waitFor(() -> shown(intro, "login_fragment") != null);
        return intro;
    }

    static void type(Intro intro, int id, String text) {
        ((EditText) intro.findViewById(id)).setText(text);
    }

    static void click(Intro intro, int id) {
        intro.findViewById(id).performClick();
    }

    /** Types the number on the login screen and taps log in. */
    static void logIn(Intro intro, String phone) {
        type(intro, R.id.login_phone_input, phone);
        click(intro, R.id.login_btn);
    }

    /** Makes the number known to the backend, as another install's registration would. */
    static void registerOnBackend(String phone, String name) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/register").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("phone_number=98" + phone.substring(1) + "&name=" + name).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
