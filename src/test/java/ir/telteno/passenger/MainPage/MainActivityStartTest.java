/*
 * Opens MainActivity in two ways: through Intro with a stored passenger, and directly with a
 * stored travel id. The second test creates a trip, confirms it from a separate socket client
 * before the screen opens, then reconnects the app socket so the stored trip is loaded into the
 * bottom sheet.
 */
package ir.telteno.passenger.MainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import io.socket.client.IO;
import io.socket.client.Socket;
import org.json.JSONObject;
import ir.telteno.passenger.AppTestBase;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.storage.AppPreferences;
import org.robolectric.RuntimeEnvironment;
import ir.telteno.passenger.intro.Intro;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityStartTest extends AppTestBase {

    @Test
    public void storedPassengerOpensTheMapScreen() throws Exception {
        signIn("09121110001");
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        // Intro forwards a signed-in passenger, and its started intent is used to build
        // MainActivity.
        Intent next = shadowOf(intro).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> main.app_start_loading_layout.getVisibility() == View.GONE);
        System.out.println(texts(main.getWindow().getDecorView()));
        assertNotNull(main.mapController);
    }

    @Test
    public void storedTripIsRestoredOnConnect() throws Exception {
        JsonObject customer = signIn("09121110002");
        String id = customer.get("_id").getAsString();
        String token = customer.get("token").getAsString();
        String travelId = post("saveTravel", "customer_id", id, "token", token, "service_type", "normal",
                "source_lat", "35.6892", "source_lan", "51.389", "destination_lat", "35.7126", "destination_lan", "51.4075")
                .getAsJsonObject("result").get("travel_id").getAsString();
        // A second socket client sends the confirmation, so the trip reaches taxi_confirmed
        // without the app's help.
        Socket driverSide = IO.socket(backend.url());
        driverSide.connect();
        driverSide.emit("customer_confirm_travel", new JSONObject().put("customer_id", id).put("token", token).put("travel_id", travelId));
        waitFor(() -> "taxi_confirmed".equals(backend.trip(travelId).get("state").getAsString()));
        driverSide.close();
        // The travel id is stored only after confirmation, so the screen opens on a confirmed
        // trip.
        new AppPreferences(RuntimeEnvironment.getApplication()).setTravelId(travelId);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Socket socket = teltenoApplication.getInstance().getSocket();
        // Forcing a reconnect lets the connect handling reload the stored trip, after which the
        // driver's name shows in the bottom sheet.
        socket.disconnect();
        socket.connect();
        waitFor(() -> main.bottomSheetLayout != null && texts(main.bottomSheetLayout).contains("Ali Rezaei"));
    }
}
