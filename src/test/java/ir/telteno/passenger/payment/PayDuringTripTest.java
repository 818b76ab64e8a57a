/*
 * Follows paying for a requested trip from the trip popup on the main screen. The pay button shows
 * TravelCostDialog, where cash and wallet buttons change the charge label. Its pay button either
 * switches the trip to cash on the server or, when the wallet falls short, opens
 * PaymentAmountDialog with the fare filled in. After the backend marks a started trip paid, the
 * same button opens TravelReceiptDialog. Fares and discounts are read from the backend's trip
 * record, and the dialog texts are compared with those numbers.
 */
package ir.telteno.passenger.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import ir.telteno.passenger.MainPage.MainActivity;
import ir.telteno.passenger.MainPage.RideSteps;
import ir.telteno.passenger.MainPage.TravelReceiptDialog;
import ir.telteno.passenger.R;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Paying during the trip: TravelCostDialog (cash / wallet), PaymentAmountDialog, TravelReceiptDialog. */
public class PayDuringTripTest extends RideSteps {

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Opens the trip popup's pay button and returns the dialog it shows. */
    private static Dialog pay(MainActivity main) {
        main.findViewById(R.id.bottom_travel_popup_pay_btn).performClick();
        // The latest dialog shown is taken to be the one this click opened.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void switchingAWalletTripToCashTellsTheServer() throws Exception {
        MainActivity main = open("09128120501");
        pickRoute(main, VALIASR, "Valiasr Square");
        request(main);
        // The fare is read after the request, so the expected texts follow whatever the backend
        // set.
        int cost = backend.trip(trip).get("cost").getAsInt();

        Dialog dialog = pay(main);
        assertTrue(dialog instanceof TravelCostDialog);
        assertEquals(cost + " تومان", text(dialog, R.id.pay_travel_cost_dialog_cost_value_txt));
        // No discount was applied, so the discount row shows zero and the charge equals the fare.
        assertEquals("0 تومان", text(dialog, R.id.pay_travel_cost_dialog_discount_value_txt));
        assertEquals(cost + " تومان", text(dialog, R.id.pay_travel_cost_dialog_charge_value_txt));
        // A trip paid by wallet labels the pay button as confirm-and-top-up.
        assertEquals("تایید و افزایش اعتبار", text(dialog, R.id.pay_travel_cost_dialog_pay_btn_txt));

        dialog.findViewById(R.id.pd_choose_cash_btn).performClick();
        // Choosing cash swaps the charge title to the cash-payable wording.
        assertEquals("هزینه قابل پرداخت نقدی:", text(dialog, R.id.pay_travel_cost_dialog_charge_title_txt));
        dialog.findViewById(R.id.pay_travel_cost_dialog_pay_btn_lay).performClick();
        // The dialog must close, the popup must show the cash label and the server must record
        // payment_type as cash.
        waitFor(() -> !dialog.isShowing() && popup(main).contains("نقدی"));
        assertEquals("cash", backend.trip(trip).get("payment_type").getAsString());
    }

    @Test
    public void walletShortOfTheFareAsksForATopUp() throws Exception {
        MainActivity main = open("09128120502");
        pickRoute(main, VALIASR, "Valiasr Square");
        // The trip is requested as cash and then switched to wallet in the dialog.
        main.findViewById(R.id.request_travel_popup_cash_pay_type_btn).performClick();
        request(main);
        int cost = backend.trip(trip).get("cost").getAsInt();

        Dialog dialog = pay(main);
        dialog.findViewById(R.id.pd_choose_wallet_btn).performClick();
        assertEquals(cost + " تومان", text(dialog, R.id.pay_travel_cost_dialog_charge_value_txt));
        dialog.findViewById(R.id.pay_travel_cost_dialog_pay_btn_lay).performClick();
        // The wallet cannot cover the fare, so a top-up dialog follows; it appears asynchronously,
        // hence the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PaymentAmountDialog);
        Dialog topUp = ShadowDialog.getLatestDialog();
        assertTrue(topUp.isShowing());
        // The amount field is filled with the fare in the form money produces.
        assertEquals(money(cost), text(topUp, R.id.pd_cost_input));
        // The switch to wallet has reached the server even though the payment is still
        // outstanding.
        assertEquals("wallet", backend.trip(trip).get("payment_type").getAsString());
        assertTrue(popup(main).containsAll(java.util.Arrays.asList("آنلاین", "افزایش اعتبار / تغییر نحوه پرداخت")));
    }

    @Test
    public void aPaidTripShowsItsReceipt() throws Exception {
        MainActivity main = open("09128120503");
        pickRoute(main, VALIASR, "Valiasr Square");
        main.findViewById(R.id.request_travel_popup_discount_btn).performClick();
        ((TextView) main.findViewById(R.id.discount_code_edittext)).setText("OFF20");
        main.findViewById(R.id.request_travel_popup_send_discount_code_btn).performClick();
        waitFor(() -> ((TextView) main.findViewById(R.id.request_travel_popup_discount_txt)).getText().length() > 0);
        request(main);
        int cost = backend.trip(trip).get("cost").getAsInt();
        int discount = backend.trip(trip).get("discount_amount").getAsInt();
        backend.start(trip);
        // This header text marks the trip as started.
        waitFor(() -> ((TextView) main.findViewById(R.id.ab_center_txt)).getText().toString().equals("سفر خوش"));

        backend.paid(trip);
        // Five seconds of looper time let the screen's delayed work run and notice the payment
        // before the popup is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> popup(main).contains("مشاهده رسید"));
        Dialog receipt = pay(main);
        assertTrue(receipt instanceof TravelReceiptDialog);
        assertEquals(cost + " تومان", text(receipt, R.id.reciept_dialog_cost_value_txt));
        assertEquals(discount + " تومان", text(receipt, R.id.reciept_dialog_discount_value_txt));
        // The final row shows the fare minus the discount: for example, a fare of 10000 with 2000
        // off shows 8000, with no separators in these texts.
        assertEquals((cost - discount) + " تومان", text(receipt, R.id.reciept_dialog_final_cost_value_txt));
        assertEquals("آنلاین", text(receipt, R.id.reciept_dialog_pay_type_value_txt));
        receipt.findViewById(R.id.reciept_dialog_back_btn).performClick();
        assertFalse(receipt.isShowing());
    }
}
