/*
 * Checks how TravelNotificationService shows pushes handed over by OneSignal.deliverPush. The
 * collapse id decides whether a new push replaces the current notification or is shown beside
 * earlier ones. push() asserts that the service was asked to start, then runs it by hand with the
 * same intent, because Robolectric only records service starts.
 */
package ir.telteno.passenger.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.onesignal.OneSignal;
import ir.telteno.passenger.AppTestBase;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TravelNotificationServiceTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Hands a push to the app as the push SDK does and runs the service it starts. */
    private void push(String title, String collapseId) {
        Intent intent = OneSignal.deliverPush(app, title, "body of " + title, collapseId);
        assertEquals(TravelNotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(TravelNotificationService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void collapsingPushReplacesThePreviousOne() {
        push("Trip offer", "true");
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Trip offer", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("body of Trip offer", n.extras.getString(Notification.EXTRA_TEXT));
        // The collapse id is matched regardless of case: "TRUE" replaces the notification under id
        // 0 just like "true" did, leaving one in the manager.
        push("New offer", "TRUE");
        assertEquals(1, shadowOf(nm).size());
        assertEquals("New offer", shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void otherPushesAreShownBesideTheEarlierOnes() {
        push("First", "true");
        // A null id and "false" both count as non-collapsing, so three notifications remain. The
        // first still holds id 0, and the later ones get other ids.
        push("Second", null);
        push("Third", "false");
        assertEquals(3, shadowOf(nm).size());
        assertEquals("First", shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
