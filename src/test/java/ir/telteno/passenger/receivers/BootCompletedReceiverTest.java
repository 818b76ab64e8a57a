/*
 * Checks that a boot-completed system broadcast and a local "salam" broadcast each lead to a stop
 * request for KcmService. The stop is read back from the Robolectric application shadow, and the
 * setup drains stop records left from before the test, so stopped() sees only the stop caused by
 * the broadcast under test.
 */
package ir.telteno.passenger.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import ir.telteno.passenger.AppTestBase;
import ir.telteno.passenger.services.KcmService;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BootCompletedReceiverTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noStopsYet() {
        shadowOf(Looper.getMainLooper()).idle();
        // The empty loop pops every queued stopped-service intent, so an older stop cannot pass
        // for this test's.
        while (shadowOf(app).getNextStoppedService() != null) {
        }
    }

    private String stopped() {
        // Idling the main looper first lets any receiver queued on it run before the stop queue is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStoppedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void bootStopsTheTripNotifier() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(KcmService.class.getName(), stopped());
    }

    @Test
    public void salamBroadcastStopsTheTripNotifier() {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("salam"));
        assertEquals(KcmService.class.getName(), stopped());
    }
}
