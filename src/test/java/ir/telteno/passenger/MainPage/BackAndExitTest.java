/*
 * Checks how MainActivity handles the back key. Back first steps the address picker from
 * destination back to origin, then needs two presses to move the task to the back, and an open
 * drawer is closed before anything else. The second test also fires a refresh through EventHub and
 * checks what follows: the stored passenger id is cleared, Intro is started, the screen finishes
 * and its taxi_arrived socket listener is removed.
 */
package ir.telteno.passenger.MainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import java.time.Duration;

import io.socket.client.Socket;
import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.events.EventHub;
import ir.telteno.passenger.intro.Intro;
import ir.telteno.passenger.storage.AppPreferences;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class BackAndExitTest extends MapScreenSteps {

    @Test
    public void backStepsFromDestinationToOriginThenTwoPressesLeave() throws Exception {
        MainActivity main = launch("09128110501").get();
        // Waits until the first lookup has filled the address and car count and the loading view
        // is hidden. PickOnMapTest shows that a pin tap without a usable address and cars is
        // refused.
        waitFor(() -> "Tehran Centre".equals(PickOnMapTest.address(main)) && "2".equals(PickOnMapTest.cars(main))
                && main.loadingView.getVisibility() != View.VISIBLE);
        main.findViewById(R.id.source_destination_chooser_marker_img).performClick();
        // addressTarget 1 means the destination is now being chosen.
        assertEquals(1, main.addressTarget);

        main.onBackPressed();
        waitFor(() -> main.addressTarget == 0);
        assertEquals("کجا هستی؟", PickOnMapTest.title(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.car_type_dialog_car_lay).getVisibility());
        assertFalse(shadowOf(main).isTaskMovedToBack());

        // Back at the origin, the first press only shows the press-again toast and the task stays
        // in front until the second press.
        main.onBackPressed();
        assertEquals("برای خروج دوباره روی دکمه بازگشت کلیک کنید", toast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void backClosesAnOpenDrawerFirstAndLogoutResetsTheScreen() throws Exception {
        ActivityController<MainActivity> screen = launch("09128110502");
        MainActivity main = screen.get();
        openDrawer(main);
        main.onBackPressed();
        // This is the same frame-playing loop as openDrawer, here waiting for the drawer to finish
        // closing.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            main.mDrawerLayout.computeScroll();
            return !main.mDrawerLayout.isDrawerVisible(Gravity.RIGHT);
        });
        assertFalse(shadowOf(main).isTaskMovedToBack());
        // A back press that closes the drawer shows no exit toast.
        assertNull(toast());

        Socket socket = teltenoApplication.getInstance().getSocket();
        // Exactly one taxi_arrived listener is registered while the screen lives, so the count of
        // 0 below shows that the refresh detached it.
        assertEquals(1, socket.listeners("taxi_arrived").size());
        // A refresh through EventHub acts as a logout: the id is cleared, Intro is started and the
        // screen finishes.
        EventHub.getInstance().notifyRefresh();
        assertNull(new AppPreferences(main).getId());
        Intent intro = shadowOf(main).getNextStartedActivity();
        assertEquals(Intro.class.getName(), intro.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(0, socket.listeners("taxi_arrived").size());
        // Runs the rest of the lifecycle after the screen has finished.
        screen.pause().stop().destroy();
    }
}
