/*
 * Follows a requested trip as the backend pushes each state change, waiting for the action-bar
 * title and the bottom sheet to catch up. The tests cover the path from confirmation to finish,
 * the three early endings that return to the map, a put-off that goes back to the search, and
 * catching up after the socket listeners have been removed.
 */
package ir.telteno.passenger.MainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import io.socket.client.Socket;
import ir.telteno.passenger.Comment.CommentActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Following a trip through the driver's socket events, the polls, calling the driver and sharing. */
public class FollowTripTest extends RideSteps {

    private static String title(MainActivity main) {
        return main.ab_center_txt.getText().toString();
    }

    @Test
    public void popupFollowsTheDriverFromConfirmationToTheEnd() throws Exception {
        MainActivity main = onTrip("09128120401");
        JsonObject driver = driver(trip);
        waitFor(() -> title(main).equals("خودرو در راه مبدا"));
        // The popup must list the driver name, the model and colour joined by a space, both plate
        // parts and the trip cost held by the backend.
        assertTrue(popup(main).containsAll(Arrays.asList(driver.get("driver_name").getAsString(),
                driver.get("model").getAsString() + " " + driver.get("car_color").getAsString(),
                driver.get("car_code").getAsString(), driver.get("car_code_base").getAsString(),
                String.valueOf(backend.trip(trip).get("cost").getAsInt()))));
        main.bottomSheetLayout.findViewById(R.id.bottom_travel_popup_call_btn).performClick();
        // The call button hands off to the dialer with a tel: URI for the driver's number.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + driver.get("driver_phone_number").getAsString(), call.getDataString());

        backend.arrive(trip);
        waitFor(() -> title(main).equals("خودرو رسید"));
        // Arrival also raises a dialog telling the passenger the car is waiting.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("خودرو شما منتظر شماست، تشریف ببرید"));

        backend.start(trip);
        waitFor(() -> title(main).equals("سفر خوش"));
        // Once the trip has started, cancel is hidden and the support button shares the trip.
        assertEquals(View.GONE, main.ab_cancel_btn.getVisibility());
        tap(main, main.ab_support_btn);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, and its text ends with
        // the backend's share link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(backend.trip(trip).get("share_link").getAsString()));

        backend.finish(trip);
        // Finishing the trip opens CommentActivity with the driver's name and drops the trip
        // bottom sheet.
        Intent comment = started(main, CommentActivity.class);
        assertEquals(driver.get("driver_name").getAsString(), comment.getStringExtra("driver_name"));
        assertEquals(null, main.bottomSheetLayout);
    }

    @Test
    public void driverOrSupportEndingTheTripReturnsToTheMap() throws Exception {
        MainActivity main = onTrip("09128120402");
        backend.cancel(trip);
        waitFor(() -> main.bottomSheetLayout == null && title(main).equals("کجا هستی؟"));
        // A cancel also clears the stored travel id.
        assertEquals(null, main.session.getTravelId());

        pickRoute(main, VALIASR, "Valiasr Square");
        request(main);
        // Going offline and, further down, a support cancel are expected to end the trip the same
        // way a driver cancel does.
        backend.goOffline(trip);
        waitFor(() -> main.bottomSheetLayout == null && title(main).equals("کجا هستی؟"));

        pickRoute(main, VALIASR, "Valiasr Square");
        request(main);
        backend.supportCancel(trip);
        waitFor(() -> main.bottomSheetLayout == null && title(main).equals("کجا هستی؟"));
        // The pin is shown again, ready for a new origin.
        assertEquals(View.VISIBLE, main.source_destination_chooser_marker_img.getVisibility());
    }

    @Test
    public void putOffTakesThePassengerBackToTheSearch() throws Exception {
        MainActivity main = open("09128120403");
        main.carTypesLayout.findViewById(R.id.car_types_bottomsheet_lady_btn).performClick();
        pickRoute(main, VALIASR, "Valiasr Square");
        request(main);
        backend.putOff(trip);
        waitFor(() -> main.bottomSheetLayout == null && main.taxiFindLayout != null
                && texts(main.taxiFindLayout).contains("متاسفانه تاکسی پیدا نشد!"));
        // A put-off leaves the session in the taxi_not_found state, with the search layout showing
        // its not-found message.
        assertEquals("taxi_not_found", main.session.getTravelState());
    }

    @Test
    public void lostEventsAreCaughtUpByThePollsAndByUpdateTravelInfo() throws Exception {
        MainActivity main = open("09128120404");
        pickRoute(main, VALIASR, "Valiasr Square");
        Socket socket = teltenoApplication.getInstance().getSocket();
        // With these three listeners removed, the app can learn of confirmation, arrival and start
        // only through its polls and travel-info updates.
        socket.off("taxi_confirmed");
        socket.off("taxi_arrived");
        socket.off("travel_started");
        main.request_travel_popup_request_btn.performClick();
        waitFor(() -> main.taxiFindLayout != null);
        trip = main.session.getTravelId();
        // Advancing the clock gives the poll a chance to run, after which the confirmed driver
        // must appear in the bottom sheet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> main.bottomSheetLayout != null && popup(main).contains(driver(trip).get("driver_name").getAsString()));

        backend.arrive(trip);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> title(main).equals("خودرو رسید"));

        backend.start(trip);
        // Moving the driver after the start is expected to bring an update that shows the started
        // title.
        backend.moveDriver(driver(trip).get("_id").getAsString(), 35.70, 51.40);
        waitFor(() -> title(main).equals("سفر خوش"));
    }
}
