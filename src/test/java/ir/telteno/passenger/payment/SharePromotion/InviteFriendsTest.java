/*
 * Tests the invite page of the drawer activity. It shows the signed-in user's invite code and
 * lists the apps that accept a text/plain ACTION_SEND. Tapping an app sends a message containing
 * the code directly to that app's activity. The offline test expects the retry view, and expects a
 * retry after reconnecting to load the code.
 */
package ir.telteno.passenger.payment.SharePromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.GridView;

import ir.telteno.passenger.Drawer.DrawerActivity;
import ir.telteno.passenger.Drawer.DrawerPageTestBase;
import ir.telteno.passenger.R;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class InviteFriendsTest extends DrawerPageTestBase {

    @Test
    public void showsCodeAndSharesMessageToTappedApp() throws Exception {
        // The invite code comes from the sign-in response, so the page is checked against what the
        // server issued.
        String code = signIn("09128140001").get("invite_code").getAsString();
        ResolveInfo app = new ResolveInfo();
        app.nonLocalizedLabel = "Messenger";
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "org.example.messenger";
        app.activityInfo.name = "org.example.messenger.Share";
        app.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = "org.example.messenger";
        // One share target is registered with Robolectric's package manager for text/plain
        // ACTION_SEND, so the grid has exactly one entry.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);

        DrawerActivity a = open("free_travel_item").get();
        waitFor(() -> texts(a.findViewById(R.id.content_layout)).contains(code));

        GridView grid = a.findViewById(R.id.share_btns_grid);
        assertEquals(1, grid.getAdapter().getCount());
        // Clicking the adapter's view for position 0 must start ACTION_SEND aimed at the
        // registered activity, with the code in EXTRA_TEXT.
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("org.example.messenger.Share", sent.getComponent().getClassName());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }

    @Test
    public void offlineShowsRetryViewThatLoadsCode() throws Exception {
        String code = signIn("09128140002").get("invite_code").getAsString();
        offline(true);
        DrawerActivity a = open("free_travel_item").get();
        View retry = a.findViewById(R.id.relative_network);
        assertEquals(View.VISIBLE, retry.getVisibility());
        offline(false);
        retry.performClick();
        // The content counts as loaded only when it is visible and contains the code.
        waitFor(() -> a.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE && texts(a.findViewById(R.id.content_layout)).contains(code));
        assertEquals(View.GONE, retry.getVisibility());
    }
}
