/*
 * Runs KcmService against the test backend's socket and checks which trip events become
 * notifications. Each test signs in, starts the service through Robolectric, saves a trip with
 * saveTravel and then makes the backend act on that trip. emit() acts as a barrier: it waits for a
 * second acknowledged round trip, so earlier server events have been handled before a notification
 * is read. title() reads the notification with id 0, so the checks rely on the service posting
 * under that id. Whether the main screen counts as open is set through teltenoApplication's
 * visibility and session calls.
 */
package ir.telteno.passenger.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import io.socket.client.Ack;
import io.socket.client.Socket;
import ir.telteno.passenger.AppTestBase;
import ir.telteno.passenger.MainPage.MainActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.storage.AppPreferences;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class KcmServiceTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Set by signIn in each test; saveTravel and emit read its _id and token, so they must run
     * after it.
     */
    private JsonObject customer;

    @Before
    public void serviceNotYetUp() {
        // Marks the app as not visible before each test, so events count as arriving away from the
        // main screen unless a test starts a session.
        teltenoApplication.setAppVisible(false);
    }

    /** A new trip of the signed-in passenger (no driver yet); stored as the current one. */
    private String saveTravel() throws Exception {
        // Posts to the saveTravel endpoint with the truck service type and fixed source and
        // destination coordinates, then returns result.travel_id.
        String id = post("saveTravel", "customer_id", customer.get("_id").getAsString(), "token", customer.get("token").getAsString(),
                "service_type", "truck", "source_lat", "35.6892", "source_lan", "51.389", "destination_lat", "35.7126", "destination_lan", "51.4075")
                .getAsJsonObject("result").get("travel_id").getAsString();
        // Stores the id as the current trip before any event for it is sent.
        new AppPreferences(app).setTravelId(id);
        return id;
    }

    /** Emits an event on the app's socket and waits for its ack: every event the backend sent before has reached the listeners. */
    private void emit(String event, String travelId) throws Exception {
        AtomicBoolean acked = new AtomicBoolean();
        teltenoApplication.getInstance().getSocket().emit(event, new JSONObject().put("customer_id", customer.get("_id").getAsString())
                .put("token", customer.get("token").getAsString()).put("travel_id", travelId), (Ack) args -> acked.set(true));
        waitFor(acked::get);
        AtomicBoolean after = new AtomicBoolean();
        // The empty customer_app_open is sent only after the first ack, and its ack comes back on
        // the same socket. Any messages the server pushed in between have therefore been delivered
        // first.
        teltenoApplication.getInstance().getSocket().emit("customer_app_open", new JSONObject(), (Ack) args -> after.set(true));
        waitFor(after::get);
    }

    private String title() {
        Notification n = shadowOf(nm).getNotification(0);
        // Returns null when nothing is posted under id 0; the tests use this to assert that an
        // event was suppressed.
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
    }

    private void startService(String phone) throws Exception {
        customer = signIn(phone);
        // Builds the service from a default intent, with no flags and start id 1.
        Robolectric.buildService(KcmService.class).create().startCommand(0, 1);
        // The empty travel id only syncs the socket after the service has started listening.
        emit("customer_app_open", "");
    }

    @Test
    public void tripEventsAwayFromTheMainScreenBecomeNotifications() throws Exception {
        customer = signIn("09128150001");
        String travelId = saveTravel();
        // Pausing MainActivity is expected to start KcmService. Robolectric only records the
        // start, so the test takes the recorded intent and runs the service with it.
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KcmService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(KcmService.class, started).create().startCommand(0, 1);
        emit("customer_app_open", travelId);

        backend.arrive(travelId);
        waitFor(() -> "خودرو شما رسید".equals(title()));
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The notification channel's sound must be the app's raw notification resource, compared
        // as an android.resource Uri.
        Uri sound = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.notification);
        assertEquals(sound, nm.getNotificationChannel(n.getChannelId()).getSound());
        backend.cancel(travelId);
        waitFor(() -> "سفر کنسل شد".equals(title()));
    }

    @Test
    public void repeatedCancelOfATripIsShownOnceButArrivalsEveryTime() throws Exception {
        startService("09128150002");
        // With delivery set to true, the titles and text switch to the other wording, as the
        // checks that follow show.
        new AppPreferences(app).setDelivery(true);
        String travelId = saveTravel();
        backend.cancel(travelId);
        waitFor(() -> "سفر کنسل شد".equals(title()));
        assertEquals("پیک شما، سفر را کنسل کرد", shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
        // Clearing the shadow lets the test see that a second cancel of the same trip posts
        // nothing, while each repeated arrival posts again.
        nm.cancelAll();
        backend.cancel(travelId);
        // There is nothing to wait for when a notification should stay absent, so emit is the
        // barrier before asserting null.
        emit("customer_app_open", travelId);
        assertNull(title());
        backend.arrive(travelId);
        waitFor(() -> "پیک شما رسید".equals(title()));
        nm.cancelAll();
        backend.arrive(travelId);
        waitFor(() -> "پیک شما رسید".equals(title()));
    }

    @Test
    public void driverFoundIsShownOnlyAwayFromTheMainScreen() throws Exception {
        startService("09128150003");
        // Within a session, the confirm must change the trip state on the backend but post
        // nothing. After endSession, a second trip's confirm is shown.
        teltenoApplication.startSession();
        String seen = saveTravel();
        emit("customer_confirm_travel", seen);
        // The backend state shows the confirm was processed, so the missing notification is due to
        // the session and not to timing.
        assertEquals("taxi_confirmed", backend.trip(seen).get("state").getAsString());
        assertNull(title());
        backend.cancel(seen);
        teltenoApplication.endSession();
        String away = saveTravel();
        emit("customer_confirm_travel", away);
        waitFor(() -> "تایید خودرو".equals(title()));
        backend.cancel(away);
        waitFor(() -> "سفر کنسل شد".equals(title()));
    }

    @Test
    public void inviteGiftAndSupportNoticeAreShown() throws Exception {
        startService("09128150004");
        // A new user registers with this passenger's invite code as caller_number, which is
        // expected to reach the service as a balance-increase notice.
        post("register", "phone_number", "09128150005", "name", "Nima", "caller_number", customer.get("invite_code").getAsString(), "email", "");
        waitFor(() -> "افزایش موجودی".equals(title()));
        assertEquals("موجودی شما 5000 تومان افزایش یافت", shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TEXT));

        Socket socket = teltenoApplication.getInstance().getSocket();
        // Calls the first support-notify listener directly with a JSON payload, so the
        // notification can be checked right away without waitFor.
        socket.listeners("support-notify").get(0).call(new JSONObject().put("notify_id", 7).put("title", "Notice").put("body", "Read").put("url", "https://example.com/n"));
        assertEquals("Notice", title());
        Intent open = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/n", open.getDataString());
        // The notify_id from the payload is kept in preferences.
        assertEquals(7, new AppPreferences(app).getNotifyId());
    }

    @Test
    public void aStoppedServiceShowsNoMoreTripNotificationsUntilTheMainScreenIsLeftAgain() throws Exception {
        customer = signIn("09128150006");
        ServiceController<KcmService> service = Robolectric.buildService(KcmService.class).create().startCommand(0, 1);
        String travelId = saveTravel();
        emit("customer_app_open", travelId);
        backend.arrive(travelId);
        waitFor(() -> "خودرو شما رسید".equals(title()));
        nm.cancelAll();
        // After destroy, a later arrival and a sync must post nothing. endSession then records a
        // new start of KcmService.
        service.destroy();
        backend.arrive(travelId);
        emit("customer_app_open", travelId);
        assertNull(title());
        teltenoApplication.endSession();
        assertEquals(KcmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
