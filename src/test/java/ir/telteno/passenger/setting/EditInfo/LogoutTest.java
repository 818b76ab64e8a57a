/*
 * Checks the logout button on the edit-info page and its confirmation dialog. Confirming clears
 * the token from preferences, starts Intro, finishes the page and takes listeners off the shared
 * socket. Cancelling closes the dialog and leaves the token and the page as they were.
 */
package ir.telteno.passenger.setting.EditInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import ir.telteno.passenger.Drawer.DrawerActivity;
import ir.telteno.passenger.Drawer.DrawerPageTestBase;
import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.intro.Intro;
import ir.telteno.passenger.storage.AppPreferences;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LogoutTest extends DrawerPageTestBase {

    @Test
    public void confirmedLogoutClearsSessionAndShowsIntro() throws Exception {
        signIn("09128140401");
        Socket socket = teltenoApplication.getInstance().getSocket();
        // Two no-op listeners are added to each of the two events before logout. Afterwards
        // exactly one listener per event remains, so logout is expected to remove some of them but
        // not all.
        Emitter.Listener first = args -> { }, second = args -> { };
        socket.on("taxi_arrived", first).on("taxi_arrived", second).on("travel_finished", first).on("travel_finished", second);
        DrawerActivity a = ProfileTest.openLoaded();

        a.findViewById(R.id.ei_logout_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog's texts are compared as one joined list, so their order in the view tree
        // matters.
        assertEquals("[خروج, آیا مطمئن هستید؟, بله, انصراف]", texts(confirm.getWindow().getDecorView()).toString());
        confirm.findViewById(R.id.qtd_ok).performClick();

        assertNull(new AppPreferences(RuntimeEnvironment.getApplication()).getToken());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intro.class.getName(), next.getComponent().getClassName());
        assertEquals(1, socket.listeners("taxi_arrived").size());
        assertEquals(1, socket.listeners("travel_finished").size());
        assertTrue(a.isFinishing());
        // The recorded intent is replayed into a real Intro, to check that it reaches the login
        // fragment.
        Intro intro = Robolectric.buildActivity(Intro.class, next).setup().get();
        waitFor(() -> intro.getSupportFragmentManager().findFragmentByTag("login_fragment") != null);
    }

    @Test
    public void cancelKeepsPassengerSignedIn() throws Exception {
        signIn("09128140402");
        DrawerActivity a = ProfileTest.openLoaded();
        a.findViewById(R.id.ei_logout_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.qtd_cancel).performClick();
        assertFalse(confirm.isShowing());
        // The token is still present after the cancel.
        assertFalse(new AppPreferences(RuntimeEnvironment.getApplication()).getToken() == null);
        assertFalse(a.isFinishing());
    }
}
