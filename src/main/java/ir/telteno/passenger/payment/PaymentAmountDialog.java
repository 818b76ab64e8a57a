/*
 * Lets the user type an amount to add to the wallet and sends a top-up request for it. The host
 * context must be MainActivity or DrawerActivity; activityType records which, and every message
 * and request call casts context by it. On each text change, the watcher strips commas, caps the
 * digits at nine and writes the text back, reformatted through the application's shared
 * RialTextView. OK checks that the amount is non-empty and at least 1000 and that the network is
 * up. It then cancels this dialog, shows a LoadingDialog and passes this dialog and the amount to
 * the host's requestFirstPayment. openPaymentLink, showBankGatewayError and showConnectionError
 * each dismiss that LoadingDialog, so they expect OK to have sent a request first.
 */
package ir.telteno.passenger.payment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import ir.telteno.passenger.Drawer.DrawerActivity;
import ir.telteno.passenger.MainPage.MainActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.utils.LoadingDialog;
import ir.telteno.passenger.utils.RialTextView;

public class PaymentAmountDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private FrameLayout closeButton;
    private FrameLayout okButton;
    private EditText costInput;
    private RialTextView cashText;
    private InputMethodManager inputMethodManager;
    LoadingDialog loadingDialog;
    /**
     * 1 means MainActivity and 2 means DrawerActivity; any other context keeps 1, so the later
     * casts to MainActivity would throw ClassCastException.
     */
    int activityType = 1;

    public PaymentAmountDialog(Context context, boolean prefillCost, final int cost) {
        super(context);

        if (context instanceof MainActivity) {
            activityType = 1;
        } else if (context instanceof DrawerActivity) {
            activityType = 2;
        }
        this.context = context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        this.setContentView(R.layout.payment_dialog);

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        cashText = (RialTextView) findViewById(R.id.pd_cash_txt);
        closeButton = (FrameLayout) findViewById(R.id.pd_close_btn);
        okButton = (FrameLayout) findViewById(R.id.pd_ok_btn);
        costInput = (EditText) findViewById(R.id.pd_cost_input);


        if (prefillCost) {
            // The prefill runs before the watcher is added below, so cashText formats it here
            // rather than the watcher.
            costInput.setText(cashText.formatNumber(String.valueOf(cost)));
        }

        // Shows the session's wallet balance in the same number format as the input.
        cashText.setText(cashText.formatNumber(String.valueOf(teltenoApplication.getInstance().getSessionManager().getWallet())));

        costInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher is detached while the text is rewritten, because setText on
                // costInput would otherwise call onTextChanged again and loop; it is reattached at
                // the end.
                costInput.removeTextChangedListener(this);

                // longer than nine digits: keep the first nine, however many were typed or pasted
                CharSequence cappedText = s;
                // Example: "1,234,567,890" strips to 10 digits and becomes "123456789".
                if (s.toString().replaceAll(",", "").length() > 9) {
                    cappedText = s.toString().replaceAll(",", "").substring(0, 9);
                }

                // reformat the input through the shared RialTextView
                teltenoApplication.getInstance().getRialTextView().setText(cappedText.toString().replaceAll(",", ""));
                costInput.setText(teltenoApplication.getInstance().getRialTextView().getText().toString());
                // The cursor moves to the end only when the formatted text has at most 11
                // characters; longer text keeps the position setText left.
                if (teltenoApplication.getInstance().getRialTextView().getText().toString().length() <= 11) {
                    costInput.setSelection(teltenoApplication.getInstance().getRialTextView().getText().toString().length());
                }
                costInput.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(costInput.getWindowToken(), 0);
                }
                // Commas are stripped before the checks. The watcher keeps at most nine digits, so
                // the largest value is 999999999, which fits in an int, and the parse below does
                // not overflow.
                if (costInput.getText().toString().replaceAll(",", "").equals("")) {
                    teltenoApplication.getInstance().showMessage("مبلغ مورد نظر جهت افزایش اعتبار را وارد نمایید.", activityType == 1? (MainActivity) context: (DrawerActivity) context);
                } else if (Integer.parseInt(costInput.getText().toString().replaceAll(",", "")) >= 1000) {
                    if (teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()){
                        // The input dialog closes before the request, but this instance is still
                        // passed on so the request side can call back into it.
                        cancel();
                        loadingDialog = new LoadingDialog(context);
                        loadingDialog.show();
                        // The amount is parsed again from the text; activityType picks the taxi
                        // requester on MainActivity or the payment presenter on DrawerActivity.
                        if (activityType == 1) {
                            ((MainActivity) context).getTaxiRequester().requestFirstPayment(PaymentAmountDialog.this, Integer.valueOf(costInput.getText().toString().replaceAll(",", "")));
                        } else {
                            ((DrawerActivity) context).getPaymentPresenter().requestFirstPayment(PaymentAmountDialog.this, Integer.valueOf(costInput.getText().toString().replaceAll(",", "")));
                        }
                    } else {
                        teltenoApplication.getInstance().showMessage("خطا در اتصال به اینترنت", activityType == 1 ? (MainActivity) context: (DrawerActivity) context);
                    }
                } else {
                    // For amounts below 1000, the minimum goes through the shared RialTextView so
                    // the message shows it in the same format as the input.
                    teltenoApplication.getInstance().getRialTextView().setText("1000");
                    teltenoApplication.getInstance().showMessage("حداقل مبلغ افزایش اعتبار " +
                            teltenoApplication.getInstance().getRialTextView().getText() + " تومان می باشد!", activityType == 1? (MainActivity) context: (DrawerActivity) context);
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(costInput.getWindowToken(), 0);
                }
                // Closing hides the keyboard first, as OK does, then dismisses without sending
                // anything.
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    /**
     * Opens the link in any app that views it, then stores transactionKey in the host's
     * pendingTransactionId and closes both dialogs. The key is stored even when no app can
     * open the link.
     */
    public void openPaymentLink(String paymentLink, String transactionKey) {
        // With a null context nothing happens: no link is opened, no key is stored and
        // loadingDialog stays shown.
        if (context != null) {
            try {
                // open with any app that can view the link
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(paymentLink));
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                teltenoApplication.getInstance().showMessage(context
                        .getString(R.string.open_link_error), activityType == 1? ((MainActivity) context):(DrawerActivity) context);
            }

            // The key is stored on whichever host activityType names.
            if (activityType == 1) {
                ((MainActivity) context).pendingTransactionId = transactionKey;
            } else {
                ((DrawerActivity) context).pendingTransactionId = transactionKey;
            }

            // Both dialogs close only after the key is stored; the input dialog was already
            // cancelled before the request.
            loadingDialog.dismiss();
            this.dismiss();
        }
    }

    public void showBankGatewayError() {
        if (context != null) {
            // Shows an error message, then closes the loading dialog and this dialog, so the user
            // must open the dialog again to retry.
            teltenoApplication.getInstance().showMessage("خطا در اتصال به درگاه بانک", activityType == 1? ((MainActivity) context):(DrawerActivity) context);
            loadingDialog.dismiss();
            dismiss();
        }
    }

    public void showConnectionError() {
        if (context != null) {
            // Same steps as showBankGatewayError, with a different message.
            teltenoApplication.getInstance().showMessage("خطا در برقراری ارتباط با سرور، مجدد تلاش نمایید!", activityType == 1? ((MainActivity) context):(DrawerActivity) context);
            loadingDialog.dismiss();
            dismiss();
        }
    }
}
