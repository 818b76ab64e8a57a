package ir.telteno.passenger.MainPage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.SupportMapFragment;
import ir.telteno.passenger.LocationPermissionActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.events.EventHub;
import ir.telteno.passenger.favorites.FavoriteActivity.FavoriteLocationViewerActivity;
import ir.telteno.passenger.payment.PaymentAmountDialog;
import ir.telteno.passenger.response.ServiceItem;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.CustomNumberPicker;
import ir.telteno.passenger.utils.CustomeEditText;
import ir.telteno.passenger.utils.DialogManager2;
import ir.telteno.passenger.utils.NetworkChecker;
import ir.telteno.passenger.utils.RialTextView;
import java.util.LinkedList;

/**
 * Main map screen. It builds the trip request popup (payment type, discount code, second
 * destination, stop time, two-way trip) and receives map, location and event-hub callbacks through
 * the listed interfaces.
 */
public class MainActivity extends LocationPermissionActivity implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.b_2, GoogleApiClient.c_2, com.google.android.gms.location.e, com.google.android.gms.maps.c_2.b_2, com.google.android.gms.maps.c_2.c_3, com.google.android.gms.maps.c_2.d_2, com.google.android.gms.maps.c_2.e, com.google.android.gms.maps.c_2.f, com.google.android.gms.maps.e, EventHub.RefreshListener, EventHub.MessageListener, EventHub.EndListener {

    @BindView(R.id.ab_cancel_btn)
    BoldTextView ab_cancel_btn;
    @BindView(R.id.ab_support_btn)
    BoldTextView ab_support_btn;
    @BindView(R.id.map_search_btn)
    AppCompatImageView map_search_btn;
    @BindView(R.id.request_travel_popup_cash_pay_type_btn)
    BoldTextView request_travel_popup_cash_pay_type_btn;
    @BindView(R.id.request_travel_popup_online_pay_type_btn)
    BoldTextView request_travel_popup_online_pay_type_btn;
    @BindView(R.id.request_travel_popup_is_two_way_btn)
    FrameLayout request_travel_popup_is_two_way_btn;
    @BindView(R.id.request_travel_popup_stop_time_btn)
    FrameLayout request_travel_popup_stop_time_btn;
    @BindView(R.id.request_travel_popup_discount_lay)
    FrameLayout request_travel_popup_discount_lay;

    @BindView(R.id.request_travel_popup_second_destination_address_lay)
    RelativeLayout request_travel_popup_second_destination_address_lay;
    @BindView(R.id.request_travel_popup_second_destination_chooser_btn)
    AppCompatImageView request_travel_popup_second_destination_chooser_btn;
    @BindView(R.id.request_travel_popup_second_destination_remove_btn)
    AppCompatImageView request_travel_popup_second_destination_remove_btn;
    @BindView(R.id.request_travel_popup_cost_txt)
    RialTextView request_travel_popup_cost_txt;
    @BindView(R.id.request_travel_popup_discount_code_img)
    AppCompatImageView request_travel_popup_discount_code_img;
    @BindView(R.id.request_travel_popup_discount_code_txt)
    BoldTextView request_travel_popup_discount_code_txt;
    @BindView(R.id.discount_code_edittext)
    CustomeEditText discount_code_edittext;
    @BindView(R.id.request_travel_popup_send_discount_code_btn)
    FrameLayout request_travel_popup_send_discount_code_btn;
    @BindView(R.id.request_travel_popup_discount_btn)
    FrameLayout request_travel_popup_discount_btn;
    @BindView(R.id.request_travel_popup_request_btn)
    FrameLayout request_travel_popup_request_btn;
    @BindView(R.id.source_destination_chooser_marker_img)
    ImageView source_destination_chooser_marker_img;
    public MainPageRequests rideRequester;
    public DialogManager2 dialogHelper;
    public String sourceLat;
    public String destLat;
    public String destLng;
    public String destinationTitle;
    public boolean busy = false;
    int cost;
    public SupportMapFragment mapFragment;
    AppPreferences travelManager;
    PaymentAmountDialog paymentManager;
    /**
     * A value of 0 is read as "no origin chosen yet" by the second-destination handlers, so a real
     * origin exactly on latitude 0 would also count as unset.
     */
    double originLatitude = 0;
    public String originCity = "";
    public String destinationCity = "";
    boolean freeTravel = false;
    String costDescription = "";
    /**
     * Only "wallet" or "cash" is ever assigned in this file. The default matches the online button
     * being the selected one.
     */
    String paymentType = "wallet";
    String discountCode = "";
    String costText = "0";
    public boolean isPaid = false;
    int discountAmount = 0;
    /**
     * Indexed by the stop-time picker position, in step with stopTimeLabels. It needs at least as
     * many entries as stopTimeLabels, or a pick near the end throws. Example: position 6 gives 45
     * together with the seventh label.
     */
    int[] stopTimeValues = {5, 10, 15, 20, 25, 30, 45, 60, 90, 120, 150, 180, 210, 240};
    private BoldTextView addressLabel;
    private String shareLink = "";
    private boolean isTwoWay = false;
    private int stopTimeValue = 0;
    private String stopTime = "";
    private PeykDetailsDialog dialog2;
    private boolean afterPay = false;
    String requestCode;
    public ServiceItem serviceType = new ServiceItem("normal", "");

    // Simple ordered collection backed by a linked list
    class ItemQueue<T> {
        private LinkedList<T> items = new LinkedList<>();

        public void clear() {
            items.clear();
        }

        public boolean contains(T item) {
            return items.contains(item);
        }

        public void add(T item) {
            items.addLast(item);
        }

        public boolean hasItems() {
            return !items.isEmpty();
        }

        public int size() {
            return items.size();
        }
    }

    /**
     * Every view field used here is filled by ButterKnife binding, so this must run after binding
     * or the first setOnClickListener call meets a null.
     */
    private void setupClickListeners() {
        request_travel_popup_online_pay_type_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPayTypeButtons(true);
            }
        });
        request_travel_popup_cash_pay_type_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPayTypeButtons(false);
            }
        });

        map_search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSearchLayout();
            }
        });
        ab_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel is sent only while a travel id exists and the trip has not reached
                // "travel_started". A stored id with a null state would throw here.
                if (travelManager.getTravelId() != null) {
                    if (!travelManager.getTravelState().equalsIgnoreCase("travel_started")) {
                        sendMessageIfOnline(travelManager.getTravelId());
                    }
                }
            }
        });
        ab_support_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "سفرینو");
                // shareLink starts as an empty string, so sharing before it is set sends the text
                // with no link.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "سلام، با نرم افزار سفرینو در حال سفر هستم، با لینک زیر میتونی وضعیت سفر منو ببینی:\n" + shareLink);
                sharingIntent.setType("text/plain");
                startActivity(Intent.createChooser(sharingIntent, "اشتراک گذاری با"));
            }
        });
        request_travel_popup_discount_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cost label doubles as a busy flag. While it shows the calculating text,
                // discount changes are refused, because cost is not final yet.
                if (request_travel_popup_cost_txt.getText().toString().equals("در حال محاسبه هزینه")) {
                    showToast("تا محاسیه هزینه لطفا منتظر بمانید");
                } else {
                    // A free trip has no discount panel; tapping only shows the reason held in
                    // costDescription.
                    if (freeTravel) {
                        showToast(costDescription);
                    } else if (request_travel_popup_discount_lay.getVisibility() == View.VISIBLE) {
                        request_travel_popup_discount_code_img.setImageResource(R.drawable.ic_gift_deactive);
                        request_travel_popup_discount_code_txt.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.textLight));
                        request_travel_popup_discount_lay.setVisibility(View.GONE);
                    } else {
                        request_travel_popup_discount_code_img.setImageResource(R.drawable.ic_gift_active);
                        request_travel_popup_discount_code_txt.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.textDark));
                        request_travel_popup_discount_lay.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        request_travel_popup_send_discount_code_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (request_travel_popup_cost_txt.getText().toString().equals("در حال محاسبه هزینه")) {
                    showToast("در حال محاسبه هزینه");
                } else {
                    // The code must be non-blank after trimming, but it is sent untrimmed. The
                    // cost goes as a decimal string, so 12000 becomes "12000".
                    if (discount_code_edittext.getText().toString() != null && !discount_code_edittext.getText().toString().trim().equalsIgnoreCase("") && discount_code_edittext.getText().toString().trim().length() > 0) {
                        rideRequester.checkDiscountCode(true, originCity, destinationCity, "" + cost, discount_code_edittext.getText().toString());
                    } else {
                        showToast("لطفا کد تخفیف را به درستی وارد کنید");
                    }
                }
            }
        });

        request_travel_popup_second_destination_chooser_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new NetworkChecker(getApplicationContext()).isNetworkAvailable()) {
                    // With no origin yet, the favorites screen is opened for a pick (type 1,
                    // request code 5). Otherwise the cost is requested again with option 0.
                    if (originLatitude == 0) {
                        Intent intent = new Intent();
                        // SINGLE_TOP with REORDER_TO_FRONT brings an existing favorites screen
                        // forward instead of stacking another copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("type", 1);
                        intent.setClass(MainActivity.this, FavoriteLocationViewerActivity.class);
                        startActivityForResult(intent, 5);
                    } else {
                        if (new NetworkChecker(getApplicationContext()).isNetworkAvailable()) {
                            requestCost(0, false, "");
                        } else {
                            showToast("اتصال به اینترنت برقرار نیست. لطفا مجددا تلاش نمایید");
                        }
                    }
                } else {
                    showToast("اتصال به اینترنت برقرار نیست. لطفا مجددا تلاش نمایید");
                }


            }
        });
        request_travel_popup_second_destination_address_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check sits inside the origin test, so with an origin set this tap
                // does nothing.
                if (originLatitude == 0) {
                    if (new NetworkChecker(getApplicationContext()).isNetworkAvailable()) {
                        if (originLatitude == 0) {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("type", 1);
                            intent.setClass(MainActivity.this, FavoriteLocationViewerActivity.class);
                            startActivityForResult(intent, 5);
                        }
                    } else {
                        showToast("اتصال به اینترنت برقرار نیست. لطفا مجددا تلاش نمایید");
                    }
                }
            }
        });
        request_travel_popup_second_destination_remove_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new NetworkChecker(getApplicationContext()).isNetworkAvailable()) {
                    requestCost(0, false, "");
                } else {
                    showToast("اتصال به اینترنت برقرار نیست. لطفا مجددا تلاش نمایید");
                }
            }
        });
        request_travel_popup_stop_time_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only delivery and truck services get the detail dialog; every other service uses
                // the stop-time picker. "delivery" ignores case, while the "truck" match is
                // case-sensitive.
                if (serviceType.getServiceTitle().equalsIgnoreCase("delivery") || serviceType.getServiceTitle().contains("truck")) {
                    if (dialogHelper != null) {
                        // The old dialog's listener is removed before dismissing it. Otherwise its
                        // onDismiss would fire and set dialog2 to null after the new dialog is
                        // assigned.
                        if (dialog2 != null) {
                            try {
                                dialog2.setOnDismissListener(null);
                                dialog2.dismiss();
                            } catch (Exception ignored) {
                            }
                            dialog2 = null;
                        }
                    }
                    dialog2 = new PeykDetailsDialog(MainActivity.this, MainActivity.this, cost, sourceLat, destinationTitle, destLat, destLng, afterPay);
                    dialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Clearing dialog2 on dismiss makes the next tap build a fresh dialog.
                            // Calling dismiss again here is on an already-dismissed dialog, and
                            // any exception is swallowed.
                            try {
                                dialog2.setOnDismissListener(null);
                                dialog2.dismiss();
                                dialog2 = null;
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    dialog2.show();
                } else {
                    // A stop time of 0 means none chosen, so the picker opens. Once one is set, a
                    // tap requests cost for option 2 with false and an empty label instead of
                    // reopening it.
                    if (stopTimeValue == 0) {
                        final Dialog dialog = new Dialog(MainActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.stop_timechooser_dialog);
                        FrameLayout stopTimeChooseBtn = (FrameLayout) dialog
                                .findViewById(R.id.stop_time_choose_btn);
                        final CustomNumberPicker numberPicker = (CustomNumberPicker) dialog
                                .findViewById(R.id.stop_time_number_picker);
                        numberPicker.setMinValue(0);

                        // Picker positions run from 0 to the last label, which is the valid index
                        // range for both stop-time arrays.
                        numberPicker.setMaxValue(stopTimeLabels.length - 1);
                        numberPicker.setDisplayedValues(stopTimeLabels);
                        // Without wrapping, the wheel stops at the shortest and longest choices
                        // instead of cycling from one end to the other.
                        numberPicker.setWrapSelectorWheel(false);
                        // Blocking descendant focus keeps the picker's inner text field from
                        // taking focus and opening the keyboard.
                        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                        stopTimeChooseBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (new NetworkChecker(getApplicationContext()).isNetworkAvailable()) {
                                    // The choice is dropped while a price calculation is shown,
                                    // and the dialog still closes below.
                                    if (request_travel_popup_cost_txt.getText().toString().equals("در حال محاسبه قیمت")) {
                                        showToast("لطفا تا محاسبه قیمت منتظر بمانید");
                                    } else {
                                        // The numeric value and the label come from the same
                                        // picker position. Both are stored before the cost request
                                        // so they stay paired.
                                        stopTimeValue = stopTimeValues[numberPicker.getValue()];
                                        stopTime = stopTimeLabels[numberPicker.getValue()];
                                        requestCost(2, true, stopTimeLabels[numberPicker.getValue()]);
                                    }
                                } else {
                                    showToast("اتصال به اینترنت برقرار نیست. لطفا مجددا تلاش نمایید");
                                }

                                // The dialog closes on every path, including no network, so a
                                // failed pick needs another tap on the stop-time button.
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    } else {
                        if (new NetworkChecker(getApplicationContext()).isNetworkAvailable()) {
                            requestCost(2, false, "");
                        } else {
                            showToast("اتصال به اینترنت برقرار نیست. لطفا مجددا تلاش نمایید");
                        }
                    }
                }
            }
        });
        request_travel_popup_is_two_way_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new NetworkChecker(getApplicationContext()).isNetworkAvailable()) {
                    // The flag sent is the opposite of the current isTwoWay (true when currently
                    // one-way). isTwoWay itself is not changed here.
                    if (!isTwoWay) {
                        requestCost(1, true, getResources().getString(R.string.two_way_chooser_txt));
                    } else {
                        requestCost(1, false, getResources().getString(R.string.two_way_chooser_txt));
                    }
                } else {
                    showToast("اتصال به اینترنت برقرار نیست. لطفا مجددا تلاش نمایید");
                }

            }
        });


        initLocationRequest();

        source_destination_chooser_marker_img.setVisibility(View.VISIBLE);

        // The request button and the chooser marker both start the same request.
        request_travel_popup_request_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTravel();
            }
        });
        source_destination_chooser_marker_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTravel();
            }
        });

    }

    /**
     * true selects the online button and stores "wallet"; false selects cash. Background color 0
     * is fully transparent, which clears the highlight from the other button.
     */
    public void showPayTypeButtons(boolean isWallet) {
        if (isWallet) {
            paymentType = "wallet";
            request_travel_popup_online_pay_type_btn.setBackgroundResource(R.drawable.round_corner_btn_bg);
            request_travel_popup_cash_pay_type_btn.setBackgroundColor(0);
            request_travel_popup_online_pay_type_btn.setTextColor(Color.WHITE);
            request_travel_popup_cash_pay_type_btn.setTextColor(ContextCompat.getColor(this, R.color.textDark));
        } else {
            paymentType = "cash";
            request_travel_popup_cash_pay_type_btn.setBackgroundResource(R.drawable.round_corner_btn_bg);
            request_travel_popup_online_pay_type_btn.setBackgroundColor(0);
            request_travel_popup_online_pay_type_btn.setTextColor(ContextCompat.getColor(this, R.color.textDark));
            request_travel_popup_cash_pay_type_btn.setTextColor(Color.WHITE);
        }
    }

    /**
     * Unlike showPayTypeButtons, this updates the label text rather than the buttons. Only the
     * cash branch refreshes the payment button.
     */
    public void setPayType(boolean isWallet) {
        if (isWallet) {
            paymentType = "wallet";
            if (addressLabel != null) {
                addressLabel.setText("آنلاین");
            }
        } else {
            paymentType = "cash";
            if (addressLabel != null) {
                addressLabel.setText("نقدی");
            }
            // costText must hold plain digits; anything else, such as grouped "12,000", makes
            // Integer.valueOf throw. It starts as "0".
            updatePaymentButton(travelManager.getWallet(), paymentType, Integer.valueOf(costText).intValue(), discountAmount, isPaid);
        }
    }

}
