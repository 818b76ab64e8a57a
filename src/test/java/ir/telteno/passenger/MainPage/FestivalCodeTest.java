/*
 * Exercises the festival row that the drawer lists first. Tapping the row opens a dialog whose
 * code is sent on OK; a valid code brings up a dialog with the server's message, and blank or
 * invalid codes get toasts. Once a passenger's code is used and the festival flag is set, the
 * drawer drops from seven rows to six after opening, and its first row then opens the favourites
 * list.
 */
package ir.telteno.passenger.MainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import ir.telteno.passenger.Drawer.DrawerActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.storage.AppPreferences;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FestivalCodeTest extends MapScreenSteps {

    /**
     * Clicks a row as a user tap would, passing the position as the row id as well.
     */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * Opens the festival dialog from drawer row 0, types the code and presses OK. The dialog is
     * returned so callers can check whether it stayed open.
     */
    static Dialog enterCode(MainActivity main, String code) {
        tapRow(main.listView, 0);
        Dialog festival = dialog();
        ((TextView) festival.findViewById(R.id.festival_code_input)).setText(code);
        festival.findViewById(R.id.festival_ok_btn).performClick();
        return festival;
    }

    @Test
    public void festivalRowSendsTheCodeAndShowsTheServerMessage() throws Exception {
        MainActivity main = launch("09128110401").get();
        openDrawer(main);
        waitFor(() -> texts(main.listView).contains("جشنواره"));
        enterCode(main, "NOWRUZ");
        waitFor(() -> dialog().isShowing() && dialog().findViewById(R.id.qtd_title) != null);
        assertEquals("جشنواره", texts(dialog().findViewById(R.id.qtd_title)).get(0));
        assertEquals("10000 toman was added to your wallet.", texts(dialog().findViewById(R.id.qtd_message_txt)).get(0));
    }

    @Test
    public void blankOrWrongCodesAreRefusedAndAUsedCodeHidesTheRow() throws Exception {
        MainActivity main = launch("09128110402").get();
        openDrawer(main);
        waitFor(() -> texts(main.listView).contains("جشنواره"));
        Dialog blank = enterCode(main, " ");
        // A blank code is refused with a toast, and the dialog stays open for another try.
        assertEquals("لطفا کد را وارد کنید", toast());
        assertTrue(blank.isShowing());
        blank.dismiss();
        enterCode(main, "SPRING");
        waitFor(() -> "متاسفانه کد جشنواره شما نامعتبر است".equals(toast()));

        JsonObject me = signIn("09128110403");
        // Uses up NOWRUZ for a new passenger directly on the backend; start() then opens the
        // screen for this last signed-in passenger.
        post("checkCustomerCode", "customer_id", me.get("_id").getAsString(), "token", me.get("token").getAsString(), "customer_code", "NOWRUZ");
        new AppPreferences(RuntimeEnvironment.getApplication()).setFestival(true);
        MainActivity used = start().get();
        // Before the drawer opens, the list still holds all seven rows.
        assertEquals(7, used.listView.getAdapter().getCount());
        openDrawer(used);
        // The used-code check runs when the drawer opens, removing the festival row.
        waitFor(() -> used.listView.getAdapter().getCount() == 6);
        assertEquals("آدرس های منتخب", texts(used.listView).get(0));
        tapRow(used.listView, 0);
        Intent favourites = shadowOf(used).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), favourites.getComponent().getClassName());
        assertEquals("favorite_list", favourites.getStringExtra("replaced_fragment"));
    }
}
