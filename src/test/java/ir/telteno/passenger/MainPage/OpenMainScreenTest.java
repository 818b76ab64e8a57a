/*
 * Checks what opening MainActivity sets up. It stores the support phone in appData, fills the
 * drawer with name, wallet credit, avatar and seven rows, and picks an update dialog from the
 * backend's app version settings. The version tests edit backend.data's app object in place, and
 * restoreVersions writes the loaded values back after each test.
 */
package ir.telteno.passenger.MainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import javax.imageio.ImageIO;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import ir.telteno.passenger.R;
import ir.telteno.passenger.storage.AppPreferences;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OpenMainScreenTest extends MapScreenSteps {

    /**
     * A live reference into the backend's data, so edits here change what the backend serves.
     */
    private final JsonObject app = backend.data.getAsJsonObject("app");
    /**
     * A deep copy, so arrays edited in place, such as deprecated_versions, can be restored too.
     */
    private final JsonObject appAsLoaded = app.deepCopy();

    @After
    public void restoreVersions() {
        for (String key : appAsLoaded.keySet()) app.add(key, appAsLoaded.get(key));
    }

    @Test
    public void openingStoresTheSupportPhoneAndTheDrawerShowsNameCreditAvatarAndRows() throws Exception {
        JsonObject me = signIn("09128110001");
        String id = me.get("_id").getAsString(), token = me.get("token").getAsString();
        // A paid 15000 payment gives the wallet the credit the drawer shows as 15,000 toman.
        String pay = post("firstPaymentRequest", "customer_id", id, "token", token, "amount", "15000").get("transaction_id").getAsString();
        backend.markPaid(pay);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 blank PNG is enough for the upload; the returned avatar path is stored so the
        // drawer loads it.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        String avatar = post("uploadPhoto", "customer_id", id, "token", token, "image", Base64.getEncoder().encodeToString(png.toByteArray()))
                .getAsJsonObject("result").get("avatar").getAsString();
        new AppPreferences(RuntimeEnvironment.getApplication()).setUserPic(avatar);

        MainActivity main = start().get();
        // The support number arrives after opening and is written to the appData preferences.
        waitFor(() -> "02100000000".equals(main.getSharedPreferences("appData", 0).getString("support_phone_number", null)));
        openDrawer(main);
        waitFor(() -> texts(main.mDrawerLayout).contains("15,000 تومان") && texts(main.listView).contains("جشنواره"));
        assertTrue(texts(main.mDrawerLayout).contains("Sara"));
        assertEquals("جشنواره", texts(main.listView).get(0));
        assertEquals(7, main.listView.getAdapter().getCount());
        // The avatar loads in the background, and a BitmapDrawable shows that it has arrived.
        waitFor(() -> main.drawer_user_img.getDrawable() instanceof BitmapDrawable);
    }

    /** Starts the screen and returns the update dialog the check answer showed, or null. */
    private static Dialog updateDialog(MainActivity main) {
        // The update check is answered after connecting. The latest dialog counts only if it is
        // showing and has a qtd_title; anything else gives null.
        waitFor(() -> main.connected);
        Dialog d = dialog();
        return d != null && d.isShowing() && d.findViewById(R.id.qtd_title) != null ? d : null;
    }

    @Test
    public void normalUpdateIsOfferedOnceInEightStartsAndOpensTheLink() throws Exception {
        signIn("09128110002");
        MainActivity first = start().get();
        Dialog offer = updateDialog(first);
        assertTrue(texts(offer.findViewById(R.id.qtd_title)).get(0).startsWith("بروزرسانی"));
        // Cancelling a normal update only dismisses the dialog and leaves the screen running.
        offer.findViewById(R.id.qtd_cancel).performClick();
        assertFalse(offer.isShowing());
        assertFalse(first.isFinishing());

        MainActivity second = start().get();
        waitFor(() -> second.connected);
        assertFalse(dialog().isShowing());

        // With the counter at 7, the next start is the eighth and offers the update again. OK
        // opens the apk link, finishes the screen and resets the counter to 0.
        new AppPreferences(RuntimeEnvironment.getApplication()).setUpdateCount(7);
        MainActivity eighth = start().get();
        updateDialog(eighth).findViewById(R.id.qtd_ok).performClick();
        Intent browser = shadowOf(eighth).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(backend.url() + "/app.apk", browser.getDataString());
        assertTrue(eighth.isFinishing());
        assertEquals(0, new AppPreferences(RuntimeEnvironment.getApplication()).getUpdateCount());
    }

    @Test
    public void currentVersionShowsNoDialogAndForcedOrInactiveVersionsCloseTheApp() throws Exception {
        signIn("09128110003");
        // The tests treat 10 as the installed version, so latest_version 10 brings no dialog.
        app.addProperty("latest_version", 10);
        assertNull(updateDialog(start().get()));

        // A min_version of 11 makes the update forced, so cancelling closes the app.
        app.addProperty("min_version", 11);
        MainActivity forced = start().get();
        updateDialog(forced).findViewById(R.id.qtd_cancel).performClick();
        assertTrue(forced.isFinishing());

        // inactive_below 11 replaces the offer with a no-longer-served message that has no cancel
        // button, and OK also closes the app.
        app.addProperty("inactive_below", 11);
        MainActivity inactive = start().get();
        Dialog closed = updateDialog(inactive);
        assertEquals("This version is no longer served.", texts(closed.findViewById(R.id.qtd_message_txt)).get(0));
        assertEquals(View.GONE, closed.findViewById(R.id.qtd_cancel).getVisibility());
        closed.findViewById(R.id.qtd_ok).performClick();
        assertTrue(inactive.isFinishing());
    }

    @Test
    public void deprecatedVersionDownloadsTheApkAndOpensTheInstaller() throws Exception {
        signIn("09128110004");
        // Listing 10 as deprecated makes OK download the apk in the app, showing a progress dialog
        // and then starting the package installer.
        app.getAsJsonArray("deprecated_versions").add(new JsonPrimitive(10));
        MainActivity main = start().get();
        updateDialog(main).findViewById(R.id.qtd_ok).performClick();
        assertTrue(dialog().isShowing());
        // The failure message carries the dialog's texts to show what was on screen.
        assertTrue(texts(dialog().getWindow().getDecorView()).toString(), dialog().findViewById(R.id.circle_progress) != null);
        waitFor(() -> !dialog().isShowing());
        assertEquals("دانلود با موفقیت انجام شد.", toast());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
