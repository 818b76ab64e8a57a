/*
 * Covers the edit-info page in DrawerActivity: loading the profile, editing name, email, sex and
 * birth date, and the error panel when loading fails. openLoaded() waits until the content layout
 * is visible, which marks a finished load. serverProfile() reads back what the backend stored
 * through getUserInfo, so tests check both the screen and the server. The avatar and logout tests
 * in this package use both helpers too.
 */
package ir.telteno.passenger.setting.EditInfo;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;
import ir.telteno.passenger.Drawer.DrawerActivity;
import ir.telteno.passenger.Drawer.DrawerPageTestBase;
import ir.telteno.passenger.R;
import ir.telteno.passenger.datepicker.date.DatePickerDialog;
import ir.telteno.passenger.storage.AppPreferences;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ProfileTest extends DrawerPageTestBase {

    static DrawerActivity openLoaded() {
        DrawerActivity a = open("edit_info").get();
        // Visibility of content_layout is the signal that loading finished; on failure it stays
        // GONE, as failedLoadShowsRetryPanel checks.
        waitFor(() -> a.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        return a;
    }

    static JsonObject serverProfile(JsonObject c) throws Exception {
        // Posts customer_id and token to getUserInfo and returns the result object.
        return post("getUserInfo", "customer_id", c.get("_id").getAsString(), "token", c.get("token").getAsString()).getAsJsonObject("result");
    }

    static void type(DrawerActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void editsAndSavesProfile() throws Exception {
        JsonObject c = signIn("09128140301");
        DrawerActivity a = openLoaded();
        assertEquals("Sara", ((EditText) a.findViewById(R.id.ei_edt_name)).getText().toString());

        a.findViewById(R.id.ei_date_picker).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("Datepickerdialog") != null);
        // The month picker is set to 5, yet the field and the server both read month 6, so the
        // shown month is the picker value plus one.
        View picker = ((DatePickerDialog) a.getSupportFragmentManager().findFragmentByTag("Datepickerdialog")).getView();
        ((NumberPicker) picker.findViewById(R.id.widgets_date_year)).setValue(1370);
        ((NumberPicker) picker.findViewById(R.id.widgets_date_month)).setValue(5);
        ((NumberPicker) picker.findViewById(R.id.widgets_date_day)).setValue(12);
        picker.findViewById(R.id.widgets_date_ok).performClick();
        assertEquals("1370/6/12", ((EditText) a.findViewById(R.id.ei_date_picker)).getText().toString());

        type(a, R.id.ei_edt_name, "Sara Ahmadi");
        type(a, R.id.ei_edt_email, "sara@example.com");
        a.findViewById(R.id.ei_sex_man_btn).performClick();
        a.findViewById(R.id.ei_confirm_btn).performClick();
        waitFor(() -> "تغییرات با موفقیت اعمال شد".equals(toast()));

        JsonObject saved = serverProfile(c);
        // Name, email and sex are joined into one string, so a single assertion reports all three
        // on failure.
        assertEquals("Sara Ahmadi|sara@example.com|male", saved.get("name").getAsString() + "|" + saved.get("email").getAsString() + "|" + saved.get("sex").getAsString());
        assertEquals("1370/6/12", saved.get("birthday").getAsString());
        assertEquals("Sara Ahmadi", new AppPreferences(RuntimeEnvironment.getApplication()).getName());
        // The email is checked in the appData preferences file under the key email.
        assertEquals("sara@example.com", RuntimeEnvironment.getApplication().getSharedPreferences("appData", 0).getString("email", null));
    }

    @Test
    public void badEmailIsRefusedAndBlankEmailAccepted() throws Exception {
        JsonObject c = signIn("09128140302");
        DrawerActivity a = openLoaded();
        type(a, R.id.ei_edt_name, "Nima");
        type(a, R.id.ei_edt_email, "nima@");
        a.findViewById(R.id.ei_confirm_btn).performClick();
        // The bad email is refused before any save, so no wait is needed and the server name is
        // still Sara.
        assertEquals(a.getString(R.string.err_email_is_wrong), toast());
        assertEquals("Sara", serverProfile(c).get("name").getAsString());

        // A space-only email counts as blank: it is accepted and the server stores an empty
        // string.
        type(a, R.id.ei_edt_email, " ");
        a.findViewById(R.id.ei_confirm_btn).performClick();
        // The local name changing to Nima signals that the save finished.
        waitFor(() -> "Nima".equals(new AppPreferences(RuntimeEnvironment.getApplication()).getName()));
        assertEquals("", serverProfile(c).get("email").getAsString());
    }

    @Test
    public void failedLoadShowsRetryPanel() throws Exception {
        signIn("09128140303");
        // Overwriting the token with "stale" makes the profile load fail. The page should then
        // show the error toast and the relative_network panel instead of the content.
        new AppPreferences(RuntimeEnvironment.getApplication()).setToken("stale");
        DrawerActivity a = open("edit_info").get();
        waitFor(() -> "خطایی رخ داده است".equals(toast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.relative_network).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.content_layout).getVisibility());
    }
}
