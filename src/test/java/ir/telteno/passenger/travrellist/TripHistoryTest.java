/*
 * Tests the drawer's trip history list and its detail fragment against trips created through
 * backend calls. saveTrip stores a trip as the main screen would, and driveAndRate takes one
 * through driver confirmation, finishing and rating so it counts as successful. row and toEnd
 * scroll the ListView so that positions can be clicked or pulled from the end. The tests cover
 * detail fields and the discounted total, paging by ten with refresh, empty and refused loads, and
 * the receiver dialog of a delivery trip.
 */
package ir.telteno.passenger.travrellist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import com.google.gson.JsonObject;
import io.socket.client.IO;
import io.socket.client.Socket;
import ir.telteno.passenger.Drawer.DrawerActivity;
import ir.telteno.passenger.Drawer.DrawerListTestBase;
import ir.telteno.passenger.R;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.RefreshLayoutCustom.SmartRefreshLayout;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class TripHistoryTest extends DrawerListTestBase {

    /** A trip from Tehran Centre to Valiasr Square, as the main screen saves it; returns its id. */
    static String saveTrip(String service, String... form) throws Exception {
        // The fixed route takes the first ten slots as key/value pairs, and the caller's extra
        // pairs, such as a discount code or receiver fields, follow them.
        String[] all = new String[10 + form.length];
        String[] route = {"service_type", service, "source_lat", "35.6892", "source_lan", "51.389", "destination_lat", "35.7126", "destination_lan", "51.4075"};
        System.arraycopy(route, 0, all, 0, 10);
        System.arraycopy(form, 0, all, 10, form.length);
        // The saveTravel reply nests the new id under result.travel_id.
        return call("saveTravel", all).getAsJsonObject("result").get("travel_id").getAsString();
    }

    /** A driver takes the trip, drives it and is rated; the driver is left where it started. */
    static void driveAndRate(String travelId, int rate) throws Exception {
        Socket socket = IO.socket(backend.url());
        socket.connect();
        // Confirming over the socket starts the driver search; the customer id and token are taken
        // from auth.
        socket.emit("customer_confirm_travel", new JSONObject().put("customer_id", auth[1]).put("token", auth[3]).put("travel_id", travelId));
        // Waits until a driver is assigned, because driver_id is read next.
        waitFor(() -> "taxi_confirmed".equals(backend.trip(travelId).get("state").getAsString()));
        socket.close();
        String driverId = backend.trip(travelId).get("driver_id").getAsString();
        JsonObject driver = null;
        // Finds the driver's starting position in backend.data so it can be put back after the
        // trip.
        for (com.google.gson.JsonElement d : backend.data.getAsJsonArray("drivers")) {
            if (d.getAsJsonObject().get("_id").getAsString().equals(driverId)) driver = d.getAsJsonObject();
        }
        double lat = driver.get("lat").getAsDouble(), lan = driver.get("lan").getAsDouble();
        // Finishing places the driver at the trip's destination, so the driver is moved back to
        // where it began.
        backend.finish(travelId);
        backend.moveDriver(driverId, lat, lan);
        // Rating comes after finish because a comment is accepted only for a finished trip, and
        // only with a rate from 1 to 5.
        call("sendComment", "travel_id", travelId, "rate", String.valueOf(rate), "rate_text", "");
    }

    static ListView list(DrawerActivity a) {
        return a.findViewById(R.id.tl_listView);
    }

    /** The row at position, scrolled into view. */
    static View row(ListView list, int position) {
        list.setSelection(position);
        // The wait ends once the target is the first visible row or lies at or before the last
        // visible one.
        waitFor(() -> list.getFirstVisiblePosition() == position || list.getLastVisiblePosition() >= position);
        // getChildAt takes an index among the visible children, which is why position is offset by
        // the first visible position; for example, position 12 with row 9 first is child 3.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Scrolls the list to its very end. */
    static void toEnd(ListView list) {
        row(list, list.getCount() - 1);
        // After the last row is brought in, scrolling by its height shows it fully; the wait then
        // checks that no further downward scroll is possible.
        list.scrollListBy(list.getChildAt(list.getChildCount() - 1).getHeight());
        waitFor(() -> !list.canScrollVertically(1));
    }

    static Fragment details(DrawerActivity a) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("travel_info");
        // The detail page counts as shown only when its fragment is found by tag and already has a
        // view; otherwise this returns null, which the tests wait on.
        return f != null && f.getView() != null ? f : null;
    }

    @Test
    public void listsTripsAndShowsOneInDetail() throws Exception {
        signInAs("09128130021");
        // The trip that will be finished uses a discount code, so the detail's discount and total
        // lines can be checked.
        String done = saveTrip("normal", "discount_code", "OFF20");
        driveAndRate(done, 5);
        // A second, unconfirmed trip gives two rows of which only one is successful.
        saveTrip("normal");
        JsonObject trip = backend.trip(done);

        DrawerActivity a = open("travel_list_item", null);
        waitFor(() -> list(a).getCount() == 2);
        assertEquals("لیست سفرها", ((TextView) a.findViewById(R.id.ab_title)).getText().toString());
        assertEquals("تا الان 1 سفر موفق داشتی", ((TextView) a.findViewById(R.id.travels_list_details_success_travel_number_value)).getText().toString());
        // Row 1 is the older, finished trip, because the list shows the newest trip first.
        List<String> row = texts(row(list(a), 1));
        assertTrue(row.toString(), row.containsAll(java.util.Arrays.asList("Tehran Centre", "Valiasr Square", "ندارد", "سفر موفق")));

        row(list(a), 1).performClick();
        waitFor(() -> details(a) != null);
        View info = details(a).getView();
        List<String> shown = texts(info);
        assertEquals("اطلاعات سفر", ((TextView) a.findViewById(R.id.ab_title)).getText().toString());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Ali Rezaei", trip.get("travel_code").getAsString(),
                "5 از ۵", "سفر موفق", "انتخاب نشده", "پرداخت نشده", "رهاوا نرمال", "پرداخت نقدی با رهاوا", "بدون توقف", "یک طرفه")));
        // The total shown is cost minus discount, formatted with %,d in the default locale; for
        // example, 25000 minus 5000 reads 20,000 in an English locale.
        int cost = trip.get("cost").getAsInt(), discount = trip.get("discount_amount").getAsInt();
        // A positive discount shows that the code was applied, so the discount line carries a real
        // amount.
        assertTrue(discount > 0);
        assertEquals(String.format("%,d تومان", cost - discount), ((TextView) info.findViewById(R.id.travel_info_total_cost_txt)).getText().toString());
        assertEquals(String.format("%,d تومان تخفیف", discount), ((TextView) info.findViewById(R.id.travel_info_popup_discount_code_txt)).getText().toString());

        // Back from the detail returns to the list and its title, and the activity stays open.
        a.onBackPressed();
        waitFor(() -> details(a) == null);
        assertEquals("لیست سفرها", ((TextView) a.findViewById(R.id.ab_title)).getText().toString());
        assertFalse(a.isFinishing());
        row(list(a), 0).performClick();
        waitFor(() -> details(a) != null);
        // Row 0 is the newer trip that was never confirmed, so its detail shows the raw state
        // customer_confirmed.
        assertTrue(texts(details(a).getView()).contains("customer_confirmed"));
    }

    static String firstCode(ListView list) {
        // Gives the code of the top row, or null while the list is empty; the refresh check uses
        // it to see when a new trip has come first.
        return list.getCount() == 0 ? null : ((TravelListResponse.Travel) list.getItemAtPosition(0)).getTravelCode();
    }

    @Test
    public void loadsMorePagesAndRefreshes() throws Exception {
        signInAs("09128130023");
        // Eleven trips in pages of ten: the first load gives 10, and one pull at the end adds the
        // eleventh.
        for (int k = 0; k < 11; k++) saveTrip("normal");
        DrawerActivity a = open("travel_list_item", null);
        ListView list = list(a);
        waitFor(() -> list.getCount() == 10);
        SmartRefreshLayout refresh = a.findViewById(R.id.refresh_layout);
        toEnd(list);
        pull(refresh, -600);
        waitFor(() -> list.getCount() == 11);
        toEnd(list);
        pull(refresh, -600);
        // A second pull at the end finds nothing more, so the end-of-list toast is expected and
        // the count stays at 11.
        waitFor(() -> "به انتهای لیست رسیده ایم.".equals(toast()));
        assertEquals(11, list.getCount());

        // A twelfth trip is saved, then the list goes back to the top and is pulled down to
        // refresh. The refresh is expected to reload only the first page with the new trip first,
        // hence 10 rows.
        String code = backend.trip(saveTrip("normal")).get("travel_code").getAsString();
        row(list, 0);
        pull(refresh, 600);
        waitFor(() -> code.equals(firstCode(list)));
        assertEquals(10, list.getCount());
    }

    @Test
    public void emptyHistoryOfflineRetryAndRefusedRequest() throws Exception {
        signInAs("09128130024");
        offline(true);
        DrawerActivity a = open("travel_list_item", null);
        View network = retryOffline(a);
        waitFor(() -> a.findViewById(R.id.travels_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, network.getVisibility());
        // With no trips, the container of the trip count is hidden along with the retry view.
        assertEquals(View.GONE, a.findViewById(R.id.travels_list_details_count_travel_container_lay).getVisibility());
        assertEquals(0, list(a).getCount());

        // With a stale token a newly opened page's request is refused, and the network retry view
        // is expected to appear.
        new AppPreferences(RuntimeEnvironment.getApplication()).setToken("stale");
        DrawerActivity refused = open("travel_list_item", null);
        waitFor(() -> refused.findViewById(R.id.relative_network).getVisibility() == View.VISIBLE);
    }

    @Test
    public void deliveryTripOpensTheReceiverDialog() throws Exception {
        signInAs("09128130022");
        // The receiver fields come in after the route, and info is left empty, so the dialog's
        // info row is expected to be hidden.
        saveTrip("delivery", "full_name", "Neda Amini", "phone_number", "09350000000", "address", "Pasdaran 12", "info", "");
        DrawerActivity a = open("travel_list_item", null);
        waitFor(() -> list(a).getCount() == 1);
        row(list(a), 0).performClick();
        waitFor(() -> details(a) != null);
        View info = details(a).getView();
        // On a delivery trip the stop-time button is reused to open the receiver dialog, as the
        // click below shows.
        assertEquals("اطلاعات گیرنده", ((TextView) info.findViewById(R.id.travel_info_popup_stop_time_btn_txt)).getText().toString());
        assertEquals("رهاوا پیک", ((TextView) info.findViewById(R.id.travel_info_service_type_txt)).getText().toString());
        info.findViewById(R.id.travel_info_popup_stop_time_btn).performClick();
        Dialog receiver = ShadowDialog.getLatestDialog();
        assertTrue(receiver.isShowing());
        assertEquals("[نام : Neda Amini, شماره تلفن : 09350000000, آدرس :\u200c Pasdaran 12]",
                texts(receiver.findViewById(R.id.reciver_dialog_fullname).getRootView()).subList(1, 4).toString());
        assertEquals(View.GONE, receiver.findViewById(R.id.reciver_dialog_info).getVisibility());
        // The OK button is expected to dismiss the dialog.
        receiver.findViewById(R.id.rd_ok_btn).performClick();
        assertFalse(receiver.isShowing());
    }
}
