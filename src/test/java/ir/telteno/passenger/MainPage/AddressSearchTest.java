/*
 * Exercises the map screen's address search. Typed text lists matching places, and picking one
 * moves the camera there and sets first the origin's place id, then the destination's. Blank text
 * empties the list, and back closes the search. The favourites button opens the favourite list in
 * DrawerActivity for a result, and that answer is taken as the destination. Each path ends with
 * the fare popup quoting the ride.
 */
package ir.telteno.passenger.MainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ir.telteno.passenger.Drawer.DrawerActivity;
import ir.telteno.passenger.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class AddressSearchTest extends MapScreenSteps {

    /**
     * The list is looked up afresh on each call because picking a result removes it from the
     * screen, after which this returns null.
     */
    static ListView results(MainActivity main) {
        return main.findViewById(R.id.search_autocomplete_listview);
    }

    @Test
    public void typedTextListsPlacesAndPickingOneMovesTheCameraToTheOriginThenTheDestination() throws Exception {
        MainActivity main = launch("09128110201").get();
        // Waiting for the first address lookup to land keeps the search from racing it.
        waitFor(() -> "Tehran Centre".equals(PickOnMapTest.address(main)));
        main.findViewById(R.id.map_search_btn).performClick();
        assertEquals("جستجوی مبدا", ((TextView) main.findViewById(R.id.search_layout_actionbar_txt)).getText().toString());
        ((TextView) main.findViewById(R.id.search_autocomplete)).setText("vali");
        waitFor(() -> results(main).getAdapter() != null && results(main).getAdapter().getCount() == 1);
        assertEquals("[Valiasr Square]", texts(results(main)).toString());
        // Clicking the row fires the list's item handler; after it the search layout is gone, so
        // findViewById returns null.
        results(main).getChildAt(0).performClick();
        assertNull(main.findViewById(R.id.search_autocomplete_listview));
        waitFor(() -> "Valiasr Square".equals(PickOnMapTest.address(main)));
        assertEquals(35.7126, main.mapController.getCameraTarget().latitude, 1e-6);
        assertEquals("pl4", main.originCity);

        // The marker is tapped only once loading ends; the tap fixes the origin, so the next
        // search is for the destination.
        waitFor(() -> main.loadingView.getVisibility() != View.VISIBLE);
        main.source_destination_chooser_marker_img.performClick();
        main.findViewById(R.id.map_search_btn).performClick();
        ((TextView) main.findViewById(R.id.search_autocomplete)).setText("azadi");
        waitFor(() -> results(main).getAdapter() != null && results(main).getAdapter().getCount() == 1);
        results(main).getChildAt(0).performClick();
        waitFor(() -> "Azadi Square".equals(PickOnMapTest.address(main)));
        assertEquals("pl3", main.destinationCity);
        confirmDestination(main, "Azadi Square");
    }

    /** The pin fixes the destination the address bar shows; the fare popup quotes the ride there. */
    private static void confirmDestination(MainActivity main, String place) throws Exception {
        main.source_destination_chooser_marker_img.performClick();
        // A cost above zero means the fare reply has arrived; the shown text must then match money
        // applied to the value RideSteps.quote reads for this screen.
        waitFor(() -> main.request_travel_popup.getVisibility() == View.VISIBLE && main.cost > 0);
        assertEquals(place, main.request_travel_popup_destination_address.getText().toString());
        assertEquals(RideSteps.money(RideSteps.quote(main)), main.request_travel_popup_cost_txt.getText().toString());
    }

    @Test
    public void blankTextClearsTheListBackClosesTheSearchAndAFavouriteComesBackWithCode4AsTheDestination() throws Exception {
        MainActivity main = launch("09128110202").get();
        waitFor(() -> "Tehran Centre".equals(PickOnMapTest.address(main)));
        main.findViewById(R.id.map_search_btn).performClick();
        TextView input = main.findViewById(R.id.search_autocomplete);
        input.setText("square");
        waitFor(() -> results(main).getAdapter() != null && results(main).getAdapter().getCount() == 6);
        // Spaces alone count as blank: the adapter is cleared at once, with no wait on the
        // network.
        input.setText("  ");
        assertNull(results(main).getAdapter());
        main.onBackPressed();
        assertNull(main.findViewById(R.id.search_autocomplete));

        main.source_destination_chooser_marker_img.performClick();
        main.findViewById(R.id.map_search_btn).performClick();
        main.findViewById(R.id.search_lay_choose_favorite_address_btn).performClick();
        ShadowActivity.IntentForResult favourites = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(4, favourites.requestCode);
        assertEquals(DrawerActivity.class.getName(), favourites.intent.getComponent().getClassName());
        assertEquals("favorite_list", favourites.intent.getStringExtra("replaced_fragment"));
        assertTrue(favourites.intent.getBooleanExtra("from_search", false));
        // The reply carries result code 4 and the place's address, coordinates and place_id; the
        // screen takes it as the destination because the origin was already fixed by the marker
        // tap.
        shadowOf(main).receiveResult(favourites.intent, 4, new Intent().putExtra("address", "Milad Tower")
                .putExtra("place_lat", 35.7448).putExtra("place_lan", 51.3753).putExtra("place_id", "pl7"));
        waitFor(() -> "Milad Tower".equals(PickOnMapTest.address(main)));
        assertEquals(51.3753, main.mapController.getCameraTarget().longitude, 1e-6);
        assertEquals("pl7", main.destinationCity);
        assertNull(main.findViewById(R.id.search_autocomplete));
        confirmDestination(main, "Milad Tower");
    }
}
