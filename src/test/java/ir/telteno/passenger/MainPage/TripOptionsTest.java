/*
 * Opens TravelOptionsDialog from a confirmed trip's popup. Each option change is priced by
 * comparing the dialog's cost with a calculateCost quote sent with the same extra fields, and
 * confirming sends the options to the backend. The tests cover a two-way change; a stop time,
 * second destination and discount code together; a failed attempt to remove the stop time, which
 * keeps it; and a paid trip, which refuses changes. fiveMinuteStop is shared by two tests and
 * leaves a five-minute stop selected and priced.
 */
package ir.telteno.passenger.MainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import ir.telteno.passenger.R;
import ir.telteno.passenger.favorites.FavoriteActivity.FavoriteLocationViewerActivity;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** TravelOptionsDialog during a trip: calculateCost, checkDiscountCode and update_travel_options. */
public class TripOptionsTest extends RideSteps {

    /** Taps the popup's options button and returns the options dialog. */
    private static TravelOptionsDialog options(MainActivity main) {
        // The screen keeps the options dialog in its dialog field; on a paid trip that field stays
        // null.
        main.bottomSheetLayout.findViewById(R.id.bottom_travel_popup_more_btn).performClick();
        assertTrue(main.dialog.isShowing());
        return main.dialog;
    }

    private static String cost(TravelOptionsDialog dialog) {
        return dialog.costTxt.getText().toString();
    }

    /** Picks the first stop time (5 minutes) in the dialog and waits for its price; returns that price. */
    private static int fiveMinuteStop(MainActivity main, TravelOptionsDialog dialog) throws Exception {
        dialog.findViewById(R.id.options_dialog_stop_time_btn).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.stop_time_number_picker)).setValue(0);
        picker.findViewById(R.id.stop_time_choose_btn).performClick();
        // Picker index 0 is the five-minute stop, so the expected price is quoted with
        // stop_time_value 5.
        int waiting = quote(main, "stop_time_value", "5");
        waitFor(() -> cost(dialog).equals(money(waiting)));
        return waiting;
    }

    @Test
    public void twoWayChangeIsPricedAndSentToTheServer() throws Exception {
        MainActivity main = onTrip("09128120601");
        TravelOptionsDialog dialog = options(main);
        // Before any change, the dialog shows the saved trip cost with grouping.
        assertEquals(money(backend.trip(trip).get("cost").getAsInt()), cost(dialog));

        dialog.findViewById(R.id.options_dialog_is_two_way_btn).performClick();
        // After a change, the first confirm only reprices and leaves the dialog open; only the
        // confirm at the next step sends the options.
        dialog.confirmBtn.performClick();
        assertTrue(dialog.isShowing());
        int twoWay = quote(main, "is_two_way", "true");
        waitFor(() -> cost(dialog).equals(money(twoWay)));

        dialog.confirmBtn.performClick();
        // The trip popup shows the new cost as a bare number, not grouped.
        waitFor(() -> popup(main).contains(String.valueOf(twoWay)));
        JsonObject saved = backend.trip(trip);
        assertTrue(saved.get("is_two_way").getAsBoolean());
        assertEquals(twoWay, saved.get("cost").getAsInt());
    }

    @Test
    public void stopTimeSecondDestinationAndDiscountGoTogether() throws Exception {
        MainActivity main = onTrip("09128120602");
        TravelOptionsDialog dialog = options(main);

        int waiting = fiveMinuteStop(main, dialog);

        dialog.findViewById(R.id.options_dialog_second_destination_chooser_btn).performClick();
        // The picker is started for a result with type 1. The test builds that activity from the
        // same intent and passes its result back through receiveResult, which stands for the
        // return from the picker.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, pick.intent.getIntExtra("type", 0));
        FavoriteLocationViewerActivity viewer = Robolectric.buildActivity(FavoriteLocationViewerActivity.class, pick.intent).setup().get();
        waitFor(() -> texts(viewer.getWindow().getDecorView()).contains("Tehran Centre"));
        viewer.findViewById(R.id.source_destination_chooser_marker_img).performClick();
        Intent second = shadowOf(viewer).getResultIntent();
        shadowOf(main).receiveResult(pick.intent, shadowOf(viewer).getResultCode(), second);
        // The quote combines the stop time and the second destination's coordinates, so the
        // expected price reflects both; a missing coordinate extra becomes 0.
        int full = quote(main, "stop_time_value", "5", "second_destination_lat", "" + second.getDoubleExtra("second_destination_lat", 0),
                "second_destination_lan", "" + second.getDoubleExtra("second_destination_lan", 0));
        waitFor(() -> cost(dialog).equals(money(full)));

        dialog.findViewById(R.id.options_dialog_discount_btn).performClick();
        ((TextView) dialog.findViewById(R.id.discount_code_edittext)).setText("HALF");
        dialog.findViewById(R.id.options_dialog_send_discount_code_btn).performClick();
        // HALF is expected to take half the fare, capped at 5000: a fare of 12600 gives 5000 off
        // and shows 7,600, while 8000 gives 4000 off and shows 4,000.
        int discount = Math.min(5000, full / 2);
        waitFor(() -> dialog.discountTxt.getText().toString().equals(money(full - discount)));

        dialog.confirmBtn.performClick();
        waitFor(() -> popup(main).contains(String.valueOf(full - discount)));
        JsonObject saved = backend.trip(trip);
        assertEquals(5, saved.get("stop_time_value").getAsInt());
        assertEquals("Tehran Centre", saved.get("second_destination_place").getAsString());
        assertEquals("HALF", saved.get("discount_code").getAsString());
        assertEquals(discount, saved.get("discount_amount").getAsInt());
    }

    @Test
    public void aStopTimeThatFailsToComeOffStaysOnAndIsSent() throws Exception {
        MainActivity main = onTrip("09128120604");
        TravelOptionsDialog dialog = options(main);
        int waiting = fiveMinuteStop(main, dialog);

        String token = main.session.getToken();
        // With the token broken, tapping the stop-time button again fails to remove the stop; the
        // token is restored so the later confirm succeeds.
        main.session.setToken("expired");
        dialog.findViewById(R.id.options_dialog_stop_time_btn).performClick();
        waitFor(() -> "خطایی رخ داده است. لطفا مجددا تلاش نمایید".equals(toast()));
        main.session.setToken(token);
        // The label still shows the first stop-time choice, so the failed removal left the stop
        // on.
        assertEquals(main.stopTimeLabels[0], ((TextView) dialog.findViewById(R.id.options_dialog_stop_time_btn_txt)).getText().toString());

        dialog.confirmBtn.performClick();
        waitFor(() -> popup(main).contains(String.valueOf(waiting)));
        assertEquals(5, backend.trip(trip).get("stop_time_value").getAsInt());
    }

    @Test
    public void aPaidTripRefusesOptionChanges() throws Exception {
        MainActivity main = onTrip("09128120603");
        // The trip is started and the title checked before payment, so payment arrives on a trip
        // in progress.
        backend.start(trip);
        waitFor(() -> PickOnMapTest.title(main).equals("سفر خوش"));
        backend.paid(trip);
        // Advancing the main looper clock five seconds lets delayed work on the screen pick up the
        // payment before isPaid is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> main.isPaid);
        main.bottomSheetLayout.findViewById(R.id.bottom_travel_popup_more_btn).performClick();
        assertEquals("پرداخت انجام شده است، امکان تغییر گزینه ها نیست", toast());
        // The refusal toast appears instead of the dialog, so no options dialog is ever created.
        assertEquals(null, main.dialog);
    }
}
