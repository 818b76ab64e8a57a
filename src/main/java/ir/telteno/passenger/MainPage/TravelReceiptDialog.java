/*
 * Shows a receipt with cost, discount and final amount exactly as received, and labels the payment
 * type and the final cost title according to payType. The window spans the screen width and sizes
 * its height to its content. The back image only dismisses the dialog.
 */
package ir.telteno.passenger.MainPage;

import android.app.Dialog;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import ir.telteno.passenger.R;
import ir.telteno.passenger.utils.BoldTextView;

public class TravelReceiptDialog extends Dialog {

    /**
     * Title and value text views for each receipt row. Only the value texts and the final cost
     * title are set in this class.
     */
    BoldTextView payTypeTitleTxt, payTypeValueTxt, costTitleTxt, costValueTxt, discountTitleTxt, discountValueTxt, finalCostTitleTxt, finalCostValueTxt;
    AppCompatImageView backButton;
    MainActivity activity;

    /**
     * All values are passed in at construction, and there is no way to change them afterwards.
     */
    public TravelReceiptDialog(MainActivity context, String cost, String discount, String finalCost, String payType) {
        super(context);
        activity = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.travel_reciept_dialog);
        // Full width, but the height follows the content, unlike the full-screen details dialog.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        getWindow().setBackgroundDrawable(null);

        payTypeTitleTxt = findViewById(R.id.reciept_dialog_pay_type_title_txt);
        payTypeValueTxt = findViewById(R.id.reciept_dialog_pay_type_value_txt);
        costTitleTxt = findViewById(R.id.reciept_dialog_cost_title_txt);
        costValueTxt = findViewById(R.id.reciept_dialog_cost_value_txt);
        discountTitleTxt = findViewById(R.id.reciept_dialog_discount_title_txt);
        discountValueTxt = findViewById(R.id.reciept_dialog_discount_value_txt);
        finalCostTitleTxt = findViewById(R.id.reciept_dialog_final_cost_title_txt);
        finalCostValueTxt = findViewById(R.id.reciept_dialog_final_cost_value_txt);
        backButton = findViewById(R.id.reciept_dialog_back_btn);

        // Cost, discount and final cost are shown exactly as passed, with no parsing or formatting.
        costValueTxt.setText(cost);
        discountValueTxt.setText(discount);
        finalCostValueTxt.setText(finalCost);
        // A case-insensitive match on wallet selects the online labels. Any other value, including
        // an empty one, gets the cash labels. A null payType throws here.
        if (payType.equalsIgnoreCase("wallet")) {
            finalCostTitleTxt.setText("هزینه پرداخت شده:");
            payTypeValueTxt.setText("آنلاین");
        } else {
            finalCostTitleTxt.setText("هزینه قابل پرداخت نقدی:");
            payTypeValueTxt.setText("نقدی");
        }

        // The back button closes the dialog without returning any result to the activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void cancel() {
        super.cancel();
    }
}
