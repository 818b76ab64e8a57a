/*
 * Validates delivery recipient details typed into a full-screen dialog and forwards them to
 * MainActivity.setRoute. The first constructor prepares the window, binds the views and shows the
 * cost. The second constructor chains to the first and then fills in the inputs, so every view
 * exists before any setText call. A tap on the accept view runs the checks. Nothing here dismisses
 * the dialog after a successful submit.
 */
package ir.telteno.passenger.MainPage;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.CustomeEditText;

/**
 * Full-screen dialog that collects recipient name, phone, address and description, then passes
 * them with the payment choice and the re-price flag to the activity.
 */
public class PeykDetailsDialog extends Dialog {

    private MainActivity activity;
    private Context context;

    NestedScrollView scrollView;
    private CustomeEditText nameInput, phoneInput, addressInput, descriptionInput;
    private BoldTextView costText;
    private FrameLayout acceptButton;
    private AppCompatCheckBox onlinePaymentCheckBox;

    /**
     * Passed through unchanged as the last argument of setRoute. The prefill constructor forces it
     * to false.
     */
    boolean reqForCosts = false;

    public PeykDetailsDialog(MainActivity activity, Context context, int cost, boolean reqForCosts) {

        // The dialog is built on the activity's context, not on the separate context argument.
        super(activity);

        // Must come before setContentView, because the platform rejects feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_details_peyk);
        // Runs after setContentView so the window is sized to fill the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // Removing the background drops the default dialog frame, leaving only the layout's own
        // drawing.
        getWindow().setBackgroundDrawable(null);

        this.activity = activity;
        this.context = context;
        this.reqForCosts = reqForCosts;

        // Must run before costText is used below; without it costText is null and setText throws.
        initViews();

        // The integer cost is joined between a label and a unit. For example, a cost of 15000
        // becomes the label, then 15000, then the unit.
        SpannableString spannableString = new SpannableString("هزینه سفر : " + cost + " تومان");
        // The span runs from 0 to the length of the same label text, so only the label takes the
        // light colour and the number and unit keep the default.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.textLight)), 0, "هزینه سفر : ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        costText.setText(spannableString);
    }

    /**
     * Prefills the fields for editing. This always passes reqForCosts as false, so details re-submitted
     * from here do not ask for a new price (reqForCosts is handed to setRoute as its reprice flag).
     */
    public PeykDetailsDialog(MainActivity activity, Context context, int cost, String name, String phone,
                             String address, String description, boolean isOnlinePayment) {
        // Chaining runs initViews first, so the inputs below are already bound when they are
        // filled.
        this(activity, context, cost, false);
        nameInput.setText(name);
        phoneInput.setText(phone);
        addressInput.setText(address);
        descriptionInput.setText(description);
        onlinePaymentCheckBox.setChecked(isOnlinePayment);
    }

    private void initViews() {
        scrollView = findViewById(R.id.scroll_view);
        nameInput = findViewById(R.id.peyk_dialog_et_name);
        phoneInput = findViewById(R.id.peyk_dialog_et_phonenumber);
        addressInput = findViewById(R.id.peyk_dialog_et_address);
        descriptionInput = findViewById(R.id.peyk_dialog_et_desc);
        costText = findViewById(R.id.peyk_dialog_tv_cost_travel);
        acceptButton = findViewById(R.id.peyk_dialog_accept_details);
        onlinePaymentCheckBox = findViewById(R.id.peyk_dialog_ch_peyment);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDetails();
            }
        });
    }

    /**
     * Checks run in order: name, phone, then address. The first empty one shows its message and
     * stops, so only one message appears per tap. The comparison is against the empty string, so
     * input made only of spaces passes. Description is never checked and may be empty. When all
     * three checks pass, the current text of each input and the checkbox state go to setRoute.
     */
    private void submitDetails() {
        if (nameInput.getText().toString().equals(""))
            teltenoApplication.getInstance().showMessage("نام را وارد کنید", activity);
        else if (phoneInput.getText().toString().equals(""))
            teltenoApplication.getInstance().showMessage("شماره همراه را وارد کنید", activity);
        else if (addressInput.getText().toString().equals(""))
            teltenoApplication.getInstance().showMessage("آدرس دقیق را وارد کنید", activity);
        else
            activity.setRoute(nameInput.getText().toString(), phoneInput.getText().toString(),
                    addressInput.getText().toString(), descriptionInput.getText().toString(),
                    onlinePaymentCheckBox.isChecked(), reqForCosts);
    }
}
