/*
 * Shows a trip's price and discount and lets the user pick wallet or cash payment before
 * confirming. updatePaymentMode redraws the mode icons, the charge label and value and the pay
 * button text, then records the chosen mode in walletSelected. The constructor, both mode buttons
 * and updateCosts all go through it. The pay button compares that mode with the one the dialog
 * opened with, then either just closes or reports the choice to MainActivity through
 * setPaymentType. Its handler casts context to MainActivity without checking activityType, so a
 * DrawerActivity host throws ClassCastException on pay.
 */
package ir.telteno.passenger.payment;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import ir.telteno.passenger.Drawer.DrawerActivity;
import ir.telteno.passenger.MainPage.MainActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.utils.BoldTextView;

public class TravelCostDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private final FrameLayout payButtonLayout;
    private final BoldTextView costValueText;
    private final BoldTextView discountValueText;
    private final BoldTextView chargeValueText;
    private final BoldTextView payButtonText;
    private final BoldTextView costTitleText;
    private final BoldTextView discountTitleText;
    private final BoldTextView chargeTitleText;
    private InputMethodManager inputMethodManager;
    private final AppCompatImageView cashButton;
    private final AppCompatImageView walletButton;
    int activityType = 1;
    private final AppCompatImageView closeIcon;
    /**
     * walletSelected is the mode currently drawn; initialWalletSelected keeps the mode the dialog
     * opened with, so the pay handler can tell whether the user changed it.
     */
    boolean walletSelected = true;
    boolean initialWalletSelected = true;
    /**
     * These hold the latest amounts from the constructor or updateCosts; the mode buttons redraw
     * from them, not from the constructor arguments.
     */
    private int costAmount;
    private int discountAmount;
    /**
     * chargeAmount is the online charge shown when the wallet falls short; updateCosts stores it
     * clamped at zero.
     */
    private int chargeAmount;
    private int walletBalance;


    public TravelCostDialog(Context context, int price, int discount, int charge, boolean walletSelected, int walletCharge) {
        super(context);

        if (context instanceof MainActivity) {
            activityType = 1;
        } else if (context instanceof DrawerActivity) {
            activityType = 2;
        }

        costAmount = price;
        discountAmount = discount;
        chargeAmount = charge;
        this.context = context;
        walletBalance = walletCharge;
        this.walletSelected = walletSelected;
        initialWalletSelected = walletSelected;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.pay_travel_cost_dialog);
        // The window takes full width and content height, and the null background removes the
        // default window background.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.getWindow().setBackgroundDrawable(null);
        costTitleText = (BoldTextView) findViewById(R.id.pay_travel_cost_dialog_cost_title_txt);
        closeIcon = (AppCompatImageView) findViewById(R.id.ab_drawer_icon);
        costValueText = (BoldTextView) findViewById(R.id.pay_travel_cost_dialog_cost_value_txt);
        discountTitleText = (BoldTextView) findViewById(R.id.pay_travel_cost_dialog_discount_title_txt);
        discountValueText = (BoldTextView) findViewById(R.id.pay_travel_cost_dialog_discount_value_txt);
        chargeTitleText = (BoldTextView) findViewById(R.id.pay_travel_cost_dialog_charge_title_txt);
        chargeValueText = (BoldTextView) findViewById(R.id.pay_travel_cost_dialog_charge_value_txt);
        payButtonText = (BoldTextView) findViewById(R.id.pay_travel_cost_dialog_pay_btn_txt);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        payButtonLayout = (FrameLayout) findViewById(R.id.pay_travel_cost_dialog_pay_btn_lay);
        cashButton = (AppCompatImageView) findViewById(R.id.pd_choose_cash_btn);
        walletButton = (AppCompatImageView) findViewById(R.id.pd_choose_wallet_btn);

        // These two labels are set only here; updateCosts changes the stored amounts and the
        // charge line but not these labels.
        costValueText.setText(price + " تومان");
        discountValueText.setText(discount + " تومان");
        updatePaymentMode(costAmount, discountAmount, walletSelected, walletBalance, chargeAmount);

        cashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePaymentMode(costAmount, discountAmount, false, walletBalance, chargeAmount);
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        walletButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePaymentMode(costAmount, discountAmount, true, walletBalance, chargeAmount);
            }
        });

        payButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Once the host reports the trip as paid, the mode cannot change: a toast is shown
                // and the dialog closes.
                if (((MainActivity) context).isPaid) {
                    ((MainActivity) context).showToast("هزینه سفر بصورت اعتباری پرداخت شده است ، بنابراین امکان تغییر نوع پرداخت وجود ندارد");
                    dismiss();
                } else {

                    if (TravelCostDialog.this.walletSelected) {
                        if (((MainActivity) context).isPaid) {
                            dismiss();
                        } else {
                            // This uses the latest values stored by updateCosts. Example: price
                            // 50000, discount 10000, wallet 30000 gives 30000 < 40000, so wallet
                            // and bank are combined.
                            if (walletBalance >= nonNegative((costAmount - discountAmount))) {
                                // full paid with wallet-----------------------------------------------
                                if (initialWalletSelected == TravelCostDialog.this.walletSelected) {
                                    // The wallet covers the amount and the mode is still the one
                                    // the dialog opened with, so nothing changes; after a switch
                                    // to wallet, setPaymentType(true) is sent instead.
                                    dismiss();
                                } else {
                                    ((MainActivity) context).setPaymentType(true);
                                }
                            } else {
                                // payment via wallet and bank-------------------------------------
                                cancel();
                                ((MainActivity) context).setPaymentType(true);
                            }
                        }
                    } else {
                        // With cash chosen, an unchanged mode only closes the dialog; a switch
                        // from wallet to cash sends setPaymentType(false).
                        if (initialWalletSelected == TravelCostDialog.this.walletSelected) {
                            dismiss();
                        } else {
                            ((MainActivity) context).setPaymentType(false);
                        }
                    }

                }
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
     * walletCharge is the wallet balance and walletDebt is the online charge to show. In wallet
     * mode the charge appears when the balance is below price minus discount (clamped at zero),
     * unless a MainActivity host has isPaid. Example: price 50000, discount 10000, balance 30000
     * and debt 10000 show 10000 with the top-up button text; a balance of 40000 shows 0.
     */
    public void updatePaymentMode(int price, int discount, boolean walletSelected, int walletCharge, int walletDebt) {
        if (walletSelected) {
            cashButton.setImageResource(R.drawable.ic_cash_deactive);
            walletButton.setImageResource(R.drawable.ic_wallet_active);
            chargeTitleText.setText("شارژ آنلاین مورد نیاز:");
            // activityType == 1 is checked first, so a DrawerActivity host skips the MainActivity
            // cast and the isPaid read.
            if (walletCharge < nonNegative((price - discount)) && !(activityType == 1 && ((MainActivity) context).isPaid)) {
                // not fully paid with wallet--------------------------------------
                chargeValueText.setText(nonNegative(walletDebt) + " تومان");
                payButtonText.setText("تایید و افزایش اعتبار");
            } else {
                chargeValueText.setText("0 تومان");
                payButtonText.setText("تایید");
            }
            // The mode is recorded after drawing, so the pay handler acts on the mode the user
            // sees.
            this.walletSelected = true;
        } else {
            cashButton.setImageResource(R.drawable.ic_cash_active);
            walletButton.setImageResource(R.drawable.ic_wallet_deactive);
            // Cash mode needs no top-up, so the value line shows the cash to pay instead of
            // walletDebt.
            chargeValueText.setText(nonNegative((price - discount)) + " تومان");
            chargeTitleText.setText("هزینه قابل پرداخت نقدی:");
            payButtonText.setText("تایید (نقدی پرداخت می کنم)");
            this.walletSelected = false;
        }
    }

    /**
     * Stores the new amounts and redraws in the current mode, so a later mode switch uses them
     * too. walletDebt is stored clamped but passed raw, and updatePaymentMode clamps it when
     * shown: a debt of -500 shows 0.
     */
    public void updateCosts(int price, int discount, int wallet, int walletDebt) {
        costAmount = price;
        discountAmount = discount;
        walletBalance = wallet;
        chargeAmount = nonNegative(walletDebt);
        updatePaymentMode(price, discount, walletSelected, wallet, walletDebt);
    }

    public int nonNegative(int x) {
        // Zero and negatives both give 0, so a discount above the price shows 0 rather than a
        // negative amount; for example, 8000 - 10000 = -2000 gives 0.
        if (x <= 0) {
            return 0;
        } else {
            return x;
        }
    }
}
