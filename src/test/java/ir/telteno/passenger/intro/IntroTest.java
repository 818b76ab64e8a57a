package ir.telteno.passenger.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import ir.telteno.passenger.AppTestBase;
import ir.telteno.passenger.MainPage.MainActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

public class IntroTest extends AppTestBase {

    @Test
    public void noStoredIdShowsLogin() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        waitFor(() -> intro.getSupportFragmentManager().findFragmentByTag("login_fragment") != null);
        System.out.println(texts(intro.getWindow().getDecorView()));
    }
}
