/*
 * Drives a ride request, where saveTravel is followed by customer_confirm_travel over the socket.
 * The tests cover several paths: a tap with the socket down is refused, a request is confirmed
 * with a driver, a search finds no driver and a retry succeeds, and cancelling works both from the
 * not-found screen and on a confirmed trip. notFound makes another passenger take the only lady
 * driver, so the search fails. It keeps that trip in ladyDriverTrip so the retry test can free the
 * driver again.
 */
package ir.telteno.passenger.MainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import io.socket.client.Socket;
import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.utils.socket.ResponseCallback;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** saveTravel, then customer_confirm_travel; the searching screen, not found, retry and cancel. */
public class RequestRideTest extends RideSteps {

    /** The lady driver taken by another passenger on a confirmed trip. */
    private String ladyDriverTrip;

    /** Requests a lady taxi once the only lady driver has been taken; waits for the not-found screen. */
    private MainActivity notFound(String phone, String otherPhone) throws Exception {
        MainActivity main = open(phone);
        main.carTypesLayout.findViewById(R.id.car_types_bottomsheet_lady_btn).performClick();
        pickRoute(main, VALIASR, "Valiasr Square");
        // Occupying the lady driver before the request tap leaves that search with no free lady
        // driver.
        ladyDriverTrip = busyDriver(otherPhone, "lady");
        main.request_travel_popup_request_btn.performClick();
        // The retry button exists only after the searching layout is added, so null is checked
        // before its visibility.
        waitFor(() -> main.findViewById(R.id.taxi_find_lay_try_btn_lay) != null
                && main.findViewById(R.id.taxi_find_lay_try_btn_lay).getVisibility() == View.VISIBLE);
        // The trip id is read from the session here, because request would wait for a driver that
        // never comes.
        trip = main.session.getTravelId();
        return main;
    }

    @Test
    public void requestSavesTheTripAndShowsTheDriver() throws Exception {
        MainActivity main = open("09128120301");
        pickRoute(main, VALIASR, "Valiasr Square");
        int fare = quote(main);
        main.request_travel_popup_cash_pay_type_btn.performClick();

        Socket socket = teltenoApplication.getInstance().getSocket();
        // The wait on the app's flag makes sure the tap sees the connection as lost; the button
        // stays enabled so the request can be tried again.
        socket.disconnect();
        waitFor(() -> !teltenoApplication.connected);
        main.request_travel_popup_request_btn.performClick();
        assertEquals("خطا در برقراری اتصال.لطفا مجددا تلاش نمایید", toast());
        assertTrue(main.request_travel_popup_request_btn.isEnabled());
        socket.connect();
        waitFor(() -> teltenoApplication.connected);

        request(main);
        JsonObject saved = backend.trip(trip);
        assertEquals("taxi_confirmed", saved.get("state").getAsString());
        assertEquals("cash", saved.get("payment_type").getAsString());
        assertEquals("Tehran Centre", saved.get("source_place").getAsString());
        assertEquals("Valiasr Square", saved.get("destination_place").getAsString());
        // The saved cost must equal a fresh calculateCost quote for the same route.
        assertEquals(fare, saved.get("cost").getAsInt());
        waitFor(() -> popup(main).contains(driver(trip).get("driver_name").getAsString()));
        assertTrue(popup(main).contains("نقدی"));
        assertEquals(View.GONE, main.request_travel_popup.getVisibility());
    }

    @Test
    public void notFoundOffersRetryWhichSearchesAgain() throws Exception {
        MainActivity main = notFound("09128120302", "09128120312");
        assertTrue(texts(main.taxiFindLayout).containsAll(Arrays.asList("در حال پیدا کردن تاکسی", "متاسفانه تاکسی پیدا نشد!")));
        assertEquals("taxi_not_found", backend.trip(trip).get("state").getAsString());

        Socket socket = teltenoApplication.getInstance().getSocket();
        socket.disconnect();
        waitFor(() -> !teltenoApplication.connected);
        // With the socket down, the retry shows a loading dialog that closes only when
        // ResponseCallback.TIMEOUT_MS passes on the main looper clock, followed by the error
        // toast.
        main.findViewById(R.id.taxi_find_lay_try_btn_lay).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ResponseCallback.TIMEOUT_MS));
        assertFalse(loading.isShowing());
        assertEquals("خطایی رخ داده است", toast());
        socket.connect();
        waitFor(() -> teltenoApplication.connected);

        // Cancelling the other passenger's trip frees the lady driver, so the next retry is
        // confirmed and shows that driver.
        backend.cancel(ladyDriverTrip);
        main.findViewById(R.id.taxi_find_lay_try_btn_lay).performClick();
        waitFor(() -> main.bottomSheetLayout != null && popup(main).contains("Maryam Ahmadi"));
        assertEquals("taxi_confirmed", backend.trip(trip).get("state").getAsString());
        // A null taxiFindLayout shows the searching layout was removed once a driver was found.
        assertEquals(null, main.taxiFindLayout);
    }

    @Test
    public void cancelLeavesTheNotFoundScreenOrCancelsAConfirmedTrip() throws Exception {
        MainActivity main = notFound("09128120303", "09128120313");
        // Cancelling from the not-found screen returns to the start title and clears the session's
        // trip id.
        main.findViewById(R.id.taxi_find_lay_cancel_btn_lay).performClick();
        waitFor(() -> main.taxiFindLayout == null);
        assertEquals("کجا هستی؟", main.ab_center_txt.getText().toString());
        assertEquals(null, main.session.getTravelId());

        pickRoute(main, VALIASR, "Valiasr Square");
        request(main);
        // Window y coordinates show whether the title ends above the popup; a title at y 0 that is
        // 56 high needs the popup top at 56 or lower.
        int[] title = new int[2], popup = new int[2];
        main.ab_center_txt.getLocationInWindow(title);
        main.bottomSheetLayout.getLocationInWindow(popup);
        assertTrue(title[1] + main.ab_center_txt.getHeight() <= popup[1]);
        // The tap goes through the window, so the cancel button must not be covered; the layout
        // check above guards this.
        tap(main, main.ab_cancel_btn);
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(texts(question.getWindow().getDecorView()).contains("سفر کنسل شود؟"));
        question.findViewById(R.id.qtd_ok).performClick();
        waitFor(() -> main.bottomSheetLayout == null && main.session.getTravelId() == null);
        assertEquals("customer_canceled", backend.trip(trip).get("state").getAsString());
        assertEquals("کجا هستی؟", main.ab_center_txt.getText().toString());
    }
}
