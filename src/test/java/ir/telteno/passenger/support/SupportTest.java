/*
 * Drives the drawer's support page through its topic list, sending a message, back navigation, the
 * dial button and a failed list load, using helpers inherited from DrawerPageTestBase. Each test
 * signs in with its own number, opens the page and calls topics so that rows are built only after
 * the three-entry list is filled. The third test saves the stored token and swaps in a stale one
 * so the load fails. It puts the saved token back before clicking retry, and this order is what
 * lets the second load succeed.
 */
package ir.telteno.passenger.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import ir.telteno.passenger.Drawer.DrawerActivity;
import ir.telteno.passenger.Drawer.DrawerPageTestBase;
import ir.telteno.passenger.R;
import ir.telteno.passenger.storage.AppPreferences;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SupportTest extends DrawerPageTestBase {

    /**
     * Callers build rows by position, so the adapter must be set and filled first; the wait goes
     * on while it is missing or holds any count other than three.
     */
    static ListView topics(DrawerActivity a) {
        ListView list = a.findViewById(R.id.sp_list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        return list;
    }

    @Test
    public void sendsMessageOnPickedTopicAndDialsSupport() throws Exception {
        signIn("09128140101");
        DrawerActivity a = open("support_item").get();
        ListView list = topics(a);
        // getView builds the view for position 1, and clicking it picks the second topic; that
        // topic's title and hint are then expected as the first two texts of the send layout.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("[Fare problem, Tell us which trip was charged wrongly.]",
                texts(a.findViewById(R.id.sp_send_text_layout)).subList(0, 2).toString());
        ((EditText) a.findViewById(R.id.sp_edt_description)).setText("Charged twice for one trip");
        a.findViewById(R.id.support_send_btn).performClick();
        waitFor(() -> "پیام شما با موفقیت ارسال شد و بزودی مورد بررسی قرار می گیرد".equals(toast()));
        // A successful send is expected to clear the description field.
        assertEquals("", ((EditText) a.findViewById(R.id.sp_edt_description)).getText().toString());

        // The first back press leaves the message form and shows the topic chooser again instead
        // of closing the activity.
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.findViewById(R.id.sp_choose_item_layout).getVisibility());
        a.findViewById(R.id.support_tell_btn).performClick();
        // The dial button is expected to start an ACTION_DIAL intent carrying the support number,
        // which opens the dialer rather than placing the call.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02100000000", dial.getDataString());
    }

    @Test
    public void emptyTextIsRefusedAndBackFromListCloses() throws Exception {
        signIn("09128140102");
        DrawerActivity a = open("support_item").get();
        ListView list = topics(a);
        list.getAdapter().getView(0, null, list).performClick();
        ((EditText) a.findViewById(R.id.sp_edt_description)).setText("   ");
        // The description holds only spaces, so the page is expected to treat it as empty and show
        // the empty-text error toast instead of sending.
        a.findViewById(R.id.support_send_btn).performClick();
        assertEquals(a.getString(R.string.err_text_is_empty), toast());

        // Two presses are needed: the first goes from the form back to the topic list, and the
        // second finishes the activity.
        a.onBackPressed();
        a.onBackPressed();
        assertEquals(true, a.isFinishing());
    }

    @Test
    public void failedListLoadIsReportedAndRetried() throws Exception {
        signIn("09128140103");
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        String token = prefs.getToken();
        // The real token is saved first so it can be restored; the stale one makes the list
        // request fail.
        prefs.setToken("stale");
        DrawerActivity a = open("support_item").get();
        waitFor(() -> "خطا در برقراری اتصال.لطفا مجددا تلاش فرمایید".equals(toast()));
        // After the failure no adapter is set, and the network retry view is shown.
        assertEquals(null, ((ListView) a.findViewById(R.id.sp_list_view)).getAdapter());
        View retry = a.findViewById(R.id.relative_network);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // The token is restored before the retry click, so the second load succeeds, and topics
        // waits for it.
        prefs.setToken(token);
        retry.performClick();
        topics(a);
    }
}
