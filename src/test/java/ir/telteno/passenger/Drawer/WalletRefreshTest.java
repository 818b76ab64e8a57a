/*
 * Checks that DrawerActivity refreshes the wallet on resume. It stores the balance the backend
 * reports. While a top-up is pending, it verifies it on each resume and keeps the pending id until
 * the backend reports it paid; it then clears the id and stores the new balance.
 */
package ir.telteno.passenger.Drawer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import ir.telteno.passenger.R;
import ir.telteno.passenger.payment.PaymentAmountDialog;
import ir.telteno.passenger.storage.AppPreferences;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class WalletRefreshTest extends DrawerPageTestBase {

    static AppPreferences prefs() {
        return new AppPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void resumeStoresServerBalance() throws Exception {
        JsonObject c = signIn("09128140601");
        // This customer code credits the account on the backend, so the page's resume should then
        // store 10000.
        post("checkCustomerCode", "customer_id", c.get("_id").getAsString(), "token", c.get("token").getAsString(), "customer_code", "NOWRUZ");
        open("aboutus_item");
        waitFor(() -> prefs().getWallet() == 10000);
    }

    @Test
    public void pendingTopUpIsVerifiedOnEachResumeUntilPaid() throws Exception {
        signIn("09128140602");
        ActivityController<DrawerActivity> page = open("aboutus_item");
        DrawerActivity a = page.get();
        PaymentAmountDialog amount = new PaymentAmountDialog(a, false, 0);
        amount.show();
        ((EditText) amount.findViewById(R.id.pd_cost_input)).setText("7000");
        amount.findViewById(R.id.pd_ok_btn).performClick();
        // The id comes from the backend's reply on another thread, hence the wait; the gateway
        // Intent is started with that id.
        waitFor(() -> !a.pendingTransactionId.isEmpty());
        String id = a.pendingTransactionId;
        Intent gateway = shadowOf(a).getNextStartedActivity();
        assertEquals(backend.url() + "/gateway/" + id, gateway.getDataString());

        page.pause().resume(); // back from the bank page, still unpaid: the check's spinner closes
        // The latest dialog is the verification spinner the resume opened; it closes once the
        // backend says unpaid, leaving the id and the balance unchanged.
        Dialog checking = ShadowDialog.getLatestDialog();
        waitFor(() -> !checking.isShowing());
        assertEquals(id, a.pendingTransactionId);
        assertEquals(0, prefs().getWallet());

        backend.markPaid(id);
        page.pause().resume();
        waitFor(() -> "خوشبختانه پرداخت موفق آمیز بود".equals(toast()));
        assertEquals("", a.pendingTransactionId);
        assertEquals(7000, prefs().getWallet());
    }
}
