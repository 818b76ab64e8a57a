/*
 * Renders the main screen's image controls into bitmaps and samples each one's centre pixel, so
 * placeholder art is judged by what is actually drawn. The test opens the signed-in map screen,
 * checks that the label words are present, and checks that six controls draw six different centre
 * colours. It then selects the lady service and taps the origin pin, and checks that the lady
 * button and the pin each change colour.
 */
package ir.telteno.passenger.MainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import ir.telteno.passenger.R;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;

/** The placeholder art as drawn: the main screen's image buttons carry words, and what differs differs in colour. */
public class PlaceholderArtTest extends RideSteps {

    /** The colour drawn at the middle of the view. */
    private static int colour(View view) {
        // The bitmap takes the view's laid-out size, and createBitmap rejects a zero width or
        // height, so the view must already be laid out; open waits for the screen before this
        // runs.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Only the single centre pixel is compared; for a 100x40 view that is pixel (50, 20).
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void mainScreenControlsShowWordsAndDistinctColours() throws Exception {
        MainActivity main = open("09128160101");
        assertTrue(texts(main.getWindow().getDecorView()).containsAll(Arrays.asList("منو", "جستجو", "مکان من")));

        View pin = main.source_destination_chooser_marker_img;
        View lady = main.findViewById(R.id.car_types_bottomsheet_lady_btn_img);
        int origin = colour(pin), ladyOff = colour(lady);
        View myLocation = ((ViewGroup) main.findViewById(R.id.address_popups_my_location_btn)).getChildAt(0);
        // The set merges equal colours, so a size of 6 means all six centre colours are pairwise
        // different; any two controls sharing a colour drops it to 5 or less.
        assertEquals(6, new HashSet<>(Arrays.asList(colour(main.findViewById(R.id.drawer_icon)),
                colour(main.findViewById(R.id.map_search_btn)), colour(myLocation), origin,
                colour(main.findViewById(R.id.car_types_bottomsheet_economic_btn_img)), ladyOff)).size());

        main.findViewById(R.id.car_types_bottomsheet_lady_btn).performClick();
        // Waiting for loading to end lets the lady button redraw in its selected state before it
        // is sampled again.
        waitFor(() -> main.loadingView.getVisibility() != View.VISIBLE);
        assertNotEquals(ladyOff, colour(lady));
        pin.performClick();
        // addressTarget 1 marks that the origin is fixed and the screen is now picking the
        // destination, which is the state whose pin colour must differ.
        waitFor(() -> main.addressTarget == 1);
        assertNotEquals(origin, colour(pin));
    }
}
