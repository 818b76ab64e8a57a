/*
 * Moves the map and taps the centre pin to check origin and destination picking. It covers the
 * address and car count per service, the driver markers per car type, the no-car and out-of-range
 * refusals, and the my-location button with GPS on and off. The three text readers are also used
 * by BackAndExitTest.
 */
package ir.telteno.passenger.MainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import ir.telteno.passenger.R;
import org.junit.Test;

public class PickOnMapTest extends MapScreenSteps {

    static String address(MainActivity main) {
        return ((TextView) main.findViewById(R.id.car_type_dialog_address_txt)).getText().toString();
    }

    static String cars(MainActivity main) {
        return ((TextView) main.findViewById(R.id.car_type_dialog_car_count_txt)).getText().toString();
    }

    static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.ab_center_txt)).getText().toString();
    }

    /** Moves the map as a drag would and waits for the address looked up where it stops. */
    static void moveTo(MainActivity main, double lat, double lan, String expected) {
        // Moves the camera in code at zoom 14; the address is then looked up as after a user drag,
        // so the wait is on the new address text.
        main.mapController.moveCamera(new LatLng(lat, lan), 14);
        waitFor(() -> expected.equals(address(main)));
    }

    @Test
    public void cameraIdleShowsTheAddressAndCarsOfTheServiceThenThePinFixesOriginAndDestination() throws Exception {
        MainActivity main = launch("09128110101").get();
        waitFor(() -> "Tehran Centre".equals(address(main)) && "2".equals(cars(main)));
        // The starting service shows drivers d1 and d2; each service button swaps the marker set,
        // and economic brings two back.
        assertEquals("[d1, d2]", main.markers.keySet().toString());
        main.findViewById(R.id.car_types_bottomsheet_lady_btn).performClick();
        waitFor(() -> "1".equals(cars(main)) && main.markers != null && main.markers.keySet().toString().equals("[d3]"));
        main.findViewById(R.id.car_types_bottomsheet_truck_btn).performClick();
        waitFor(() -> main.markers != null && main.markers.keySet().toString().equals("[d5]"));
        main.findViewById(R.id.car_types_bottomsheet_delivery_btn).performClick();
        waitFor(() -> main.markers != null && main.markers.keySet().toString().equals("[d4]"));
        main.findViewById(R.id.car_types_bottomsheet_economic_btn).performClick();
        waitFor(() -> main.markers != null && main.markers.size() == 2);

        // Tapping the pin fixes the origin and switches to destination mode: addressTarget becomes
        // 1, the title changes, the car panel hides and the drawer is locked closed.
        main.findViewById(R.id.source_destination_chooser_marker_img).performClick();
        assertEquals(1, main.addressTarget);
        assertEquals("کجا می خوای بری؟", title(main));
        assertEquals(View.GONE, main.findViewById(R.id.car_type_dialog_car_lay).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.mDrawerLayout.getDrawerLockMode(Gravity.RIGHT));
        moveTo(main, 35.7126, 51.4075, "Valiasr Square");
    }

    @Test
    public void outOfRangeCannotBeChosenAndMyLocationFollowsTheGpsOrAsksToTurnItOn() throws Exception {
        MainActivity main = launch("09128110102").get();
        moveTo(main, 36.5, 52.5, "خارج از محدوده");
        waitFor(() -> "0".equals(cars(main)));
        main.findViewById(R.id.source_destination_chooser_marker_img).performClick();
        // Here the point is both out of range and without cars, and the all-busy toast is the one
        // shown.
        assertEquals("تمامی خودروهای اطراف، مشغول هستند", toast());
        moveTo(main, 35.67, 51.36, "خارج از محدوده");
        waitFor(() -> !"0".equals(cars(main)));
        main.findViewById(R.id.source_destination_chooser_marker_img).performClick();
        // With cars present, the out-of-range refusal shows instead.
        assertEquals("مکان خارج از محدوده را نمی توان انتخاب نمود", toast());
        // Neither refusal moves on to the destination.
        assertEquals(0, main.addressTarget);

        // locateAt sets a GPS fix, and the my-location button moves the map there, so the address
        // and cars of that point show.
        LocationManager lm = locateAt(35.7575, 51.41);
        main.findViewById(R.id.address_popups_my_location_btn).performClick();
        waitFor(() -> "Vanak Square".equals(address(main)) && "0".equals(cars(main)));

        // With location turned off, the button opens a dialog about the location system.
        shadowOf(lm).setLocationEnabled(false);
        main.findViewById(R.id.address_popups_my_location_btn).performClick();
        assertEquals("سیستم مکان یاب", texts(dialog().findViewById(R.id.qtd_title)).get(0));
        assertTrue(dialog().isShowing());
    }
}
