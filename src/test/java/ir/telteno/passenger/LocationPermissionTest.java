/*
 * Checks how MainActivity handles the location permissions it asks for on start, coarse then fine.
 * Denying both shows a dialog whose button asks again with a new request; granting shows no
 * dialog.
 */
package ir.telteno.passenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import ir.telteno.passenger.MainPage.MainActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class LocationPermissionTest extends AppTestBase {

    @Test
    public void denialShowsThePleaseGrantDialogWhichAsksAgain() throws Exception {
        signIn("09121110101");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records the request instead of showing a system prompt, so the test answers
        // it by calling onRequestPermissionsResult with that request's code.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        assertArrayEquals(location, asked.requestedPermissions);

        main.onRequestPermissionsResult(asked.requestCode, location,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("باشه", ((TextView) dialog.findViewById(R.id.qtd_ok_txt)).getText().toString());

        dialog.findViewById(R.id.qtd_ok).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.PermissionsRequest again = shadowOf(main).getLastRequestedPermission();
        // assertNotSame proves the button made a second request, rather than the first one being
        // read again.
        assertNotSame(asked, again);
        assertArrayEquals(location, again.requestedPermissions);
    }

    @Test
    public void grantingShowsNoDialog() throws Exception {
        signIn("09121110102");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Dialogs are counted before the answer because setup may already have shown some; an
        // equal count afterwards means the grant added none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
