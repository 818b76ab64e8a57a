package ir.telteno.passenger.MainPage;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.t;

import ir.telteno.passenger.LocationPermissionActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.Comment.CommentActivity;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.events.EventHub;
import ir.telteno.passenger.map.MapController;
import ir.telteno.passenger.response.ServiceItem;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.DialogManager2;
import ir.telteno.passenger.utils.ListItem;
import ir.telteno.passenger.utils.Components.RadialProgressView;
import ir.telteno.passenger.utils.RialTextView;
import java.util.HashMap;
import java.util.LinkedList;

public class MainActivity extends LocationPermissionActivity
        implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.b_2,
        GoogleApiClient.c_2, com.google.android.gms.location.e,
        com.google.android.gms.maps.c_2.b_2, com.google.android.gms.maps.c_2.c_3,
        com.google.android.gms.maps.c_2.d_2, com.google.android.gms.maps.c_2.e,
        com.google.android.gms.maps.c_2.f, com.google.android.gms.maps.e,
        EventHub.RefreshListener, EventHub.MessageListener, EventHub.EndListener {

    /**
     * 0 until the first fix has moved the camera, then 1.
     */
    int retryCount2 = 0;
    ImageView drawerIconImage;
    AppCompatImageView backgroundImage;
    private FrameLayout bottomLayout;
    public DialogManager2 dialogHelper;
    double originLatitude = 0;
    double originLongitude = 0;
    String sourceName;
    int cost;
    String carCode = "";
    String carBase;
    String driverName = "";
    String driverAvatar = "";
    String dateTime;
    String travelId = "";
    String secondDestAddress = "";
    /**
     * Payment type sent to the comment screen; it starts as "wallet".
     */
    String paymentType = "wallet";
    AppPreferences travelManager;
    GoogleApiClient googleApiClient;
    MapController mapController;
    public int addressTarget = 0;
    com.google.android.gms.maps.model.d_2 sourceMarker;
    com.google.android.gms.maps.model.d_2 destinationMarker;
    com.google.android.gms.maps.model.d_2 routeMarker;
    public SupportMapFragment mapFragment;
    HashMap<String, String> requestParams = new HashMap<>();
    Animation rotateAnimation;
    t imageLoader;
    private FrameLayout notFoundLayout;
    private FrameLayout cancelLayout;
    double estimatedCost = 0;
    double currentLng = 0;
    String carModel = "";
    String costText = "0";
    public boolean isPaid = false;
    int discountAmount = 0;
    private boolean commentPending = false;
    private String shareLink = "";
    private boolean isTwoWay = false;
    private int stopTimeValue = 0;
    private String stopTime = "";
    private int rate;
    /**
     * Starts as the "normal" service; titles are compared case-insensitively except "truck", which
     * is a substring match.
     */
    public ServiceItem serviceType = new ServiceItem("normal", "");

    LocationManager locationManager;
    public MainPageRequests rideRequester;

    public void fetchCurrentLocation() {

        if (!isLocationEnabled()) {
            scheduleLoadingDismiss();
            return;
        }

        // Every early return dismisses the loading state, so a missing client, map or permission
        // never leaves it spinning.
        if (googleApiClient == null || !googleApiClient.b() || mapController == null || mapController.getMap() == null) {
            scheduleLoadingDismiss();
            return;
        }

        // Location is read if either fine or coarse permission is granted; only both missing stops
        // it.
        if (android.support.v4.app.a_2.b(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED &&
                android.support.v4.app.a_2.b(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            scheduleLoadingDismiss();
            return;
        }

        // Only the first call asks for a location fix; afterwards the map's current camera target
        // is used directly.
        if (retryCount2 == 0) {

            com.google.android.gms.location.f.a(this).e()
                    .a(this, new com.google.android.gms.c.b_2() {
                        @Override
                        public void a(final Exception e2) {
                            scheduleLoadingDismiss();
                        }
                    })
                    .a(this, new com.google.android.gms.c.c_2<Location>() {
                        @Override
                        public void a(Location location) {

                        }

                    })
                    .a(this, new com.google.android.gms.c.a_2<Location>() {

                        @Override
                        public void a(com.google.android.gms.c.e<Location> task) {

                            if (task.b() && task.c() != null) {
                                try {
                                    Location location = task.c();
                                    // estimatedCost holds the latitude of the fix here, and
                                    // currentLng holds its longitude; together they form the point
                                    // the camera centres on.
                                    estimatedCost = location.getLatitude();
                                    currentLng = location.getLongitude();


                                    LatLng currentLatLng = new LatLng(estimatedCost, currentLng);

                                    // Move the camera only on the first location fix
                                    if (retryCount2 == 0 && mapController != null && mapController.getMap() != null) {
                                        mapController.moveCamera(currentLatLng, 14);
                                        retryCount2 = 1;
                                    }

                                    // Nearby drivers are queried only while no address is being
                                    // picked (addressTarget 0) and no travel is stored. The query
                                    // uses the camera target, not the raw fix.
                                    if (addressTarget == 0 && travelManager != null && travelManager.getCurrentTravel() == null) {

                                        if (mapController != null && mapController.getMap() != null) {


                                            rideRequester.requestNearbyDrivers(

                                                    String.valueOf(mapController.getCameraTarget().latitude),
                                                    String.valueOf(mapController.getCameraTarget().longitude),
                                                    serviceType.getServiceTitle())


                                            ;
                                            scheduleLoadingDismiss();

                                        }
                                    }
                                } catch (Exception e) {

                                }
                            } else {
                                // A failed task or a null location still dismisses the loading
                                // state.
                                scheduleLoadingDismiss();
                            }

                        }


                    });

        }
        else {
            if (addressTarget == 0 && travelManager != null && travelManager.getCurrentTravel() == null) {

                if (mapController != null && mapController.getMap() != null) {


                    rideRequester.requestNearbyDrivers(

                            String.valueOf(mapController.getCameraTarget().latitude),
                            String.valueOf(mapController.getCameraTarget().longitude),
                            serviceType.getServiceTitle())


                    ;
                    scheduleLoadingDismiss();

                }
            }
        }
    }

    /**
     * Elements are only appended or cleared, never removed one by one; contains2 scans the whole
     * list.
     */
    class StringQueue<T> {

        private LinkedList<T> items = new LinkedList<>();

        // Remove all the elements from the queue
        public void clear() {
            items.clear();
        }

        // Checks whether the queue contains the element
        public boolean contains2(T element) {
            return items.contains(element);
        }

        // Add an element to the end of the queue
        public void add(T element) {
            items.addLast(element);
        }

        // Checks whether the queue holds any element
        public boolean isNotEmpty() {
            return !items.isEmpty();
        }

        // Return the size of the queue
        public int size() {
            return items.size();
        }
    }


    public void openCommentPage() {
        // This only acts while the app is not in the foreground. Without an active session, the
        // request is only remembered in commentPending, and nothing is launched.
        if (!teltenoApplication.inForeground) {
            if (!teltenoApplication.sessionActive) {
                commentPending = true;
            } else if (!costText.equalsIgnoreCase("")) {

                // Open dialogs and the taxi tracking marker are cleared through the event bus
                // before the comment screen opens.
                org.greenrobot.eventbus.c_2.a().d(new ListItem("dismiss_all_dialogs"));
                org.greenrobot.eventbus.c_2.a().d(new ListItem("removeTaxiTrackMarker"));

                Intent i = new Intent();

                // These flags bring an existing CommentActivity forward instead of stacking a
                // second one.
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                i.putExtra("driver_name", driverName);
                i.putExtra("driver_car_model", carModel);
                i.putExtra("car_base", carBase);
                i.putExtra("car_code", carCode);
                i.putExtra("cost", costText);
                i.putExtra("is_paid", isPaid);
                i.putExtra("rate", rate);
                i.putExtra("is_two_way", isTwoWay);
                i.putExtra("stop_time", stopTime);
                i.putExtra("stop_time_value", stopTimeValue);
                i.putExtra("share_link", shareLink);
                i.putExtra("discount_amount", discountAmount);
                i.putExtra("date_time", dateTime);
                i.putExtra("pay_type", paymentType);

                // The payable total is cost minus discount, passed through clampToZero: costText
                // "12000" with discountAmount 3000 gives "9000". costText must hold a plain
                // integer, or Integer.valueOf throws before the activity starts.
                i.putExtra("total_cost", "" + clampToZero(Integer.valueOf(costText) - Integer.valueOf(discountAmount)));
                i.putExtra("driver_avatar", driverAvatar);

                i.setClass(MainActivity.this, CommentActivity.class);

                // Cleared before launching so a later call does not reopen the page for the same
                // trip.
                commentPending = false;

                // Request code 3 identifies this screen's result in onActivityResult.
                startActivityForResult(i, 3);


            }
        }
    }

    /**
     * Shows the disabled-location dialog as a side effect, so callers need not show their own.
     */
    public boolean ensureLocationEnabled() {
        if (!isLocationEnabled()) {
            dialogHelper.showLocationDisabledDialog();
            return false;
        }
        return true;
    }

    public boolean isLocationEnabled() {
        int locationMode = 0;
        String locationProviders;

        // From API 19 the single LOCATION_MODE setting decides. A missing setting leaves
        // locationMode at 0, which equals LOCATION_MODE_OFF and so reports disabled.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                locationMode = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            // Before API 19 the allowed-providers list is searched by substring. 3, 1 and 2 only
            // need to be nonzero; an empty or null list leaves 0 and reports disabled.
            locationProviders = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (!TextUtils.isEmpty(locationProviders)) {
                if (locationProviders.contains(LocationManager.GPS_PROVIDER) && locationProviders.contains(android.location.LocationManager.NETWORK_PROVIDER)) {
                    locationMode = 3;
                } else if (locationProviders.contains(android.location.LocationManager.GPS_PROVIDER)) {
                    locationMode = 1;
                } else if (locationProviders.contains(android.location.LocationManager.NETWORK_PROVIDER)) {
                    locationMode = 2;
                }
            }
        }
        //Neither Network nor GPS is turned on
        if (locationMode == 0) {
            return false;
        } else {
            return true;
        }
    }

    public void postSaveTravelError(int code, String message) {
        org.greenrobot.eventbus.c_2.a().d(new ListItem("save_travel_error", code, message));
    }


    /**
     * Polling starts first; then the id and the "taxi_founded" state are saved through
     * travelManager before listeners hear "customer_confirm_travel".
     */
    public void onTaxiFound(String travelId) {

        startTaxiPolling();
        this.travelId = travelId;
        this.travelManager.setTravelId(this.travelId);
        this.travelManager.setTravelState("taxi_founded");
        org.greenrobot.eventbus.c_2.a().d(new ListItem("customer_confirm_travel"));
    }
    public MainPageRequests getTaxiRequester() {
        return rideRequester;
    }


    private void initMap() {
        // Without Play services only the update dialog is shown, and locationManager and
        // mapFragment stay null.
        if (!isPlayServicesAvailable()) {
            dialogHelper.showUpdateDialog();
        } else {
            locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            mapFragment = (SupportMapFragment) d().a(R.id.map);
            mapFragment.a(this);

        }
    }

    public void start_rotate_anim(View view) {
        // The rotation is loaded once and shared. It is started only on a view with no running
        // animation, so repeated calls do not restart it.
        if (rotateAnimation == null) {
            rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        }

        if (view.getAnimation() == null) {
            view.startAnimation(rotateAnimation);
        }
    }

    @BindView(R.id.request_travel_popup_discount_code_txt)
    BoldTextView request_travel_popup_discount_code_txt;
    @BindView(R.id.request_travel_popup_discount_code_img)
    AppCompatImageView request_travel_popup_discount_code_img;
    @BindView(R.id.request_travel_popup_discount_lay)
    FrameLayout request_travel_popup_discount_lay;
    @BindView(R.id.request_travel_popup_second_destination_address)
    BoldTextView request_travel_popup_second_destination_address;

    @BindView(R.id.request_travel_popup_second_destination_address_title)
    BoldTextView request_travel_popup_second_destination_address_title;

    @BindView(R.id.request_travel_popup_second_destination_chooser_btn)
    AppCompatImageView request_travel_popup_second_destination_chooser_btn;
    @BindView(R.id.request_travel_popup_second_destination_remove_btn)
    AppCompatImageView request_travel_popup_second_destination_remove_btn;

    @BindView(R.id.request_travel_popup_is_two_way_btn_img)
    AppCompatImageView request_travel_popup_is_two_way_btn_img;
    @BindView(R.id.request_travel_popup_is_two_way_btn_txt)
    BoldTextView request_travel_popup_is_two_way_btn_txt;

    @BindView(R.id.request_travel_popup_stop_time_btn_img)
    AppCompatImageView request_travel_popup_stop_time_btn_img;
    @BindView(R.id.request_travel_popup_stop_time_btn_txt)
    BoldTextView request_travel_popup_stop_time_btn_txt;

    @BindView(R.id.request_travel_popup_cost_txt)
    RialTextView request_travel_popup_cost_txt;


    @BindView(R.id.request_travel_popup)
    RelativeLayout request_travel_popup;

    @BindView(R.id.request_travel_popup_cost_unit)
    BoldTextView request_travel_popup_cost_unit;

    @BindView(R.id.request_travel_popup_discounted_txt)
    RialTextView request_travel_popup_discounted_txt;

    /**
     * resetRequestPopup2 runs first; the discount code is then shown as inactive and its row
     * hidden before the popup appears.
     */
    private void resetRequestPopup() {
        resetRequestPopup2();
        request_travel_popup_discount_code_img.setImageResource(R.drawable.ic_gift_deactive);
        request_travel_popup_discount_code_txt.setTextColor(android.support.v4.a.c_2.c(this, R.color.textLight));
        request_travel_popup_discount_lay.setVisibility(View.GONE);

        request_travel_popup.setVisibility(View.VISIBLE);
    }


    public void setSearchingState(boolean isVisible) {

        if (isVisible) {

            bottomLayout.setVisibility(View.VISIBLE);
            cancelLayout.setVisibility(View.GONE);
            notFoundLayout.setVisibility(View.GONE);
            // "truck" is matched with contains, so every truck variant shares one title and image.
            // Any unknown title falls through to the taxi look.
            if (serviceType.getServiceTitle().equalsIgnoreCase("delivery")) {
                searchingTitle.setText("در حال پیدا کردن پیک");
                backgroundImage.setImageResource(R.drawable.background_bike);
            } else if (serviceType.getServiceTitle().contains("truck")) {
                searchingTitle.setText("در حال پیدا کردن وانت");
                backgroundImage.setImageResource(R.drawable.background_truck);
            } else if (serviceType.getServiceTitle().equalsIgnoreCase("lady")) {
                searchingTitle.setText("در حال پیدا کردن تاکسی");
                backgroundImage.setImageResource(R.drawable.background_lady);
            } else {
                backgroundImage.setImageResource(R.drawable.background_taxi);
                searchingTitle.setText("در حال پیدا کردن تاکسی");
            }
            drawerIconImage.setVisibility(View.VISIBLE);
            drawerIconImage.setImageDrawable((AnimationDrawable) android.support.v4.a.c_2.a(MainActivity.this,
                    R.drawable.frame_anim));
            // Starting the frame animation is posted so it runs after the drawable is attached;
            // starting it too early has no effect.
            drawerIconImage.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((AnimationDrawable) drawerIconImage.getDrawable()).start();
                    } catch (Exception ex) {
                    }
                }
            });

        } else {
            notFoundLayout.setVisibility(View.VISIBLE);

            // Only delivery, truck, lady and normal set a message; any other title keeps whatever
            // text was shown before.
            if (serviceType.getServiceTitle().equalsIgnoreCase("delivery")) {
                notFoundText.setText("متاسفانه پیک موتوری پیدا نشد!");
            } else if (serviceType.getServiceTitle().contains("truck")) {
                notFoundText.setText("متاسفانه وانت بار پیدا نشد!");
            } else if (serviceType.getServiceTitle().equalsIgnoreCase("lady") || serviceType.getServiceTitle().equalsIgnoreCase("normal")) {
                notFoundText.setText("متاسفانه تاکسی پیدا نشد!");
            }


            backgroundImage.setImageResource(R.drawable.finding_taxi);
            drawerIconImage.setImageResource(R.drawable.search_taxi_one);
            drawerIconImage.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            cancelLayout.setVisibility(View.VISIBLE);
        }

    }

    private BoldTextView searchingTitle;
    private BoldTextView notFoundText;
    private RadialProgressView progressView;
    private AutoCompleteTextView searchInput;
    private ImageView clearButton;

    public void setProgressVisible(boolean visible) {
        try {
            // INVISIBLE keeps the clear button's space so the field does not shift while the
            // spinner shows.
            if (visible) {
                if (progressView != null) {
                    progressView.setVisibility(View.VISIBLE);
                }
                if (clearButton != null) {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            } else {
                if (progressView != null) {
                    try {
                        progressView.setVisibility(View.GONE);
                    } catch (Exception ex) {
                    }
                }
                if (searchInput != null) {
                    // When loading ends, the clear button returns only if the search field has
                    // text.
                    if (!searchInput.getText().toString().equalsIgnoreCase("")) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }


    /**
     * position picks the option: 0 second destination, 1 two-way, 2 stop time or delivery details.
     * checked true means the option is being turned off and reset to its default look; false
     * applies it with label as the shown text.
     */
    public void updateRequestOption(int position, boolean checked, String label, String toastText) {
        switch (position) {
            case 0:
                if (checked) {
                    request_travel_popup_second_destination_chooser_btn.setImageResource(R.drawable.ic_plus_circle);
                    request_travel_popup_second_destination_address.setText("");
                    request_travel_popup_second_destination_address_title.setText("انتخاب مقصد دوم");
                    request_travel_popup_second_destination_address.setVisibility(View.GONE);
                    request_travel_popup_second_destination_remove_btn.setVisibility(View.GONE);
                    if (routeMarker != null) {
                        routeMarker.a();
                    }
                    // originLatitude and originLongitude hold the second destination; 0,0 together
                    // with the removed request keys means none is chosen.
                    originLatitude = 0;
                    originLongitude = 0;
                    secondDestAddress = "";
                    if (requestParams.containsKey("second_destination_lat")) {
                        requestParams.remove("second_destination_lat");
                    }
                    if (requestParams.containsKey("second_destination_lan")) {
                        requestParams.remove("second_destination_lan");
                    }
                } else {
                    request_travel_popup_second_destination_chooser_btn.setImageResource(R.drawable.ic_circle_fill);
                    request_travel_popup_second_destination_address.setText(label);
                    request_travel_popup_second_destination_remove_btn.setVisibility(View.VISIBLE);
                    request_travel_popup_second_destination_address.setVisibility(View.VISIBLE);
                    request_travel_popup_second_destination_address_title.setText("مقصد دوم :");
                    mapController.setAddingMarker(true);
                    // A marker is added only when none exists, so repeated selections keep the
                    // first pin. The adding flag is set on the controller only around this call.
                    if (routeMarker == null) {
                        routeMarker = mapController.addMarker(new LatLng(originLatitude, originLongitude),
                                R.drawable.pin_destination_second
                        , 0.0F);
                    }
                    mapController.setAddingMarker(false);
                }
                break;
            case 1:
                if (checked) {
                    isTwoWay = false;
                    request_travel_popup_is_two_way_btn_img.setImageResource(R.drawable.ic_return);
                    request_travel_popup_is_two_way_btn_txt.setTextColor(android.support.v4.a.c_2.c(this, R.color.textLight));
                    request_travel_popup_is_two_way_btn_txt.setText(getResources().getString(R.string.two_way_chooser_txt));
                } else {
                    isTwoWay = true;
                    request_travel_popup_is_two_way_btn_img.setImageResource(R.drawable.ic_return_active);
                    request_travel_popup_is_two_way_btn_txt.setTextColor(android.support.v4.a.c_2.c(this, R.color.textDark));
                    request_travel_popup_is_two_way_btn_txt.setText(label);
                }
                break;
            case 2:
                // For delivery and any title containing "truck", checked is ignored and the button
                // always offers to edit details; stop time fields are left untouched.
                if (serviceType.getServiceTitle().equalsIgnoreCase("delivery") ||
                        serviceType.getServiceTitle().contains("truck")) {
                    request_travel_popup_stop_time_btn_txt.setText("ویرایش جزئیات");
                    request_travel_popup_stop_time_btn_img.setImageResource(R.drawable.ic_reciever_info);
                    request_travel_popup_stop_time_btn_txt.setTextColor(android.support.v4.a.c_2.c(this, R.color.textDark));

                } else {
                    if (checked) {
                        stopTimeValue = 0;
                        stopTime = "";
                        request_travel_popup_stop_time_btn_img.setImageResource(R.drawable.ic_wait_deactive);
                        request_travel_popup_stop_time_btn_txt.setTextColor(android.support.v4.a.c_2.c(this, R.color.textLight));
                        request_travel_popup_stop_time_btn_txt.setText(getResources().getString(R.string.stop_time_chooser_txt));
                    } else {
                        request_travel_popup_stop_time_btn_img.setImageResource(R.drawable.ic_wait_active);
                        request_travel_popup_stop_time_btn_txt.setTextColor(android.support.v4.a.c_2.c(this, R.color.textDark));
                        request_travel_popup_stop_time_btn_txt.setText(label);
                    }
                }
                break;
        }
        showToast(toastText);
        // A nonzero discount shows cost minus discount through clampToZero, with the original
        // price struck through; cost 50000 with discount 10000 displays 40000. With no discount,
        // only the formatted full cost is shown.
        if (discountAmount != 0) {
            request_travel_popup_discounted_txt.setText(String.valueOf(clampToZero(Integer.valueOf(cost) -
                    discountAmount)));
            request_travel_popup_discounted_txt.setVisibility(View.VISIBLE);
            request_travel_popup_cost_txt.setPaintFlags(request_travel_popup_cost_txt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            request_travel_popup_discounted_txt.setVisibility(View.VISIBLE);
            request_travel_popup_cost_unit.setVisibility(View.VISIBLE);
        } else {
            request_travel_popup_cost_txt.setText(request_travel_popup_cost_txt.formatNumber(String.valueOf(cost)));
            request_travel_popup_cost_unit.setVisibility(View.VISIBLE);
        }
    }
}
