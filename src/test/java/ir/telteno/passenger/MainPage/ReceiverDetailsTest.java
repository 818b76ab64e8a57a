/*
 * For the delivery and truck services, fixing the destination opens PeykDetailsDialog before the
 * fare popup. detailsFor selects the service, fixes the origin, moves the map, and fixes the
 * destination. The tests check several things: the entered receiver fields and the payment
 * checkbox end up in the backend trip's receiver object; name, phone and address are demanded in
 * that order; the popup's stop-time button becomes an edit button that reopens the dialog with the
 * same values; and closing the first dialog returns to destination picking.
 */
package ir.telteno.passenger.MainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import ir.telteno.passenger.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Delivery and truck trips ask for the receiver (PeykDetailsDialog) before the fare popup. */
public class ReceiverDetailsTest extends RideSteps {

    /** Picks the service, fixes origin and destination and returns the receiver dialog that opens. */
    private static Dialog detailsFor(MainActivity main, int serviceButton) {
        // The service is chosen first, and its loading must end before the route is picked, so the
        // fare is for that service.
        main.carTypesLayout.findViewById(serviceButton).performClick();
        waitFor(() -> main.loadingView.getVisibility() != View.VISIBLE);
        // The first tap fixes the origin; the destination is fixed only after the map shows the
        // new place's name, so it carries that address.
        main.source_destination_chooser_marker_img.performClick();
        main.mapController.moveCamera(VALIASR, 15);
        waitFor(() -> texts(main.carTypesLayout).contains("Valiasr Square"));
        main.source_destination_chooser_marker_img.performClick();
        // Both the type and the showing state are checked, because getLatestDialog can still
        // return an earlier dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PeykDetailsDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void deliveryReceiverIsSentWithTheTrip() throws Exception {
        MainActivity main = open("09128120201");
        Dialog details = detailsFor(main, R.id.car_types_bottomsheet_delivery_btn);
        // The quote uses the same route and service as the screen, so the dialog's text must carry
        // exactly this fare, unformatted.
        int fare = quote(main);
        assertTrue(texts(details.getWindow().getDecorView()).contains("هزینه سفر : " + fare + " تومان"));
        type(details, R.id.peyk_dialog_et_name, "Sara");
        type(details, R.id.peyk_dialog_et_phonenumber, "09121234567");
        type(details, R.id.peyk_dialog_et_address, "Valiasr St 5");
        type(details, R.id.peyk_dialog_et_desc, "fragile");
        // Ticking the payment box is what makes afterpay true on the saved receiver and adds the
        // payment-by-receiver line to the popup.
        details.findViewById(R.id.peyk_dialog_ch_peyment).performClick();
        details.findViewById(R.id.peyk_dialog_accept_details).performClick();
        // The popup shows the fare with grouping, for example 12600 as "12,600", while the dialog
        // text checked above shows the bare number.
        waitFor(() -> main.request_travel_popup.getVisibility() == View.VISIBLE && main.request_travel_popup_cost_txt.getText().toString().equals(money(fare)));
        assertEquals("درخواست پیک موتوری", main.ab_center_txt.getText().toString());

        request(main);
        // trip was stored by request, which waited for the confirmed trip's id.
        JsonObject receiver = backend.trip(trip).getAsJsonObject("receiver");
        assertEquals("Sara", receiver.get("full_name").getAsString());
        assertEquals("09121234567", receiver.get("phone_number").getAsString());
        assertEquals("Valiasr St 5", receiver.get("address").getAsString());
        assertEquals("fragile", receiver.get("info").getAsString());
        assertTrue(receiver.get("afterpay").getAsBoolean());
        assertEquals("delivery", backend.trip(trip).get("service_type").getAsString());
        waitFor(() -> popup(main).contains("پرداخت توسط گیرنده"));
    }

    @Test
    public void truckDetailsNeedNamePhoneAndAddressAndCanBeEditedAgain() throws Exception {
        MainActivity main = open("09128120202");
        Dialog details = detailsFor(main, R.id.car_types_bottomsheet_truck_btn);
        // Each tap with one more field filled brings the next missing-field toast, in the order
        // name, phone, address; the description field is never filled and is not required.
        details.findViewById(R.id.peyk_dialog_accept_details).performClick();
        assertEquals("نام را وارد کنید", toast());
        type(details, R.id.peyk_dialog_et_name, "Reza");
        details.findViewById(R.id.peyk_dialog_accept_details).performClick();
        assertEquals("شماره همراه را وارد کنید", toast());
        type(details, R.id.peyk_dialog_et_phonenumber, "09121112233");
        details.findViewById(R.id.peyk_dialog_accept_details).performClick();
        assertEquals("آدرس دقیق را وارد کنید", toast());
        // While any required field is missing, the fare popup stays hidden.
        assertEquals(View.GONE, main.request_travel_popup.getVisibility());
        type(details, R.id.peyk_dialog_et_address, "Azadi St 2");
        details.findViewById(R.id.peyk_dialog_accept_details).performClick();
        waitFor(() -> main.request_travel_popup.getVisibility() == View.VISIBLE && !details.isShowing());
        assertEquals("ویرایش جزئیات", main.request_travel_popup_stop_time_btn_txt.getText().toString());

        // After the details are accepted, this button reopens the details dialog, which still
        // holds the values entered before.
        main.request_travel_popup_stop_time_btn.performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        assertEquals("Reza", ((EditText) again.findViewById(R.id.peyk_dialog_et_name)).getText().toString());
        assertEquals("Azadi St 2", ((EditText) again.findViewById(R.id.peyk_dialog_et_address)).getText().toString());
    }

    @Test
    public void closingTheFirstDetailsDialogGoesBackToTheDestination() throws Exception {
        MainActivity main = open("09128120203");
        Dialog details = detailsFor(main, R.id.car_types_bottomsheet_delivery_btn);
        // Dismissing without accepting must undo the destination step rather than show the fare
        // popup.
        details.dismiss();
        waitFor(() -> main.addressTarget == 1);
        assertEquals(View.GONE, main.request_travel_popup.getVisibility());
        assertEquals(View.VISIBLE, main.source_destination_chooser_marker_img.getVisibility());
    }
}
