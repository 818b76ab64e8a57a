/*
 * Exercises FavoriteLocationViewerActivity, the map screen that saves the point under its centre
 * marker as a favourite. The list in the drawer activity starts it for result with request code 1.
 * The viewer shows the resolved address of the map centre, and tapping the marker saves it on the
 * backend and finishes with RESULT_OK, the place id and the coordinates. Other tests cover picking
 * a place through search, refusing to save while the address is pending or out of range, the
 * my-location button with and without location, and no further location tries after the screen is
 * destroyed.
 */
package ir.telteno.passenger.favorites.FavoriteActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import ir.telteno.passenger.Drawer.DrawerActivity;
import ir.telteno.passenger.Drawer.DrawerListTestBase;
import ir.telteno.passenger.R;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

public class AddFavoriteTest extends DrawerListTestBase {

    /**
     * Reads the address popup text, which the tests poll until the resolved name appears.
     */
    static String address(Activity v) {
        return ((TextView) v.findViewById(R.id.favorite_address_popup_txt)).getText().toString();
    }

    static FavoriteLocationViewerActivity viewer() {
        // setup() runs create through resume, so the screen starts loading its address.
        return Robolectric.buildActivity(FavoriteLocationViewerActivity.class).setup().get();
    }

    @Test
    public void mapCentreIsAddedAndListed() throws Exception {
        signInAs("09128130011");
        DrawerActivity a = open("favorite_list", new Intent().putExtra("from_search", false));
        waitFor(() -> a.findViewById(R.id.favorite_list_empty_lay).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.favorite_list_add_btn).performClick();
        // The add button must start the viewer for result with request code 1; receiveResult later
        // hands this same intent back.
        ShadowActivity.IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, add.requestCode);
        assertEquals(FavoriteLocationViewerActivity.class.getName(), add.intent.getComponent().getClassName());

        FavoriteLocationViewerActivity v = Robolectric.buildActivity(FavoriteLocationViewerActivity.class, add.intent).setup().get();
        assertEquals("انتخاب آدرس منتخب", ((TextView) v.findViewById(R.id.ab_title)).getText().toString());
        // The marker is tapped only after the centre's address has resolved, because an earlier
        // tap is refused, as pendingOrOutOfRangeAddressIsNotSaved shows.
        waitFor(() -> address(v).equals("Tehran Centre"));
        v.findViewById(R.id.source_destination_chooser_marker_img).performClick();
        waitFor(v::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
        Intent added = shadowOf(v).getResultIntent();
        assertEquals("pl1", added.getStringExtra("_id"));
        assertEquals(35.6892, added.getDoubleExtra("location_lat", 0), 1e-9);
        // The favourite is already saved on the backend before the list receives the result.
        assertTrue(call("getFavorites").toString().contains("Tehran Centre"));

        // The viewer's result is delivered to the list by hand, with the request intent it was
        // started from.
        shadowOf(a).receiveResult(add.intent, Activity.RESULT_OK, added);
        RecyclerView list = a.findViewById(R.id.favorite_list_recycler);
        waitFor(() -> list.getChildCount() == 1);
        // Each row shows the place name followed by its remove label.
        assertEquals("[Tehran Centre, حذف]", texts(list).toString());
        assertEquals(View.GONE, a.findViewById(R.id.favorite_list_empty_lay).getVisibility());
    }

    @Test
    public void searchPicksAPlaceToAdd() throws Exception {
        signInAs("09128130012");
        FavoriteLocationViewerActivity v = viewer();
        waitFor(() -> address(v).equals("Tehran Centre"));
        v.findViewById(R.id.favorite_search_btn).performClick();
        // While the search overlay is open the search button stays disabled, so a second tap
        // cannot open another overlay.
        assertFalse(v.findViewById(R.id.favorite_search_btn).isEnabled());
        // Back first closes the search overlay, whose view leaves the hierarchy, instead of
        // finishing the activity.
        v.onBackPressed();
        assertNull(v.findViewById(R.id.search_autocomplete));
        assertFalse(v.isFinishing());

        v.findViewById(R.id.favorite_search_btn).performClick();
        ((EditText) v.findViewById(R.id.search_autocomplete)).setText("vanak");
        ListView results = v.findViewById(R.id.search_autocomplete_listview);
        waitFor(() -> results.getChildCount() == 1);
        assertEquals("[Vanak Square]", texts(results).toString());
        // Choosing a result closes the overlay, enables the button again and moves the map, and
        // the address follows.
        results.getChildAt(0).performClick();
        assertNull(v.findViewById(R.id.search_autocomplete));
        assertTrue(v.findViewById(R.id.favorite_search_btn).isEnabled());
        waitFor(() -> address(v).equals("Vanak Square"));
        v.findViewById(R.id.source_destination_chooser_marker_img).performClick();
        waitFor(v::isFinishing);
        assertEquals("pl5", shadowOf(v).getResultIntent().getStringExtra("_id"));
        // location_lan carries the longitude.
        assertEquals(51.41, shadowOf(v).getResultIntent().getDoubleExtra("location_lan", 0), 1e-9);
        assertTrue(call("getFavorites").toString().contains("Vanak Square"));
    }

    @Test
    public void pendingOrOutOfRangeAddressIsNotSaved() throws Exception {
        signInAs("09128130013");
        // Only create() runs, so no address has been resolved when the marker is tapped.
        FavoriteLocationViewerActivity v = Robolectric.buildActivity(FavoriteLocationViewerActivity.class).create().get();
        v.findViewById(R.id.source_destination_chooser_marker_img).performClick();
        assertEquals("لطفا تا دریافت آدرس منتظر بمانید", toast());

        FavoriteLocationViewerActivity far = viewer();
        waitFor(() -> far.mapHelper != null);
        // The camera moves to a point outside the service area, and the address text then reports
        // that instead of a place name.
        far.mapHelper.moveCamera(new LatLng(36.5, 52.5), 12);
        waitFor(() -> address(far).equals("خارج از محدوده سرویس دهی"));
        far.findViewById(R.id.source_destination_chooser_marker_img).performClick();
        assertEquals("مکان خارج از محدوده را نمی توان انتخاب نمود", toast());
        assertFalse(far.isFinishing());
        // Neither refused tap saved anything, so the user's favourites on the server are still an
        // empty array.
        assertEquals("[]", call("getFavorites").getAsJsonObject("result").get("result").toString());
    }

    @Test
    public void myLocationMovesTheMapOrAsksToTurnOnGps() throws Exception {
        signInAs("09128130014");
        FavoriteLocationViewerActivity v = viewer();
        waitFor(() -> address(v).equals("Tehran Centre"));
        // The device is placed at the coordinates of the second place, so the map moving there
        // shows up as that address.
        LocationManager lm = locateAt(35.7575, 51.41);
        v.findViewById(R.id.favorite_address_popup_my_location_btn).performClick();
        waitFor(() -> address(v).equals("Vanak Square"));

        // With location turned off, the button asks through a dialog; confirming closes it and
        // opens the system location settings.
        shadowOf(lm).setLocationEnabled(false);
        v.findViewById(R.id.favorite_address_popup_my_location_btn).performClick();
        Dialog gps = ShadowDialog.getLatestDialog();
        assertEquals("سیستم مکان یاب", ((TextView) gps.findViewById(R.id.qtd_title)).getText().toString());
        gps.findViewById(R.id.qtd_ok).performClick();
        assertFalse(gps.isShowing());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(v).getNextStartedActivity().getAction());
    }

    @Test
    public void aClosedMapTriesForNoMoreFixes() throws Exception {
        signInAs("09128130015");
        ActivityController<FavoriteLocationViewerActivity> screen = Robolectric.buildActivity(FavoriteLocationViewerActivity.class).setup();
        waitFor(() -> address(screen.get()).equals("Tehran Centre"));
        // Counts the locationInterval log lines written so far, each taken as one location try.
        int tries = ShadowLog.getLogsForTag("locationInterval").size();
        assertTrue(tries > 0);
        screen.pause().stop().destroy();
        // Six seconds of looper time after destroy would run any tries still scheduled, and the
        // count must not grow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(tries, ShadowLog.getLogsForTag("locationInterval").size());
    }
}
