/*
 * Checks that the main screen sends the push player id to the backend, either at once when the id
 * is known at launch or through a recheck three seconds later when it is not. playerIdOnServer
 * reads the backend's private customer map by reflection, keyed by the id held in AppPreferences.
 * The @After step clears the id so no test starts with one left by another.
 */
package ir.telteno.passenger.MainPage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import backend.Backend;
import com.google.gson.JsonObject;
import com.onesignal.OneSignal;
import ir.telteno.passenger.storage.AppPreferences;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushPlayerIdTest extends MapScreenSteps {

    @After
    public void forgetPlayerId() {
        // Without this reset, the id set by one test would still be assigned when the next test
        // launches.
        OneSignal.setPlayerId(null);
    }

    /** The player id the backend holds for the stored passenger (the stand-in keeps it privately). */
    @SuppressWarnings("unchecked")
    static String playerIdOnServer() {
        try {
            // Reflection fails if the field is absent, and that failure is rethrown at the catch
            // as an IllegalStateException.
            Field customers = Backend.class.getDeclaredField("customers");
            customers.setAccessible(true);
            JsonObject me = ((Map<String, JsonObject>) customers.get(backend)).get(new AppPreferences(RuntimeEnvironment.getApplication()).getId());
            return me.get("player_id").getAsString();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void openingTheScreenSendsThePushPlayerId() throws Exception {
        OneSignal.setPlayerId("player-8110601");
        launch("09128110601");
        waitFor(() -> "player-8110601".equals(playerIdOnServer()));
    }

    @Test
    public void anIdNotYetAssignedIsSentByTheCheckThreeSecondsLater() throws Exception {
        launch("09128110602");
        // The sleep and the idle let the launch's first send finish while no id is assigned, so
        // the server holds an empty id before the check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", playerIdOnServer());
        OneSignal.setPlayerId("player-8110602");
        // Advancing the main looper clock three seconds fires the delayed recheck, which now finds
        // the assigned id and sends it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> "player-8110602".equals(playerIdOnServer()));
    }
}
