/*
 * Checks the drawer's transaction list against wallet top-ups created through the backend: paging,
 * loading more by pulling at the end, recovering from a failed page, and the empty state after an
 * offline retry. topUps makes one payment request per amount and marks each one paid, so each
 * request adds one transaction. The tests expect pages of 15 rows, so 16 top-ups give a full first
 * page and a second page of one row.
 */
package ir.telteno.passenger.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ir.telteno.passenger.Drawer.DrawerActivity;
import ir.telteno.passenger.Drawer.DrawerListTestBase;
import ir.telteno.passenger.R;
import ir.telteno.passenger.storage.AppPreferences;
import org.junit.Test;

public class TransactionsTest extends DrawerListTestBase {

    /** Wallet top-ups the bank gateway has paid: amounts 1000, 2000, ... */
    static void topUps(int count) throws Exception {
        // k runs from 1 to count, so the amounts go from 1000 up to count × 1000, and the same
        // number is sent as the description.
        for (int k = 1; k <= count; k++) {
            // The payment request's reply holds a transaction_id, and marking that id paid is what
            // records the top-up.
            backend.markPaid(call("firstPaymentRequest", "amount", String.valueOf(k * 1000), "description", String.valueOf(k * 1000))
                    .get("transaction_id").getAsString());
        }
    }

    static RecyclerView list(DrawerActivity a) {
        return a.findViewById(R.id.transactiont_recycler);
    }

    static void pullAtEnd(DrawerActivity a) {
        // Scrolls far past the end so the last row is in view; the wait confirms that the list
        // cannot scroll further down before the bottom layout is pulled.
        list(a).scrollBy(0, 1000000);
        waitFor(() -> !list(a).canScrollVertically(1));
        // The bottom swipe layout is pulled with a negative offset, the direction these tests use
        // to ask for the next page.
        pull(a.findViewById(R.id.ft_swipe_bottom_transaction), -600);
    }

    @Test
    public void listsPagesAndLoadsMoreAtTheEnd() throws Exception {
        signInAs("09128130031");
        topUps(16);
        DrawerActivity a = open("transaction_list", null);
        // With 16 top-ups the first page is expected to hold 15 rows.
        waitFor(() -> list(a).getAdapter() != null && list(a).getAdapter().getItemCount() == 15);
        assertEquals("گردش حساب", ((TextView) a.findViewById(R.id.ab_title)).getText().toString());
        // The top row is expected to be the newest top-up, 16 × 1000 = 16000, so the list runs
        // newest first.
        assertTrue(texts(list(a).getChildAt(0)).toString(), texts(list(a).getChildAt(0)).containsAll(java.util.Arrays.asList("wallet top-up", "16000 تومان")));

        pullAtEnd(a);
        // Page two holds the one remaining row, which makes 16.
        waitFor(() -> list(a).getAdapter().getItemCount() == 16);
        list(a).scrollBy(0, 1000000);
        // After scrolling to the bottom, the oldest top-up of 1000 is expected to be visible.
        waitFor(() -> texts(list(a)).contains("1000 تومان"));
        pullAtEnd(a);
        // A pull after the last page is expected to bring the end toast, keep the count at 16 and
        // disable the bottom swipe.
        waitFor(() -> "دیگر تراکنشی وجود ندارد.".equals(toast()));
        assertEquals(16, list(a).getAdapter().getItemCount());
        assertFalse(a.findViewById(R.id.ft_swipe_bottom_transaction).isEnabled());
        assertEquals(View.GONE, a.findViewById(R.id.transactions_empty).getVisibility());
    }

    @Test
    public void aFailedPageIsLoadedByTheNextPull() throws Exception {
        signInAs("09128130033");
        topUps(16);
        DrawerActivity a = open("transaction_list", null);
        waitFor(() -> list(a).getAdapter() != null && list(a).getAdapter().getItemCount() == 15);
        AppPreferences prefs = new AppPreferences(a);
        String token = prefs.getToken();
        // The stale token makes the page-two request fail; the real token is restored right after
        // the pull so that a later pull can succeed.
        prefs.setToken("stale");
        pullAtEnd(a);
        prefs.setToken(token);
        // Pulls again only while page 2 is missing, so no request is left running for the next test.
        waitFor(() -> {
            if (list(a).getAdapter().getItemCount() == 16) return true;
            pull(a.findViewById(R.id.ft_swipe_bottom_transaction), -600);
            return false;
        });
    }

    @Test
    public void noTransactionsShowsTheEmptyTextAfterAnOfflineRetry() throws Exception {
        signInAs("09128130032");
        offline(true);
        DrawerActivity a = open("transaction_list", null);
        View network = retryOffline(a);
        assertEquals(View.GONE, network.getVisibility());
        waitFor(() -> a.findViewById(R.id.transactions_empty).getVisibility() == View.VISIBLE);
        // The account has no top-ups, so after the offline retry the list is expected to be empty,
        // the empty text shown and the bottom swipe disabled.
        assertEquals(0, list(a).getAdapter().getItemCount());
        assertFalse(a.findViewById(R.id.ft_swipe_bottom_transaction).isEnabled());
    }
}
