package ir.telteno.passenger.MainPage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.socket.client.IO;
import io.socket.client.Socket;
import ir.telteno.passenger.AppTestBase;
import ir.telteno.passenger.application.teltenoApplication;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Steps the trip tests share: open the map screen signed in, pick a route, request it, end it. */
public abstract class RideSteps extends AppTestBase {
    public static final LatLng VALIASR = new LatLng(35.7126, 51.4075);
    /** Screens this test opened; they are destroyed after it, so none keeps listening to the app-wide EventBus. */
    protected static final List<ActivityController<?>> screens = new ArrayList<>();
    /** The trip this test requested. */
    protected String trip;

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
        // a static flag a rating screen sets and the next trip's end reads; a new process starts with it false
        teltenoApplication.inForeground = false;
    }

    /** Signs the phone in, opens MainActivity and waits for the socket, the origin address and the nearby car count. */
    public static MainActivity open(String phone) throws Exception {
        signIn(phone);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(screen);
        MainActivity main = screen.get();
        waitFor(() -> main.app_start_loading_layout.getVisibility() == View.GONE && main.carTypesLayout != null
                && texts(main.carTypesLayout).contains("Tehran Centre") && main.loadingView.getVisibility() != View.VISIBLE
                && teltenoApplication.getInstance().getSocket().connected() && teltenoApplication.connected);
        return main;
    }

    /**
     * Once the origin's address has come and the nearby cars are counted (after a trip ends the map
     * looks both up again), fixes the origin, moves the map to the place and fixes it as the
     * destination; waits for the fare.
     */
    public static void pickRoute(MainActivity main, LatLng destination, String place) {
        waitFor(() -> !PickOnMapTest.address(main).equals("در حال جستجو مبدأ") && main.loadingView.getVisibility() != View.VISIBLE);
        main.source_destination_chooser_marker_img.performClick();
        main.mapController.moveCamera(destination, 15);
        waitFor(() -> texts(main.carTypesLayout).contains(place));
        main.source_destination_chooser_marker_img.performClick();
        waitFor(() -> main.request_travel_popup.getVisibility() == View.VISIBLE && main.cost > 0);
    }

    /** Taps request and waits until a driver is shown in the trip popup; returns the trip id. */
    public String request(MainActivity main) {
        main.request_travel_popup_request_btn.performClick();
        waitFor(() -> main.bottomSheetLayout != null && main.session.getTravelId() != null);
        trip = main.session.getTravelId();
        return trip;
    }

    /** Opens the map screen and requests a ride to Valiasr Square; returns the screen with a driver on the way. */
    public MainActivity onTrip(String phone) throws Exception {
        MainActivity main = open(phone);
        pickRoute(main, VALIASR, "Valiasr Square");
        request(main);
        return main;
    }

    /** The fare the backend quotes for the route the screen holds, with extra calculateCost fields (name, value...). */
    public static int quote(MainActivity main, String... extra) throws IOException {
        String[] form = {"customer_id", main.session.getId(), "token", main.session.getToken(),
                "service_type", main.serviceType.getServiceTitle(),
                "source_lat", main.requestParams.get("source_lat"), "source_lan", main.requestParams.get("source_lan"),
                "destination_lat", main.requestParams.get("destination_lat"), "destination_lan", main.requestParams.get("destination_lan")};
        String[] all = Arrays.copyOf(form, form.length + extra.length);
        System.arraycopy(extra, 0, all, form.length, extra.length);
        return post("calculateCost", all).getAsJsonObject("result").get("travel_cost").getAsInt();
    }

    /** An amount as the screen groups it: 12600 -> "12,600". */
    public static String money(int amount) {
        return String.format(Locale.US, "%,d", amount);
    }

    /** Waits until the screen has started an activity of the class (by startActivity or for a result); returns its intent. */
    public static Intent started(Activity activity, Class<?> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The stand-in backend's driver of the trip. */
    public static JsonObject driver(String trip) {
        String id = backend.trip(trip).get("driver_id").getAsString();
        for (JsonElement d : backend.data.getAsJsonArray("drivers")) {
            if (d.getAsJsonObject().get("_id").getAsString().equals(id)) {
                return d.getAsJsonObject();
            }
        }
        return null;
    }

    /** Another passenger (phone) takes the service's driver nearest the start point on a confirmed trip; returns that trip. */
    public static String busyDriver(String phone, String service) throws Exception {
        post("register", "phone_number", phone, "name", "Reza", "caller_number", "", "email", "");
        JsonObject other = post("checkVerificationCode", "phone_number", phone, "verification_code", backend.smsCode(phone))
                .getAsJsonObject("result").getAsJsonObject("customer_data");
        String id = other.get("_id").getAsString(), token = other.get("token").getAsString();
        String taken = post("saveTravel", "customer_id", id, "token", token, "service_type", service, "source_lat", "35.6892",
                "source_lan", "51.389", "destination_lat", "35.7126", "destination_lan", "51.4075")
                .getAsJsonObject("result").get("travel_id").getAsString();
        IO.Options fresh = new IO.Options();
        fresh.forceNew = true;
        Socket socket = IO.socket(backend.url(), fresh);
        socket.connect();
        socket.emit("customer_confirm_travel", new JSONObject().put("customer_id", id).put("token", token).put("travel_id", taken));
        waitFor(() -> backend.trip(taken).get("state").getAsString().equals("taxi_confirmed"));
        socket.close();
        return taken;
    }

    /**
     * Taps the screen at the view's centre, as a finger would: a down and an up through the
     * activity's window, so whatever is drawn on top at that place takes the touch.
     */
    public static void tap(Activity activity, View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts shown in the trip popup. */
    public static List<String> popup(MainActivity main) {
        return texts(main.bottomSheetLayout);
    }
}
