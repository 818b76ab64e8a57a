package ir.telteno.passenger.MainPage;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import ir.telteno.passenger.LocationPermissionActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.events.EventHub;
import ir.telteno.passenger.callbacks.ResponseCallback;
import ir.telteno.passenger.map.MapController;
import ir.telteno.passenger.payment.TravelCostDialog;
import ir.telteno.passenger.response.ServiceItem;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.Components.RadialProgressView;
import ir.telteno.passenger.utils.DialogManager2;
import java.util.LinkedList;

/**
 * Main screen. It hosts the map and three popups inflated into main_page_layout: car types, travel
 * and address. Each popup field is null whenever its view is not attached, and the matching remove
 * method restores that state.
 */
public class MainActivity extends LocationPermissionActivity
        implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.b_2, GoogleApiClient.c_2,
        com.google.android.gms.location.e, com.google.android.gms.maps.c_2.b_2, com.google.android.gms.maps.c_2.c_3,
        com.google.android.gms.maps.c_2.d_2, com.google.android.gms.maps.c_2.e, com.google.android.gms.maps.c_2.f,
        com.google.android.gms.maps.e, EventHub.RefreshListener, EventHub.MessageListener, EventHub.EndListener {
    GoogleApiClient googleApiClient;
    MapController mapController;
    int cost;
    java.lang.String infoText;
    java.lang.String extraInfoText;
    RelativeLayout drawerHeaderLayout;
    private RelativeLayout closeLayout;
    RelativeLayout carTypesLayout;
    private RelativeLayout carLay;
    RelativeLayout bottomSheetLayout;
    RelativeLayout searchLayout;
    FrameLayout addressMyLocationBtn;

    private BoldTextView availableCountText;
    public TextView priceText;
    public TextView carBaseText;
    private RelativeLayout carBaseLay;
    private View carBaseLinePelak;
    public TextView carCodeText;
    public TextView carBikeText;
    private ImageView driverImage;

    private BoldTextView payBtnText;
    private FrameLayout payBtn;
    private AppCompatImageView stateIcon;
    private BoldTextView addressLabel;
    private AppCompatImageView callBtn;

    private TextView costText2;
    private TextView addressText2;

    private AppCompatImageView infoIcon;
    private RelativeLayout infoContainer;

    private FrameLayout economicBtn;
    private ImageView economicBtnImg;
    private FrameLayout searchLayout2;
    private ImageView ladyBtnImg;
    private FrameLayout timeLayout;
    private ImageView timeIcon;
    private FrameLayout deliveryBtn;
    private ImageView bikeIcon;
    private FrameLayout addressLay;
    private AppCompatImageView addressIcon;
    private BoldTextView addressText;
    /**
     * Must be set from outside; the code here only initialises it.
     */
    public boolean busy = false;
    public RadialProgressView loadingView;
    public DialogManager2 dialogHelper;
    AppPreferences travelManager;
    public MainPageRequests rideRequester;
    double originLatitude = 0;
    double originLongitude = 0;
    java.lang.String costDescription = "";
    java.lang.String secondDestAddress = "";
    java.lang.String sourceAddress = "";
    java.lang.String destinationAddress = "";
    /**
     * Compared with equalsIgnoreCase everywhere, so "wallet" and "Wallet" behave the same. Any
     * other value counts as non-wallet payment.
     */
    java.lang.String paymentType = "wallet";

    public int addressTarget = 0;
    public RelativeLayout bottomPanel;
    Animation itemAnimation;
    TravelCostDialog payCostDialog;
    private FrameLayout changePayBtn;
    private BoldTextView changePayBtnTitle;
    java.lang.String discountCode = "";
    /**
     * Parsed with Integer.valueOf on every pay click, so it must hold only an integer amount. Text
     * with separators or a currency word would throw NumberFormatException.
     */
    java.lang.String costText = "0";
    private TravelReceiptDialog confirmDialog;
    /**
     * Once true, the pay button shows the receipt instead of the cost dialog, and the options
     * dialog is refused.
     */
    public boolean isPaid = false;
    TravelOptionsDialog dialog;
    int discountAmount = 0;
    private boolean isTwoWay = false;
    private int stopTimeValue = 0;
    private java.lang.String stopTime = "";
    private boolean afterPay = false;
    Animation showAnimation;
    Animation hideAnimation;
    @BindView(R.id.main_page_layout)
    RelativeLayout main_page_layout;

    /**
     * The pay button matches titles with case-sensitive equals. The options button uses
     * equalsIgnoreCase for "delivery" and contains for "truck". A new title must fit both checks.
     */
    public ServiceItem serviceType = new ServiceItem("normal", "");

    /**
     * Inside this class, String is the type parameter, not java.lang.String. Items are appended at
     * the tail, and contains is a linear scan.
     */
    class StringQueue<String> {
        private LinkedList<String> items = new LinkedList<>();

        public void clear() {
            items.clear();
        }

        public boolean contains(String o) {
            return items.contains(o);
        }

        public void add(String o) {
            items.addLast(o);
        }

        public boolean hasItems() {
            return !items.isEmpty();
        }

        public int size() {
            return items.size();
        }

    }

    private void createTravelPopup() {
        // Inflating with a null parent drops the root's layout_ attributes, so the params are set
        // by hand further down.
        bottomSheetLayout = (RelativeLayout) ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.travel_popup_top_layout, null);
        payBtn = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_pay_btn);
        stateIcon = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_upadte_info_btn);
        payBtnText = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_pay_btn_txt);

        stateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refresh is requested only while a travel is current. Otherwise the tap does
                // nothing.
                if (travelManager.getCurrentTravel() != null)
                    rideRequester.updateTravelInfo(true);
            }
        });
        carCodeText = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_car_code_txt);
        carBaseText = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_car_base_txt);
        addressLabel = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_payment_type);
        callBtn = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_call_btn);
        infoIcon = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_more_btn);
        infoContainer = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_my_location_btn);
        closeLayout = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_plak_lay);
        carBaseLay = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_car_base_lay);
        carBaseLinePelak = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_car_base_line_pelak);
        carBikeText = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_car_base_bike);
        changePayBtn = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_change_pay_btn);
        changePayBtnTitle = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_change_pay_btn_title);
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status is null-checked first because it may be absent before any travel. Only
                // "travel_started", in any case, counts as started.
                if (travelManager.getTravelStatus() != null && travelManager.getTravelStatus().equalsIgnoreCase("travel_started")) {
                    if (serviceType.getServiceTitle().equals("delivery") || serviceType.getServiceTitle().equals("truck")) {
                        if (!afterPay) {
                            // Keeps at most one receipt on screen. A new receipt is built only
                            // when none exists or the last one was closed.
                            if (confirmDialog == null || (confirmDialog != null && !confirmDialog.isShowing())) {
                                // The payable line is cost minus discount, floored at zero. For
                                // example, 50000 - 10000 gives 40000, and 8000 - 10000 gives 0.
                                confirmDialog = new TravelReceiptDialog(MainActivity.this, costText + " تومان", discountAmount + " تومان", clampToZero(Integer.valueOf(costText) - Integer.valueOf(discountAmount)) + " تومان", paymentType);
                                confirmDialog.show();
                            }
                        }
                    } else {
                        if (!isPaid) {
                            payBtn.setEnabled(true);
                            // Only cost minus discount is clamped, and wallet credit is subtracted
                            // afterwards. The third argument can therefore go negative: 30000 -
                            // 5000 - 40000 gives -15000.
                            payCostDialog = new TravelCostDialog(MainActivity.this, Integer.valueOf(costText),
                                    discountAmount, (clampToZero((Integer.valueOf(costText) - discountAmount)))
                                    - travelManager.getWalletCredit(), paymentType.equalsIgnoreCase("wallet"),
                                    travelManager.getWalletCredit());
                            payCostDialog.show();
                        } else {
                            if (confirmDialog == null || (confirmDialog != null && !confirmDialog.isShowing())) {
                                confirmDialog = new TravelReceiptDialog(MainActivity.this, costText + " تومان", discountAmount + " تومان", clampToZero(Integer.valueOf(costText) - Integer.valueOf(discountAmount)) + " تومان", paymentType);
                                confirmDialog.show();
                            }
                        }
                    }
                } else {
                    // Before the travel starts, delivery and truck open the cost dialog only for
                    // wallet payment. With any other type, the tap does nothing.
                    if (serviceType.getServiceTitle().equals("delivery") || serviceType.getServiceTitle().equals("truck")) {
                        if (paymentType.equalsIgnoreCase("wallet")) {
                            payCostDialog = new TravelCostDialog(MainActivity.this, Integer.valueOf(costText),
                                    discountAmount, (clampToZero((Integer.valueOf(costText) - discountAmount))) - travelManager.getWalletCredit(), paymentType.equalsIgnoreCase("wallet"),
                                    travelManager.getWalletCredit());
                            payCostDialog.show();
                        }
                    } else {
                        payCostDialog = new TravelCostDialog(MainActivity.this, Integer.valueOf(costText),
                                discountAmount, (clampToZero((Integer.valueOf(costText) - discountAmount))) - travelManager.getWalletCredit(),
                                paymentType.equalsIgnoreCase("wallet"),
                                travelManager.getWalletCredit());
                        payCostDialog.show();
                    }


                }
            }
        });
        // Syncs the pay-type controls with paymentType when the popup is built. paymentType
        // defaults to wallet.
        if (paymentType.equalsIgnoreCase("wallet")) {

            setPayType(true);
        } else {
            setPayType(false);
        }
        infoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With location services off, the GPS dialog is shown instead. Nothing else runs
                // until the user returns.
                if (!isLocationEnabled()) {
                    dialogHelper.showGpsDialog();
                } else {
                    // Both the map and googleApiClient.b() must be ready. Otherwise the tap is
                    // ignored silently.
                    if (mapController != null && mapController.getMap() != null)
                        if (googleApiClient != null && googleApiClient.b()) {
                            // Permission is requested only when both fine and coarse are denied.
                            // Either grant is enough to read a location.
                            if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                // Permissions not granted
                                requestLocationPermissions();
                            } else {
                                Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                                // getLastLocation can return null, for example when no fix has
                                // been cached yet. In that case the camera stays put.
                                if (location != null) {
                                    double latitude = location.getLatitude();
                                    double longitude = location.getLongitude();
                                    if (mapController != null && mapController.getMap() != null)
                                        mapController.moveCamera(new LatLng(latitude, longitude), 15);
                                }
                            }

                        }
                }
            }
        });
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Options can be changed for non-delivery services only. Truck is allowed before
                // the travel starts or after payment. Every case is refused once paid.
                if (!serviceType.getServiceTitle().equalsIgnoreCase("delivery")) {
                    // The travel status is read only for titles containing "truck". For those
                    // titles it must be non-null at this point.
                    if ((!serviceType.getServiceTitle().contains("truck")) || !travelManager.getTravelStatus().equalsIgnoreCase("travel_started") || afterPay) {
                        if (!isPaid) {
                            dialog = new TravelOptionsDialog(MainActivity.this, cost, isTwoWay, stopTimeValue, stopTime, originLatitude, originLongitude, secondDestAddress, discountCode, discountAmount);
                            dialog.show();
                        } else
                            showToast("پرداخت انجام شده است، امکان تغییر گزینه ها نیست");
                    } else
                        showToast("پرداخت انجام شده است، امکان تغییر گزینه ها نیست");

                } else
                    showToast("پرداخت انجام شده است، امکان تغییر گزینه ها نیست");
            }
        });
        // showAnimation and hideAnimation must already be assigned before this method runs. Their
        // listeners are set here unconditionally.
        bottomSheetLayout.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        driverImage = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_driver_img);
        priceText = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_cost_txt);
        costText2 = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_driver_name);
        addressText2 = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_driver_car_model);
        // Full width and content height. No alignment rule is added, unlike the car types sheet.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomSheetLayout.setLayoutParams(params);
        LayoutAnimationController controller = new LayoutAnimationController(itemAnimation);
        bottomSheetLayout.setLayoutAnimation(controller);
        // Added last, so it is drawn above every earlier child of main_page_layout.
        main_page_layout.addView(bottomSheetLayout);
    }

    /**
     * Safe to call repeatedly. Removal errors are swallowed, and the field is cleared either way,
     * so the next show inflates a fresh view.
     */
    public void removePickupPopup() {
        if (drawerHeaderLayout != null) {
            ViewGroup v = (ViewGroup) drawerHeaderLayout.getParent();
            if (v != null) {
                try {
                    v.removeView(drawerHeaderLayout);
                } catch (Exception ignored) {
                }
            }
        }
        drawerHeaderLayout = null;
    }

    public void removeDestinationPopup() {
        if (searchLayout != null) {
            ViewGroup v = (ViewGroup) searchLayout.getParent();
            if (v != null) {
                try {
                    v.removeView(searchLayout);
                } catch (Exception ignored) {
                }
            }
        }
        searchLayout = null;
    }

    public void removeTravelPopup() {
        if (bottomSheetLayout != null) {
            ViewGroup v = (ViewGroup) bottomSheetLayout.getParent();
            if (v != null) {
                try {
                    v.removeView(bottomSheetLayout);
                } catch (Exception ignored) {
                }
            }
        }
        bottomSheetLayout = null;
    }

    public void removeCarTypesPopup() {
        if (carTypesLayout != null) {
            ViewGroup v = (ViewGroup) carTypesLayout.getParent();
            if (v != null) {
                try {
                    v.removeView(carTypesLayout);
                } catch (Exception ignored) {
                }
            }
        }
        carTypesLayout = null;
    }

    private void showCarTypes(ResponseCallback responseCallback) {
        // Inflated once and reused. Later calls only adjust visibility and selection, and the
        // listeners are not re-registered.
        if (carTypesLayout == null) {
            carTypesLayout = (RelativeLayout) ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.car_types_bottomsheet, null);
            carLay = carTypesLayout.findViewById(R.id.car_type_dialog_car_lay);
            availableCountText = carTypesLayout.findViewById(R.id.car_type_dialog_car_count_txt);
            bottomPanel = carTypesLayout.findViewById(R.id.car_type_dialog_car_count_lay);
            addressLay = carTypesLayout.findViewById(R.id.car_type_dialog_address_lay);
            addressText = carTypesLayout.findViewById(R.id.car_type_dialog_address_txt);
            loadingView = carTypesLayout.findViewById(R.id.car_type_dialog_car_count_loading);
            addressIcon = carTypesLayout.findViewById(R.id.car_type_dialog_address_img);
            addressMyLocationBtn = carTypesLayout.findViewById(R.id.address_popups_my_location_btn);
            economicBtn = carTypesLayout.findViewById(R.id.car_types_bottomsheet_economic_btn);
            economicBtnImg = carTypesLayout.findViewById(R.id.car_types_bottomsheet_economic_btn_img);
            searchLayout2 = carTypesLayout.findViewById(R.id.car_types_bottomsheet_lady_btn);
            ladyBtnImg = carTypesLayout.findViewById(R.id.car_types_bottomsheet_lady_btn_img);
            timeLayout = carTypesLayout.findViewById(R.id.car_types_bottomsheet_truck_btn);
            timeIcon = carTypesLayout.findViewById(R.id.car_types_bottomsheet_truck_btn_img);
            deliveryBtn = carTypesLayout.findViewById(R.id.car_types_bottomsheet_delivery_btn);
            bikeIcon = carTypesLayout.findViewById(R.id.car_types_bottomsheet_delivery_btn_img);

            economicBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Indices 0 to 3 follow the economic, lady, truck and delivery buttons, in
                    // that order.
                    selectServiceType(0);
                }
            });
            searchLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectServiceType(1);
                }
            });
            timeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectServiceType(2);
                }
            });
            deliveryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectServiceType(3);
                }
            });
            addressMyLocationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isLocationEnabled()) {
                        dialogHelper.showGpsDialog();
                    } else {
                        if (mapController != null && mapController.getMap() != null)
                            if (googleApiClient != null && googleApiClient.b()) {
                                if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    // Permissions not granted
                                    requestLocationPermissions();
                                } else {
                                    Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                                    if (location != null) {
                                        double latitude = location.getLatitude();
                                        double longitude = location.getLongitude();
                                        if (mapController != null && mapController.getMap() != null)
                                            mapController.moveCamera(new LatLng(latitude, longitude), 15);
                                    }
                                }

                            }
                    }
                }
            });
            // Target 1 hides the car row and count panel and keeps the current service. Every
            // other target resets the service to normal.
            if (addressTarget == 1) {
                carLay.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.GONE);
            } else {
                serviceType.setServiceTitle("normal");
            }
            // Icons start with economy shown active, matching the "normal" title set above.
            economicBtnImg.setImageResource(R.drawable.ic_economy_active);
            ladyBtnImg.setImageResource(R.drawable.ic_lady_deactive);
            timeIcon.setImageResource(R.drawable.ic_truck_deactive);
            bikeIcon.setImageResource(R.drawable.ic_bike_deactive);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Pinned to the bottom edge.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            carTypesLayout.setLayoutParams(params);
            LayoutAnimationController controller = new LayoutAnimationController(itemAnimation);
            carTypesLayout.setLayoutAnimation(controller);
            // Target 2 hides the same panels. The service has already been reset to normal,
            // because 2 is not 1.
            if (addressTarget == 2) {
                carLay.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.GONE);
            }
            // Inserted at child index 2, so it sits below views at higher indices, including the
            // travel popup. main_page_layout must already have at least two children, or addView
            // throws.
            main_page_layout.addView(carTypesLayout, 2);
            // Stays hidden while a travel is current, even though it is attached.
            if (travelManager.getCurrentTravel() != null) {
                carTypesLayout.setVisibility(View.GONE);
            } else {
                carTypesLayout.setVisibility(View.VISIBLE);
            }
            // The callback runs synchronously, after the sheet is attached and its visibility set.
            if (responseCallback != null) {
                responseCallback.onComplete();
            }
        } else {
            if (carTypesLayout != null) {
                // On reuse, target 0 restores the panels and resets to normal. Target 1 hides
                // them. Target 2 leaves the previous visibility and selection unchanged.
                if (addressTarget == 1) {
                    carLay.setVisibility(View.GONE);
                    bottomPanel.setVisibility(View.GONE);
                } else if (addressTarget == 0) {
                    carLay.setVisibility(View.VISIBLE);
                    bottomPanel.setVisibility(View.VISIBLE);
                    economicBtnImg.setImageResource(R.drawable.ic_economy_active);
                    ladyBtnImg.setImageResource(R.drawable.ic_lady_deactive);
                    timeIcon.setImageResource(R.drawable.ic_truck_deactive);
                    bikeIcon.setImageResource(R.drawable.ic_bike_deactive);
                    serviceType.setServiceTitle("normal");
                }
                if (travelManager.getCurrentTravel() != null) {
                    carTypesLayout.setVisibility(View.GONE);
                } else {
                    carTypesLayout.setVisibility(View.VISIBLE);
                }
                if (responseCallback != null) {
                    responseCallback.onComplete();
                }

            }
        }
    }
}
