/*
 * Drives a ride to its end on the main screen, then works the rating screen the app opens. The
 * first test checks the shown net fare and driver name, sends four stars with text, and follows
 * the result back to a reset map. The second checks that sending without stars is refused and the
 * trip stays unrated. finishedTrip needs the main screen from open and uses the inherited trip, so
 * it runs after open.
 */
package ir.telteno.passenger.Comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import ir.telteno.passenger.MainPage.MainActivity;
import ir.telteno.passenger.MainPage.RideSteps;
import ir.telteno.passenger.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** CommentActivity after travel_finished: getCommentInfo, then stars and text to sendComment. */
public class RateDriverTest extends RideSteps {

    private static String text(CommentActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Rides a trip (with the discount code, if any) to its end and opens the rating screen the app starts. */
    private CommentActivity finishedTrip(MainActivity main, String code) {
        pickRoute(main, VALIASR, "Valiasr Square");
        // With a code, the discount popup sends it and the wait lasts until the discount line
        // holds the server's answer, so the fare is settled before the ride is requested.
        if (code != null) {
            main.findViewById(R.id.request_travel_popup_discount_btn).performClick();
            ((TextView) main.findViewById(R.id.discount_code_edittext)).setText(code);
            main.findViewById(R.id.request_travel_popup_send_discount_code_btn).performClick();
            waitFor(() -> ((TextView) main.findViewById(R.id.request_travel_popup_discount_txt)).getText().length() > 0);
        }
        request(main);
        backend.start(trip);
        backend.finish(trip);
        // started returns the Intent the main screen fired when the trip finished; building
        // CommentActivity from it gives the screen the same extras the app passes.
        Intent rate = started(main, CommentActivity.class);
        ActivityController<CommentActivity> screen = Robolectric.buildActivity(CommentActivity.class, rate).setup();
        screens.add(screen);
        return screen.get();
    }

    @Test
    public void starsAndTextAreSentAndTheMapStartsOver() throws Exception {
        MainActivity main = open("09128120701");
        CommentActivity rating = finishedTrip(main, "OFF20");
        JsonObject done = backend.trip(trip);
        // The shown fare is net of the discount: e.g. cost 30000 and discount_amount 6000 give
        // 24000, formatted by money and followed by the currency word.
        int paid = done.get("cost").getAsInt() - done.get("discount_amount").getAsInt();
        waitFor(() -> text(rating, R.id.comment_layout_cost_txt).equals(money(paid) + " تومان"));
        assertEquals(driver(trip).get("driver_name").getAsString(), text(rating, R.id.comment_layout_driver_name));

        ((RatingBar) rating.findViewById(R.id.comment_layout_ratingbar_btn)).setRating(4);
        assertEquals("مناسب بود", text(rating, R.id.comment_layout_ratingbar_txt));
        ((TextView) rating.findViewById(R.id.comment_layout_input)).setText("Good driver");
        rating.findViewById(R.id.comment_layout_send_comment_btn).performClick();
        waitFor(rating::isFinishing);
        // Result code 3 is what the main screen is handed back below, and it leads the map to
        // start over.
        assertEquals(3, shadowOf(rating).getResultCode());
        JsonObject rated = backend.trip(trip);
        assertEquals("finish_commented", rated.get("state").getAsString());
        assertEquals(4, rated.get("travel_rate").getAsInt());
        assertEquals("Good driver", rated.get("rate_text").getAsString());

        // Hands the rating screen's result back to the main screen as if it had returned; this
        // brings the success toast and clears the finished trip off the map.
        shadowOf(main).receiveResult(new Intent(main, CommentActivity.class), 3, shadowOf(rating).getResultIntent());
        assertEquals("نظر شما با موفقیت ارسال شد", toast());
        waitFor(() -> main.findViewById(R.id.bottom_travel_popup_pay_btn) == null && main.addressTarget == 0 && main.findViewById(R.id.source_destination_chooser_marker_img).isShown());
    }

    @Test
    public void noStarsIsRefusedAndBackStays() throws Exception {
        MainActivity main = open("09128120702");
        CommentActivity rating = finishedTrip(main, null);
        rating.findViewById(R.id.comment_layout_send_comment_btn).performClick();
        assertEquals("لطفا به سفر امتیاز بدهید", toast());
        // Back is held while the trip is unrated, and the backend state still being finished shows
        // that no comment was sent.
        rating.onBackPressed();
        assertFalse(rating.isFinishing());
        assertEquals("finished", backend.trip(trip).get("state").getAsString());
    }
}
