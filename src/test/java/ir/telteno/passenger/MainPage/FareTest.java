/*
 * Drives the fare popup reached after pickRoute. Each option (two-way, stop time, second
 * destination, discount code) is toggled on the screen, and the printed fare is compared with
 * quote(...) given the same option as name/value strings, formatted by money(...). Removing an
 * option must bring back the plain fare. The offline case shows that a second destination refused
 * without a connection leaves the popup unchanged and can be chosen again.
 */
package ir.telteno.passenger.MainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.NumberPicker;

import ir.telteno.passenger.R;
import ir.telteno.passenger.favorites.FavoriteActivity.FavoriteLocationViewerActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The fare popup before a request: calculateCost with its options, and checkDiscountCode. */
public class FareTest extends RideSteps {

    /**
     * Reads the fare exactly as the popup prints it, so every comparison goes through money()
     * formatting rather than raw numbers.
     */
    private static String fare(MainActivity main) {
        return main.request_travel_popup_cost_txt.getText().toString();
    }

    @Test
    public void fareFollowsTwoWayAndDiscountCode() throws Exception {
        MainActivity main = open("09128120101");
        pickRoute(main, VALIASR, "Valiasr Square");
        // With no options, the popup shows the base quote for the route.
        assertEquals(money(quote(main)), fare(main));
        assertEquals("Tehran Centre", main.request_travel_popup_source_address.getText().toString());
        assertEquals("Valiasr Square", main.request_travel_popup_destination_address.getText().toString());

        main.request_travel_popup_is_two_way_btn.performClick();
        // The fare is polled because the popup recalculates after the tap rather than at once.
        int twoWay = quote(main, "is_two_way", "true");
        waitFor(() -> fare(main).equals(money(twoWay)));

        main.request_travel_popup_discount_btn.performClick();
        main.discount_code_edittext.setText("OFF20");
        main.request_travel_popup_send_discount_code_btn.performClick();
        // OFF20 is expected to take a fifth off: the discounted text must equal four fifths of the
        // two-way fare in int arithmetic. For example, 50001 becomes 200004 / 5 = 40000, with the
        // remainder dropped.
        waitFor(() -> main.request_travel_popup_discounted_txt.getText().toString().equals(money(twoWay * 4 / 5)));
        // The undiscounted fare stays visible but is struck through.
        assertTrue((main.request_travel_popup_cost_txt.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }

    @Test
    public void stopTimeAndSecondDestinationAddToTheFareAndATapRemovesThem() throws Exception {
        MainActivity main = open("09128120102");
        pickRoute(main, VALIASR, "Valiasr Square");
        String plain = fare(main);

        main.request_travel_popup_stop_time_btn.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.stop_time_number_picker)).setValue(2);
        picker.findViewById(R.id.stop_time_choose_btn).performClick();
        int waiting = quote(main, "stop_time_value", "15");
        waitFor(() -> fare(main).equals(money(waiting)));
        assertEquals("۱۰ تا ۱۵ دقیقه", main.request_travel_popup_stop_time_btn_txt.getText().toString());
        // Tapping the stop-time button again clears the stop time, restoring both the plain fare
        // and the default label.
        main.request_travel_popup_stop_time_btn.performClick();
        waitFor(() -> fare(main).equals(plain));
        assertEquals("توقف در مسیر", main.request_travel_popup_stop_time_btn_txt.getText().toString());

        main.request_travel_popup_second_destination_chooser_btn.performClick();
        // The second destination is picked in FavoriteLocationViewerActivity, started for a result
        // with type 1 and request code 5.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FavoriteLocationViewerActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(1, pick.intent.getIntExtra("type", 0));
        assertEquals(5, pick.requestCode);
        // Robolectric does not run the started activity, so the test builds it from the same
        // intent, taps its pin and hands its result back to main by hand.
        FavoriteLocationViewerActivity viewer = Robolectric.buildActivity(FavoriteLocationViewerActivity.class, pick.intent).setup().get();
        waitFor(() -> texts(viewer.getWindow().getDecorView()).contains("Tehran Centre"));
        viewer.findViewById(R.id.source_destination_chooser_marker_img).performClick();
        // The viewer answers with result code 5, the same value as the request code.
        assertEquals(5, shadowOf(viewer).getResultCode());
        Intent second = shadowOf(viewer).getResultIntent();
        shadowOf(main).receiveResult(pick.intent, 5, second);
        // The expected quote uses the coordinates the viewer returned, turned into strings by
        // concatenation.
        int twoStops = quote(main, "second_destination_lat", "" + second.getDoubleExtra("second_destination_lat", 0),
                "second_destination_lan", "" + second.getDoubleExtra("second_destination_lan", 0));
        waitFor(() -> fare(main).equals(money(twoStops)));
        assertEquals("Tehran Centre", main.request_travel_popup_second_destination_address.getText().toString());

        main.request_travel_popup_second_destination_remove_btn.performClick();
        waitFor(() -> fare(main).equals(plain));
        // Removing the second destination hides its address row as well as dropping it from the
        // fare.
        assertEquals(View.GONE, main.request_travel_popup_second_destination_address.getVisibility());
    }

    @Test
    public void aSecondDestinationLostOfflineCanBePickedAgain() throws Exception {
        MainActivity main = open("09128120104");
        pickRoute(main, VALIASR, "Valiasr Square");
        main.request_travel_popup_second_destination_chooser_btn.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        FavoriteLocationViewerActivity viewer = Robolectric.buildActivity(FavoriteLocationViewerActivity.class, pick.intent).setup().get();
        waitFor(() -> texts(viewer.getWindow().getDecorView()).contains("Tehran Centre"));
        viewer.findViewById(R.id.source_destination_chooser_marker_img).performClick();
        Intent second = shadowOf(viewer).getResultIntent();

        // While offline, the result is refused with the no-connection toast and the row stays
        // hidden.
        offline(true);
        shadowOf(main).receiveResult(pick.intent, 5, second);
        assertEquals("اتصال به اینترنت برقرار نیست. لطفا مجددا تلاش نمایید", toast());
        assertEquals(View.GONE, main.request_travel_popup_second_destination_address.getVisibility());
        offline(false);

        // Reuses the same result intent with new coordinates. Double-to-string conversion turns
        // 35.70 and 51.40 into "35.7" and "51.4", which is how the quote is fed below.
        second.putExtra("second_destination_lat", 35.70).putExtra("second_destination_lan", 51.40);
        shadowOf(main).receiveResult(pick.intent, 5, second);
        int twoStops = quote(main, "second_destination_lat", "35.7", "second_destination_lan", "51.4");
        waitFor(() -> fare(main).equals(money(twoStops)));
        // The route marker sits on the accepted second destination.
        assertEquals(35.70, main.routeMarker.getPosition().latitude, 0);
    }

    @Test
    public void discountCodeMustBeFilledKnownAndWaitForTheFare() throws Exception {
        MainActivity main = open("09128120103");
        pickRoute(main, VALIASR, "Valiasr Square");
        main.request_travel_popup_discount_btn.performClick();

        // A whitespace-only code is refused at once, since the toast is read without waiting.
        main.discount_code_edittext.setText("  ");
        main.request_travel_popup_send_discount_code_btn.performClick();
        assertEquals("لطفا کد تخفیف را به درستی وارد کنید", toast());

        main.discount_code_edittext.setText("NOPE");
        main.request_travel_popup_send_discount_code_btn.performClick();
        // An unknown code shows the server's message and no discounted price.
        waitFor(() -> "This discount code is not valid.".equals(toast()));
        assertNotEquals(View.VISIBLE, main.request_travel_popup_discounted_txt.getVisibility());

        // Turning on two-way starts a fare recalculation. A code sent before it finishes gets the
        // still-calculating toast and is not applied, so the discounted text stays hidden even
        // after the new fare arrives.
        main.request_travel_popup_is_two_way_btn.performClick();
        main.discount_code_edittext.setText("HALF");
        main.request_travel_popup_send_discount_code_btn.performClick();
        assertEquals("در حال محاسبه هزینه", toast());
        int twoWay = quote(main, "is_two_way", "true");
        waitFor(() -> fare(main).equals(money(twoWay)));
        assertNotEquals(View.VISIBLE, main.request_travel_popup_discounted_txt.getVisibility());
    }
}
