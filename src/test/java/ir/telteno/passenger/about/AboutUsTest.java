/*
 * Checks the about page opened from the drawer. Once loaded, it shows a description, two links and
 * a logo bitmap, and each link click starts an ACTION_VIEW intent with its URL. The second test
 * starts offline and expects the retry view in place of the content. It then goes back online and
 * clicks retry to load the page.
 */
package ir.telteno.passenger.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import ir.telteno.passenger.Drawer.DrawerActivity;
import ir.telteno.passenger.Drawer.DrawerPageTestBase;
import ir.telteno.passenger.R;
import org.junit.Test;

public class AboutUsTest extends DrawerPageTestBase {

    @Test
    public void showsLogoTextAndOpensBothLinks() throws Exception {
        signIn("09128140201");
        DrawerActivity a = open("aboutus_item").get();
        View content = a.findViewById(R.id.content_layout);
        waitFor(() -> content.getVisibility() == View.VISIBLE);
        // The whole list is compared as one string, so the order of the views matters as well as
        // their text.
        assertEquals("[A taxi service for the passengers of Tehran., https://example.com, https://example.com/terms]", texts(content).toString());
        ImageView logo = a.findViewById(R.id.about_logo);
        // The logo counts as loaded only once its drawable is a decoded bitmap.
        waitTicking(() -> logo.getDrawable() instanceof BitmapDrawable);

        a.findViewById(R.id.about_page_url).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Each link opens its own URL, so the two clicks are checked separately.
        assertEquals("https://example.com", view.getDataString());
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife lets the next click through after a looper turn
        a.findViewById(R.id.company_page_url).performClick();
        assertEquals("https://example.com/terms", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void offlineShowsRetryViewThatReloads() throws Exception {
        signIn("09128140202");
        offline(true);
        DrawerActivity a = open("aboutus_item").get();
        View retry = a.findViewById(R.id.relative_network);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Offline, the content stays hidden rather than showing partial data.
        assertEquals(View.GONE, a.findViewById(R.id.content_layout).getVisibility());

        offline(false);
        // After going back online, clicking retry must both load the content and hide the retry
        // view.
        retry.performClick();
        waitFor(() -> a.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, retry.getVisibility());
    }
}
