/*
 * Drives the wallet top-up flow on the main screen. askFor opens the amount dialog from the
 * add-credit button, fills in the amount and confirms. The activity then records a pending
 * transaction id and starts an ACTION_VIEW intent to the backend's gateway URL for that id.
 * backFromTheGateway replays leaving for the browser and coming back. Each test then waits for the
 * pending id to clear and compares the drawer credit and the stored wallet with whether the
 * backend marked the transaction paid.
 */
package ir.telteno.passenger.MainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import ir.telteno.passenger.R;
import ir.telteno.passenger.payment.PaymentAmountDialog;
import ir.telteno.passenger.storage.AppPreferences;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class WalletTopUpTest extends MapScreenSteps {

    /** Opens the amount dialog from the drawer, types the amount and taps OK. */
    static Dialog askFor(MainActivity main, String amount) {
        main.findViewById(R.id.ab_add_credit_btn).performClick();
        Dialog amountDialog = dialog();
        // The instanceof check makes the test fail right here if the click brought up anything
        // other than the amount dialog.
        assertTrue(amountDialog instanceof PaymentAmountDialog);
        ((TextView) amountDialog.findViewById(R.id.pd_cost_input)).setText(amount);
        // The dialog is returned even when OK is refused, so callers can check that it is still
        // showing and reuse its input.
        amountDialog.findViewById(R.id.pd_ok_btn).performClick();
        return amountDialog;
    }

    /** Leaves for the browser and comes back to the main screen. */
    static void backFromTheGateway(ActivityController<MainActivity> screen) {
        // Pause, stop, restart and resume in this order repeat the lifecycle of returning from the
        // browser; the tests then wait for the pending id to clear.
        screen.pause().stop().restart().resume();
    }

    static String credit(MainActivity main) {
        return ((TextView) main.findViewById(R.id.am_drawer_credit_txt)).getText().toString();
    }

    @Test
    public void paidTopUpIsVerifiedOnReturnAndTheCreditShown() throws Exception {
        ActivityController<MainActivity> screen = launch("09128110301");
        MainActivity main = screen.get();
        openDrawer(main);
        // Waiting for the zero credit first means the later comparison shows a real change, not a
        // value that was not loaded yet.
        waitFor(() -> "0 تومان".equals(credit(main)));
        askFor(main, "20000");
        // A non-empty pendingTransactionId shows the top-up request was answered, and the gateway
        // URL checked below is built from it.
        waitFor(() -> !main.pendingTransactionId.isEmpty());
        Intent gateway = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gateway.getAction());
        assertEquals(backend.url() + "/gateway/" + main.pendingTransactionId, gateway.getDataString());

        // The backend is marked paid before returning, so the check after resume finds a completed
        // payment and the drawer shows 20000 with a comma separator.
        backend.markPaid(main.pendingTransactionId);
        backFromTheGateway(screen);
        waitFor(() -> main.pendingTransactionId.isEmpty() && "20,000 تومان".equals(credit(main)));
        assertEquals(20000, new AppPreferences(main).getWallet());
        assertTrue(toasts().contains("موجودی شما افزایش یافت"));
    }

    @Test
    public void amountsBelowTheMinimumAreRefusedAndAnUnpaidTopUpAddsNothing() throws Exception {
        ActivityController<MainActivity> screen = launch("09128110302");
        MainActivity main = screen.get();
        openDrawer(main);
        // An empty amount is refused with a toast and leaves the dialog open.
        Dialog empty = askFor(main, "");
        assertEquals("مبلغ مورد نظر جهت افزایش اعتبار را وارد نمایید.", toast());
        assertTrue(empty.isShowing());
        TextView amount = empty.findViewById(R.id.pd_cost_input);
        // Twelve digits come back as the first nine grouped in threes, so the input both caps the
        // length and inserts separators.
        amount.setText("123456789012");
        assertEquals("123,456,789", amount.getText().toString());
        empty.dismiss();
        // 999 is one below the 1,000 minimum named in the toast.
        askFor(main, "999");
        assertEquals("حداقل مبلغ افزایش اعتبار 1,000 تومان می باشد!", toast());

        // 5000 passes the minimum, but the backend is never marked paid, so returning clears the
        // pending id and adds nothing.
        askFor(main, "5000");
        waitFor(() -> !main.pendingTransactionId.isEmpty());
        backFromTheGateway(screen);
        waitFor(() -> main.pendingTransactionId.isEmpty());
        assertEquals("0 تومان", credit(main));
        assertEquals(0, new AppPreferences(main).getWallet());
        assertFalse(toasts().contains("موجودی شما افزایش یافت"));
    }
}
