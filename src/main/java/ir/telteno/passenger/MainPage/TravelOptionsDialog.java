/*
 * Builds the trip-options dialog over MainActivity. It shows source, destination and price, and
 * lets the user toggle a stop time, a two-way trip and a second destination, enter a discount
 * code, and confirm. Each toggle goes through calculatePrice, which first redraws the option with
 * setOptionView (updating the waitTime, twoWay and second-destination fields that the price
 * request reads) and then asks rideRequester for a new cost. A failed or offline request goes to
 * applyOptionAndPrice, which redraws the option in its previous state with the last known price,
 * while the public updatePrice writes a new price. The text of costTxt doubles as a busy flag:
 * while it holds the placeholder written by calculatePrice, toggles, discount submission and
 * confirmation are refused. For delivery and truck services the second destination is hidden and
 * the stop-time button opens a receiver-details dialog instead.
 */
package ir.telteno.passenger.MainPage;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ir.telteno.passenger.R;
import ir.telteno.passenger.favorites.FavoriteActivity.FavoriteLocationViewerActivity;
import ir.telteno.passenger.api.ApiCallback;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.CustomNumberPicker;
import ir.telteno.passenger.utils.CustomeEditText;
import ir.telteno.passenger.utils.NetworkChecker;
import ir.telteno.passenger.utils.RialTextView;
import ir.telteno.passenger.utils.socket.ResponseCallback;

import java.util.Arrays;

public class TravelOptionsDialog extends Dialog {

    private ImageView backBtn;
    FrameLayout confirmBtn;

    private BoldTextView secondDestAddressTxt;
    private BoldTextView stopTimeTxt;
    private BoldTextView twoWayTxt;

    private ImageView stopTimeImg;
    private ImageView twoWayImg;

    BoldTextView sourceAddressTxt;
    BoldTextView destinationAddressTxt;

    RialTextView costTxt;
    BoldTextView costUnitTxt;

    MainActivity mainActivity;
    /**
     * Built lazily on the first showReceiverDialog call and reused afterwards.
     */
    private Dialog receiverDialog;


    private FrameLayout stopTimeBtn;
    private FrameLayout twoWayBtn;


    FrameLayout discountBtn;
    AppCompatImageView discountCodeImg;
    BoldTextView discountCodeTxt;
    RialTextView discountTxt;
    FrameLayout discountLayout;

    /**
     * twoWay, waitTime with waitTimeLabel, and secondLat, secondLng and secondAddress hold the
     * option state that calculatePrice sends and confirm hands back; setOptionView and
     * applyOptionAndPrice rewrite them as options are toggled.
     */
    boolean twoWay = false;
    /**
     * waitTime 0 means no stop; when chosen in this dialog it is the stopTimeValues entry at the
     * index of waitTimeLabel in stopTimeLabels.
     */
    public int waitTime = 0;
    String waitTimeLabel = "";

    private RelativeLayout secondDestLay;
    private AppCompatImageView secondDestRemoveBtn;
    private AppCompatImageView secondDestChooserBtn;

    /**
     * A secondLat of exactly 0 is the test for no second destination throughout this class;
     * turning that option off resets both coordinates and the address together.
     */
    double secondLat = 0 ;
    double secondLng = 0 ;
    String secondAddress = "";

    private final CustomeEditText discountCodeEdit;

    FrameLayout sendDiscountCodeBtn ;

    BoldTextView freeTravelTxt;

    /**
     * discount 0 means no discount applied, which is what leaves discountBtn enabled in the
     * constructor; cost is the undiscounted price, replaced only by updatePrice.
     */
    String discountCode = "";
    int discount = 0 , cost ;

    private BoldTextView secondDestTitle;

    public TravelOptionsDialog(final MainActivity activity, final int price , boolean twoWay,
                               int stopTime , String timeLabel ,double lat  , double lng , String address,
                               String discountCode , int discount) {
        super(activity);
        // The incoming option and discount state is copied into fields before any view is touched,
        // because the setOptionView calls further down read these fields and may reset them.
        this.mainActivity = activity;
        this.cost = price;
        this.twoWay = twoWay;
        this.discountCode = discountCode;
        this.discount = discount;
        this.waitTime = stopTime;
        this.secondAddress = address;
        this.waitTimeLabel = timeLabel;
        this.secondLat = lat ;
        this.secondLng = lng ;

        address.equalsIgnoreCase("");

        // The title feature must be requested before setContentView; requesting it after content
        // is set makes the framework throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.travel_options_dialog);
        // Width fills the screen and height wraps the layout; a null background drops the default
        // dialog frame so only the layout's own drawing shows.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.getWindow().setBackgroundDrawable(null);

        this.discountLayout = (FrameLayout) findViewById(R.id.options_dialog_discount_lay);
        this.discountCodeEdit = (CustomeEditText) findViewById(R.id.discount_code_edittext);
        this.secondDestRemoveBtn = (AppCompatImageView) findViewById(R.id.options_dialog_second_destination_remove_btn);
        this.sendDiscountCodeBtn = (FrameLayout) findViewById(R.id.options_dialog_send_discount_code_btn);
        this.secondDestChooserBtn = (AppCompatImageView) findViewById(R.id.options_dialog_second_destination_chooser_btn);
        this.sourceAddressTxt = (BoldTextView) findViewById(R.id.options_dialog_source_address_txt);
        this.freeTravelTxt = (BoldTextView) findViewById(R.id.options_dialog_free_travel_txt);
        this.destinationAddressTxt = (BoldTextView) findViewById(R.id.options_dialog_destination_address_txt);

        // Source and destination text are copied once from MainActivity; later changes there are
        // not reflected while this dialog lives.
        sourceAddressTxt.setText(activity.sourceAddress);
        destinationAddressTxt.setText(activity.destinationAddress);

        this.stopTimeBtn = (FrameLayout) findViewById(R.id.options_dialog_stop_time_btn);
        this.twoWayBtn = (FrameLayout) findViewById(R.id.options_dialog_is_two_way_btn);
        this.discountCodeImg = (AppCompatImageView) findViewById(R.id.options_dialog_discount_code_img);
        this.discountCodeTxt = (BoldTextView) findViewById(R.id.options_dialog_discount_code_txt);
        this.secondDestLay = (RelativeLayout) findViewById(R.id.options_dialog_second_destination_address_lay);

        this.costTxt = (RialTextView) findViewById(R.id.options_dialog_cost_txt);
        this.costUnitTxt = (BoldTextView) findViewById(R.id.options_dialog_cost_unit_txt);

        this.discountTxt = (RialTextView) findViewById(R.id.options_dialog_discount_txt);

        this.backBtn = (ImageView) findViewById(R.id.options_dialog_back_btn);
        this.discountBtn = (FrameLayout) findViewById(R.id.options_dialog_discount_btn);
        this.stopTimeImg = (AppCompatImageView) findViewById(R.id.options_dialog_stop_time_btn_img);
        this.twoWayImg = (AppCompatImageView) findViewById(R.id.options_dialog_is_two_way_btn_img);

        this.secondDestAddressTxt = (BoldTextView) findViewById(R.id.options_dialog_second_destination_address_txt);
        this.stopTimeTxt = (BoldTextView) findViewById(R.id.options_dialog_stop_time_btn_txt);
        this.twoWayTxt = (BoldTextView) findViewById(R.id.options_dialog_is_two_way_btn_txt);
        this.confirmBtn = (FrameLayout) findViewById(R.id.options_lay_confirm_btn);

        this.secondDestTitle = (BoldTextView) findViewById(R.id.options_dialog_second_destination_address_title);


        secondDestLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row only opens the picker when no second destination is set; with
                // one set the tap does nothing, and removal goes through the remove or chooser
                // buttons.
                if (secondLat == 0) {
                    if (new NetworkChecker(activity).isNetworkAvailable()) {

                        Intent intent = new Intent();
                        // SINGLE_TOP with REORDER_TO_FRONT reuses an existing picker activity
                        // instead of stacking a new one; the result comes back under request code
                        // 5.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("type", 1);
                        intent.setClass(activity, FavoriteLocationViewerActivity.class);
                        activity.startActivityForResult(intent, 5);

                    } else {
                        activity.showToast("اتصال به اینترنت برقرار نیست مجددا تلاش نمایید");
                    }

                }

            }
        });



        // With a discount already applied, the cost row depends on free travel: price 12000 and
        // discount 3000 show 9000 alone for free travel, but 12000 struck through next to 9000
        // otherwise; a discount larger than the price clamps to 0. discountBtn is disabled so the
        // code row cannot be opened again.
        if (discount != 0) {

            if (activity.freeTravel) {

                costTxt.setText(String.valueOf(price - discount < 0 ? 0 : price - discount));

                this.discountCode = discountCode;
                this.discount = discount;
                freeTravelTxt.setVisibility(View.VISIBLE);
                discountBtn.setEnabled(false);
                costTxt.setPaintFlags(costTxt.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                discountCodeImg.setImageResource(R.drawable.ic_gift_active);
                discountCodeTxt.setTextColor(ContextCompat.getColor(activity, R.color.textDark));
                discountLayout.setVisibility(View.GONE);
                discountTxt.setVisibility(View.GONE);


            }
            else {

                costTxt.setText(String.valueOf(price));
                discountTxt.setText(String.valueOf(price - discount < 0 ? 0 : price - discount));
                discountTxt.setVisibility(View.VISIBLE);
                discountBtn.setEnabled(false);
                discountCodeImg.setImageResource(R.drawable.ic_gift_active);
                discountCodeTxt.setTextColor(ContextCompat.getColor(activity, R.color.textDark));
                discountLayout.setVisibility(View.GONE);
                costTxt.setPaintFlags(costTxt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


            }

        }
        else {
            // With no discount the code button stays enabled and only the plain price is shown.
            discountLayout.setVisibility(View.GONE);
            discountBtn.setEnabled(true);
            discountTxt.setVisibility(View.GONE);
            costTxt.setText(String.valueOf(price));
        }


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is routed to the activity's onBackPressed instead of dismissing this dialog
                // directly.
                activity.onBackPressed();
            }
        });


        secondDestRemoveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removing the second destination re-prices the trip; calculatePrice clears the
                // coordinates before its request, so the new price excludes the stop.
                if (new NetworkChecker(activity).isNetworkAvailable()) {

                    calculatePrice(0 , false , ""); // 0 = secondDest , false = turnOff , ""= emptyLabel

                } else {

                    activity.showToast("اتصال به اینترنت برقرار نیست مجددا تلاش نمایید");
                }


            }
        });



        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The placeholder from calculatePrice means a price request is still open, so
                // confirming would send a stale cost; the price views shake instead.
                if (costTxt.getText().toString().equalsIgnoreCase("در حال محاسبه قیمت")) {

                    costTxt.startAnimation(activity.shakeAnimation);
                    discountTxt.startAnimation(activity.shakeAnimation);

                } else  if (TravelOptionsDialog.this.discount != 0 && discountTxt.getText().toString().equalsIgnoreCase("...")) {

                    // When a discount applies, discountTxt keeps the "..." marker set by
                    // calculatePrice until updatePrice or applyOptionAndPrice writes a discounted
                    // amount, so confirm also waits for that.
                    costTxt.startAnimation(activity.shakeAnimation);
                    discountTxt.startAnimation(activity.shakeAnimation);

                } else {

                    // Sends every option field plus the current discount and cost over the socket;
                    // the same values reach MainActivity.setTravelInfo only if the reply's first
                    // argument is true, and the failure callback changes nothing.
                    activity.rideRequester.getSocketController().updateTravelOptions(secondLat, secondLng,
                            TravelOptionsDialog.this.twoWay, waitTimeLabel, waitTime, TravelOptionsDialog.this.discountCode,
                            TravelOptionsDialog.this.discount, cost,
                            new ResponseCallback() {
                                @Override
                                public void onFailure() {

                                }

                                @Override
                                public void onResponse(Object... args) {


                                    // args[0] is cast straight to boolean, so the reply must carry
                                    // a Boolean first; another type throws ClassCastException and
                                    // a null throws NullPointerException on unboxing.
                                    boolean result = (boolean) args[0];


                                    if (result) {

                                        activity.setTravelInfo(cost, secondLat, secondLng, waitTimeLabel, waitTime,
                                                secondAddress, TravelOptionsDialog.this.twoWay,
                                                TravelOptionsDialog.this.discountCode, TravelOptionsDialog.this.discount);

                                    }

                                }
                            });


                    // The dialog closes right after sending, without waiting for the reply; the
                    // callback later reads the fields of this closed dialog.
                    dismiss();

                }

            }
        });





        secondDestChooserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (new NetworkChecker(activity).isNetworkAvailable()) {
                    // The chooser button toggles: with no second destination it opens the picker
                    // like the row tap, otherwise it removes the stop and re-prices as the remove
                    // button does. Unlike the row, it checks the network before choosing a branch.
                    if (secondLat == 0) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("type", 1);
                        intent.setClass(activity, FavoriteLocationViewerActivity.class);
                        activity.startActivityForResult(intent, 5);
                    } else {

                        calculatePrice(0, false, ""); // 0 = secondDest , false = turnOff , "" = emptyLabel

                    }

                } else {
                    activity.showToast("اتصال به اینترنت برقرار نیست مجددا تلاش نمایید");
                }


            }
        });


        // Initial option views follow the constructor arguments: the stop shows active only when
        // waitTime is nonzero and the second destination only when secondLat is nonzero. An
        // inactive result also resets its fields, so lat 0 with a nonempty address clears
        // secondAddress.
        setOptionView(2, (waitTime == 0) ? false : true, waitTimeLabel); // 2 == stopTime
        setOptionView(1, this.twoWay, activity.getResources().getString(R.string.two_way_chooser_txt)); // 1 = twoWay , this.twoWay == bool , label
        setOptionView(0, (secondLat == 0) ? false : true, this.secondAddress); // 0 = secondDest , bool , label



        this.stopTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Delivery services and any service title containing truck reuse this button to
                // show receiver details; no stop time can be chosen for them here.
                if (activity.serviceType.getServiceTitle().equals("delivery") || activity.serviceType.getServiceTitle().contains("truck")) {

                    showReceiverDialog();
                }
                else {
                    if (new NetworkChecker(activity).isNetworkAvailable()) {

                        if (waitTime == 0) {

                            // With no stop set, a number picker lists MainActivity.stopTimeLabels;
                            // its index selects both the label and the matching stopTimeValues
                            // entry, so the arrays must be parallel with stopTimeValues at least
                            // as long.
                            final Dialog dialog = new Dialog(activity);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.stop_timechooser_dialog);


                            FrameLayout chooseBtn = (FrameLayout) dialog.findViewById(R.id.stop_time_choose_btn);
                            final CustomNumberPicker picker = (CustomNumberPicker) dialog.findViewById(R.id.stop_time_number_picker);
                            picker.setMinValue(0);
                            picker.setMaxValue(activity.stopTimeLabels.length - 1);
                            picker.setDisplayedValues(activity.stopTimeLabels);
                            picker.setWrapSelectorWheel(true);
                            // Blocking descendant focus keeps the picker's inner text field from
                            // taking focus, so values change only by scrolling.
                            picker.setDescendantFocusability(CustomNumberPicker.FOCUS_BLOCK_DESCENDANTS);


                            chooseBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                    if (new NetworkChecker(activity).isNetworkAvailable()) {

                                        // If a price request is already open the choice is dropped
                                        // with a toast; the picker closes on every path through
                                        // the dismiss below.
                                        if (!costTxt.getText().toString().equals("در حال محاسبه قیمت")) {


                                            // waitTime and waitTimeLabel are set before
                                            // calculatePrice because setOptionView's active branch
                                            // draws the label but never assigns waitTime, and the
                                            // price request reads waitTime.
                                            waitTime = activity.stopTimeValues[picker.getValue()];
                                            waitTimeLabel = activity.stopTimeLabels[picker.getValue()];

                                            calculatePrice(2 , true , activity.stopTimeLabels[picker.getValue()]); //2  = stop time , true = turnOn  , label




                                        } else {

                                            activity.showToast("لطفا تا محاسبه قیمت منتظر بمانید");

                                        }
                                    } else {

                                        activity.showToast("اتصال به اینترنت برقرار نیست مجددا تلاش نمایید");
                                    }

                                    dialog.dismiss();
                                }
                            });


                            dialog.show();
                        } else if (waitTime != 0) {

                            // Tapping again with a stop set turns it off; calculatePrice zeroes
                            // waitTime through setOptionView before the request and, on failure,
                            // restores it from the label passed here.
                            if (new NetworkChecker(activity).isNetworkAvailable()) {

                                calculatePrice(2, false, waitTimeLabel); // 2 == stop time  , false == turnOff , the label to restore on failure

                            } else {

                                activity.showToast("اتصال به اینترنت برقرار نیست مجددا تلاش نمایید");
                            }
                        }
                    } else {
                        activity.showToast("اتصال به اینترنت برقرار نیست مجددا تلاش نمایید");
                    }
                }
            }
        });

        this.twoWayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (new NetworkChecker(activity).isNetworkAvailable()) {
                    // Two-way flips with each tap: the request asks for the opposite of the
                    // current twoWay, which setOptionView applies before the price call, so false
                    // becomes true and the request is sent with twoWay true.
                    if (!TravelOptionsDialog.this.twoWay) {

                        calculatePrice(1, true, activity.getResources().getString(R.string.two_way_chooser_txt));  // 1 = twoWay , true = turnOn , label

                    } else {

                        calculatePrice(1, false, activity.getResources().getString(R.string.two_way_chooser_txt));  // 1=twoWay , false = turnOff , label

                    }
                } else {
                    activity.showToast("اتصال به اینترنت برقرار نیست مجددا تلاش نمایید");
                }

            }
        });


        this.discountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows or hides the code entry row and swaps the gift icon and text color;
                // no request is made.
                if (discountLayout.getVisibility() == View.VISIBLE) {
                    discountCodeImg.setImageResource(R.drawable.ic_gift_deactive);
                    discountCodeTxt.setTextColor(ContextCompat.getColor(activity, R.color.textLight));
                    discountLayout.setVisibility(View.GONE);
                } else {
                    discountCodeImg.setImageResource(R.drawable.ic_gift_active);
                    discountCodeTxt.setTextColor(ContextCompat.getColor(activity, R.color.textDark));
                    discountLayout.setVisibility(View.VISIBLE);
                }

            }
        });


        sendDiscountCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Acts only while MainActivity holds no discount, with amount 0 and an empty code;
                // otherwise the tap is ignored without a message.
                if (activity.discountAmount == 0 && activity.discountCode.equalsIgnoreCase("")) {

                    if (costTxt.getText().toString().equals("در حال محاسبه قیمت")) {

                        activity.showToast("تا محاسبه قیمت لطفا منتظر بمانید");

                    } else {

                        // The code must contain a non-whitespace character; the untrimmed text is
                        // what gets sent, together with this.cost as a string, so cost 12000 goes
                        // as 12000.
                        if (discountCodeEdit.getText().toString() != null && !discountCodeEdit.getText().toString().trim().equalsIgnoreCase("")
                                && discountCodeEdit.getText().toString().trim().length() > 0) {


                            // No response is handled here; this class changes its discount fields
                            // only in the constructor and in updatePrice.
                            activity.rideRequester.checkDiscountCode(true, activity.originCity, activity.destinationCity,
                                    TravelOptionsDialog.this.cost+"", discountCodeEdit.getText().toString());

                        }
                        else {

                            activity.showToast("لطفا کد تخفیف را به درستی وارد کنید");

                        }


                    }


                }


            }
        });



        // Non-delivery services get the second-destination row and the stop-time option redrawn;
        // delivery and truck services hide the row and relabel the stop-time button as a
        // receiver-info button with its own icon and dark text, matching its click handler above.
        if (!(activity.serviceType.getServiceTitle().equals("delivery")||activity.serviceType.getServiceTitle().contains("truck"))) {
            secondDestLay.setVisibility(View.VISIBLE);
            stopTimeBtn.setEnabled(true);
            setOptionView(2, (waitTime == 0) ? false : true, waitTimeLabel); // 2 == stopTime
        } else {
            secondDestLay.setVisibility(View.GONE);
            stopTimeBtn.setEnabled(true);

            stopTimeTxt.setText("اطلاعات گیرنده");
            stopTimeImg.setImageResource(R.drawable.ic_reciever_info);
            stopTimeTxt.setTextColor(ContextCompat.getColor(activity, R.color.textDark));

        }


    }


    @Override
    public void cancel() {
        super.cancel();
    }

    /**
     * cost is the undiscounted amount, parsed into this.cost so non-numeric text throws
     * NumberFormatException, and price is the amount to pay. The unit label hidden by
     * calculatePrice is shown again first.
     */
    public void updatePrice(String cost, int price, String discountCode, int discount) {
        this.cost = Integer.valueOf(cost);

        costUnitTxt.setVisibility(View.VISIBLE);

        // Free travel shows only the payable amount, clamped at 0, without strike-through, and
        // records the new discount.
        if (mainActivity.freeTravel) {

            costTxt.setText(price >= 0 ? price + "" : "0");

            this.discountCode = discountCode;
            this.discount = discount;
            freeTravelTxt.setVisibility(View.VISIBLE);
            costTxt.setPaintFlags(costTxt.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            discountCodeImg.setImageResource(R.drawable.ic_gift_active);
            discountCodeTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.textDark));
            discountLayout.setVisibility(View.GONE);
            discountTxt.setVisibility(View.GONE);

        } else {


            freeTravelTxt.setVisibility(View.GONE);
            // A discount is detected by comparing the cost text with price: cost 12000 and price
            // 9000 store the discount, strike through 12000 and show 9000 beside it. Equal values
            // only show the cost, leave the discount fields unchanged and keep discountTxt hidden
            // with the marker calculatePrice set.
            if (!cost.equalsIgnoreCase(String.valueOf(price))) {


                this.discount = discount;
                this.discountCode = discountCode;
                costTxt.setText(cost);
                discountTxt.setText(price >= 0 ? price + "" : "0");

                discountTxt.setVisibility(View.VISIBLE);

                costTxt.setPaintFlags(costTxt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                discountCodeImg.setImageResource(R.drawable.ic_gift_active);
                discountCodeTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.textDark));
                discountLayout.setVisibility(View.GONE);

            } else {

                costTxt.setText(cost);

            }

        }
    }




    /**
     * Draws one option as on or off: 2 for the stop time, 1 for two-way, 0 for the second
     * destination. Turning any option off also resets its backing fields, and turning two-way on
     * sets twoWay. label is the text shown while the option is on.
     */
    private void setOptionView(int option , boolean isActive , String label){



        switch (option){

            case 2 :  //Stop Time


                // The active branch only redraws; waitTime and waitTimeLabel must already hold the
                // chosen stop, as the constructor and the picker handler set them.
                if (isActive){


                    stopTimeImg.setImageResource(R.drawable.ic_wait_active);
                    stopTimeTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.textDark));
                    stopTimeTxt.setText(label);


                }
                else{


                    this.waitTime = 0;
                    this.waitTimeLabel = "";
                    stopTimeImg.setImageResource(R.drawable.ic_wait_deactive);
                    stopTimeTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.textLight));
                    stopTimeTxt.setText(mainActivity.getResources().getString(R.string.stop_time_chooser_txt));


                }


                break;


            case 1 :


                if (isActive){

                    this.twoWay = true;

                    twoWayImg.setImageResource(R.drawable.ic_return_active);
                    twoWayTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.textDark));
                    twoWayTxt.setText(label);

                }
                else {


                    this.twoWay = false;

                    twoWayImg.setImageResource(R.drawable.ic_return);
                    twoWayTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.textLight));
                    twoWayTxt.setText(mainActivity.getResources().getString(R.string.two_way_chooser_txt));

                }


                break;


            case  0 ://Second Destination


                // The active branch only redraws with label as the address; secondLat, secondLng
                // and secondAddress are not assigned here.
                if (isActive){


                    secondDestChooserBtn.setImageResource(R.drawable.ic_circle_fill);
                    secondDestAddressTxt.setText(label);
                    secondDestAddressTxt.setVisibility(View.VISIBLE);
                    secondDestTitle.setText("مقصد دوم :");
                    secondDestRemoveBtn.setVisibility(View.VISIBLE);



                }
                else {


                    this.secondLat = 0;
                    this.secondLng = 0;
                    this.secondAddress = "";

                    secondDestChooserBtn.setImageResource(R.drawable.ic_plus_circle);
                    secondDestAddressTxt.setText("");
                    secondDestTitle.setText("انتخاب مقصد دوم");
                    // The address view stays visible even when off, showing empty text under the
                    // chooser title.
                    secondDestAddressTxt.setVisibility(View.VISIBLE);
                    secondDestRemoveBtn.setVisibility(View.GONE);
                }



                break;
        }


    }



    // Reverts the option view after a failed price request and shows the last known price again
    private void applyOptionAndPrice(int option , boolean isActive , String label , String message){


        // isActive is the state the failed request tried to apply, so each case draws the
        // opposite: an attempted turn-on is undone to off, and an attempted turn-off is restored
        // to on using label.
        switch (option){

            case 2 :  //Stop Time

                if (isActive){

                    this.waitTime = 0;
                    this.waitTimeLabel = "";
                    stopTimeImg.setImageResource(R.drawable.ic_wait_deactive);
                    stopTimeTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.textLight));
                    stopTimeTxt.setText(mainActivity.getResources().getString(R.string.stop_time_chooser_txt));
                }
                else{

                    this.waitTimeLabel = label;
                    // The value is recovered by the label's position in stopTimeLabels and read
                    // from the parallel stopTimeValues; label must be one of those labels, since
                    // indexOf gives -1 otherwise and the array read throws.
                    this.waitTime = mainActivity.stopTimeValues[Arrays.asList(mainActivity.stopTimeLabels).indexOf(label)];
                    stopTimeImg.setImageResource(R.drawable.ic_wait_active);
                    stopTimeTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.textDark));
                    stopTimeTxt.setText(label);

                }

                break;


            case 1 :


                if (isActive){

                    this.twoWay = false;

                    twoWayImg.setImageResource(R.drawable.ic_return);
                    twoWayTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.textLight));
                    twoWayTxt.setText(mainActivity.getResources().getString(R.string.two_way_chooser_txt));

                }
                else {

                    this.twoWay = true;
                    twoWayImg.setImageResource(R.drawable.ic_return_active);
                    twoWayTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.textDark));
                    twoWayTxt.setText(label);

                }


                break;


            case  0 ://Second Destination


                if (isActive){

                    this.secondLat = 0;
                    this.secondLng = 0;
                    this.secondAddress = "";


                    secondDestChooserBtn.setImageResource(R.drawable.ic_plus_circle);
                    secondDestAddressTxt.setText("");
                    secondDestTitle.setText("انتخاب مقصد دوم");

                    secondDestAddressTxt.setVisibility(View.VISIBLE);
                    secondDestRemoveBtn.setVisibility(View.GONE);



                }
                else {

                    secondDestChooserBtn.setImageResource(R.drawable.ic_circle_fill);
                    secondDestAddressTxt.setText(label);
                    secondDestAddressTxt.setVisibility(View.VISIBLE);

                    secondDestTitle.setText("مقصد دوم :");

                    secondDestRemoveBtn.setVisibility(View.VISIBLE);

                }



                break;
        }

        mainActivity.showToast(message);


        // The price is redrawn from this.cost and this.discount, which only the constructor and
        // updatePrice set, so a failed request leaves them as they were before it.
        costTxt.setText(String.valueOf(cost));

        costUnitTxt.setVisibility(View.VISIBLE);
        // Cost 12000 with discount 3000 gives 9000: free travel shows only 9000, otherwise 12000
        // struck through beside 9000. Discount 0 leaves the plain cost alone, its strike-through
        // already cleared by calculatePrice.
        int discountedCost = (cost - discount);

        if (mainActivity.freeTravel) {

            costTxt.setText(discountedCost >= 0 ? discountedCost + "" : "0");
            freeTravelTxt.setVisibility(View.VISIBLE);
            costTxt.setPaintFlags(costTxt.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            discountCodeImg.setImageResource(R.drawable.ic_gift_active);
            discountCodeTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.textDark));
            discountLayout.setVisibility(View.GONE);
            discountTxt.setVisibility(View.GONE);

        }
        else {

            freeTravelTxt.setVisibility(View.GONE);

            if (cost != discountedCost) {


                discountTxt.setText(discountedCost >= 0 ? discountedCost + "" : "0");

                discountTxt.setVisibility(View.VISIBLE);
                costTxt.setPaintFlags(costTxt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                discountCodeImg.setImageResource(R.drawable.ic_gift_active);
                discountCodeTxt.setTextColor(ContextCompat.getColor(mainActivity, R.color.textDark));
                discountLayout.setVisibility(View.GONE);

            }

        }


    }


    /**
     * option is 0 for the second destination, 1 for two-way, 2 for the stop time; isActive is the
     * state wanted, and label is the text to show or to restore from on failure.
     */
    public void calculatePrice(final int option , final boolean isActive , final String label){


        // The costTxt placeholder is the single busy flag: a call while it shows only toasts, so
        // this method keeps at most one price request open.
        if (!costTxt.getText().toString().equals("در حال محاسبه قیمت")) {

            costTxt.setText("در حال محاسبه قیمت");
            costUnitTxt.setVisibility(View.GONE);
            costTxt.setPaintFlags(costTxt.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            discountTxt.setText("...");
            discountTxt.setVisibility(View.GONE);


            // setOptionView runs before the request because it sets twoWay or resets waitTime and
            // the second-destination fields, all of which the request below reads.
            setOptionView(option , isActive , label);






            if (new NetworkChecker(mainActivity).isNetworkAvailable()) {

                // Source and destination come from MainActivity.requestParams; the second
                // coordinates are sent as strings, so an absent stop goes as 0.0.
                mainActivity.rideRequester.requestCostWithPreview(1, mainActivity.requestParams.get("source_lat"), mainActivity.requestParams.get("source_lan"),
                        mainActivity.requestParams.get("destination_lat"), mainActivity.requestParams.get("destination_lan"), waitTime,
                        twoWay, secondLat + "", secondLng + "", discountCode, discount, mainActivity.serviceType.getServiceTitle(),
                        new ApiCallback() {


                            // onSuccess does nothing, so the placeholder stays until updatePrice
                            // writes a price.
                            @Override
                            public void onSuccess(Object... args) {

                            }

                            @Override
                            public void onFailure(String errorMessage) {


                                // A failure undoes the option and redraws the last price, with a
                                // toast.
                                applyOptionAndPrice(option , isActive , label , "خطایی رخ داده است. لطفا مجددا تلاش نمایید");

                            }
                        });


            } else {



                // Without a network the option was already redrawn above, so it is reverted at
                // once and no request is sent.
                applyOptionAndPrice(option , isActive , label , "اتصال به اینترنت برقرار نیست. لطفا مجددا تلاش نمایید");

            }


        } else {

            mainActivity.showToast("لطفا تا محاسبه قیمت منتظر بمانید");

        }


    }


    /**
     * Shows MainActivity's receiver name, phone, address and optional notes; the dialog is built
     * only when receiverDialog is null, so receiver values changed later do not appear on
     * reopening.
     */
    public void showReceiverDialog() {


        if (receiverDialog == null) {
            receiverDialog = new Dialog(this.mainActivity);
            receiverDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent decor background lets the layout's own shape show without the default
            // frame.
            receiverDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
            receiverDialog.setContentView(R.layout.receiver_dialog);


            BoldTextView txt_fullname = (BoldTextView) receiverDialog.findViewById(R.id.reciver_dialog_fullname);
            BoldTextView txt_phonenumber = (BoldTextView) receiverDialog.findViewById(R.id.reciver_dialog_phonenumber);
            BoldTextView txt_address = (BoldTextView) receiverDialog.findViewById(R.id.reciver_dialog_address);
            BoldTextView txt_info = (BoldTextView) receiverDialog.findViewById(R.id.reciver_dialog_info);


            String fullname = "نام :\u200c " + this.mainActivity.receiverName;
            SpannableString ss_fullname = new SpannableString(fullname);
            // Only the prefix, up to its length, is tinted with R.color.text; the value after it
            // keeps the view's own color. The three lines below follow the same pattern.
            ss_fullname.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.mainActivity, R.color.text)), 0, "نام :\u200c ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txt_fullname.setText(ss_fullname);

            String phonenumber = "شماره تلفن : " + this.mainActivity.receiverPhone;
            SpannableString ss_phonenumber = new SpannableString(phonenumber);
            ss_phonenumber.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.mainActivity, R.color.text)), 0, "شماره تلفن : ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txt_phonenumber.setText(ss_phonenumber);


            String address = "آدرس : " + this.mainActivity.receiverAddress;
            SpannableString ss_address = new SpannableString(address);
            ss_address.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.mainActivity, R.color.text)), 0, "آدرس : ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txt_address.setText(ss_address);

            // The extra info line appears only when receiverInfo is non-empty. It stays hidden
            // otherwise, as the layout defines it.
            if (!this.mainActivity.receiverInfo.equals("")) {
                txt_info.setVisibility(View.VISIBLE);
                String info = "توضیحات : " + this.mainActivity.receiverInfo;
                SpannableString ss_info = new SpannableString(info);
                ss_info.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.mainActivity, R.color.text)), 0, "توضیحات : ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txt_address.setText(ss_address);
                txt_info.setText(ss_info);
            }


            FrameLayout okBtn = (FrameLayout) receiverDialog.findViewById(R.id.rd_ok_btn);
            // OK only dismisses, keeping receiverDialog for reuse.
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (receiverDialog != null) {
                        receiverDialog.dismiss();
                    }
                }
            });
            receiverDialog.show();
        } else if (!receiverDialog.isShowing()) {
            // Later calls reshow the cached dialog unless it is already on screen.
            receiverDialog.show();
        }
    }


}
