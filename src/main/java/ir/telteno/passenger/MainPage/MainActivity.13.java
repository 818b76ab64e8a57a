package ir.telteno.passenger.MainPage;

import android.graphics.Paint;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import ir.telteno.passenger.LocationPermissionActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.callback.ResponseCallback;
import ir.telteno.passenger.events.EventHub;
import ir.telteno.passenger.map.MapController;
import ir.telteno.passenger.response.ServiceItem;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.NetworkChecker;
import ir.telteno.passenger.utils.NotificationHelper;
import ir.telteno.passenger.utils.RialTextView;
import java.util.HashMap;
import java.util.LinkedList;

public class MainActivity extends LocationPermissionActivity
        implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.b_2, GoogleApiClient.c_2,
        com.google.android.gms.location.e, com.google.android.gms.maps.c_2.b_2, com.google.android.gms.maps.c_2.c_3,
        com.google.android.gms.maps.c_2.d_2, com.google.android.gms.maps.c_2.e, com.google.android.gms.maps.c_2.f,
        com.google.android.gms.maps.e, EventHub.RefreshListener, EventHub.MessageListener,
        EventHub.EndListener {

    //------------------------------------------ VARIABLES----------------------------------------
    public NotificationHelper userManager;
    public MainPageRequests rideRequester;
    public ServiceItem serviceType = new ServiceItem("normal", "");
    MapController mapController;
    RelativeLayout carTypesLayout;
    String requestId;
    double originLatitude = 0;
    double originLongitude = 0;
    boolean backPressedOnce = false;
    String secondDestAddress = "";
    HashMap<String, String> requestParams = new HashMap<String, String>();
    String discountCode = "";
    int discountAmount = 0;
    String driverName = "";
    com.google.android.gms.maps.model.d_2 routeMarker;
    @BindView(R.id.request_travel_popup_second_destination_chooser_btn)
    AppCompatImageView request_travel_popup_second_destination_chooser_btn;
    @BindView(R.id.request_travel_popup_second_destination_address_lay)
    RelativeLayout request_travel_popup_second_destination_address_lay;
    @BindView(R.id.request_travel_popup_second_destination_address_title)
    BoldTextView request_travel_popup_second_destination_address_title;
    @BindView(R.id.request_travel_popup_second_destination_address)
    BoldTextView request_travel_popup_second_destination_address;
    @BindView(R.id.request_travel_popup_second_destination_remove_btn)
    AppCompatImageView request_travel_popup_second_destination_remove_btn;
    @BindView(R.id.request_travel_popup_change_pay_btn)
    RelativeLayout request_travel_popup_change_pay_btn;
    @BindView(R.id.request_travel_popup_change_pay_btn_title)
    BoldTextView request_travel_popup_change_pay_btn_title;
    @BindView(R.id.request_travel_popup_change_pay_btn_title_bg)
    View request_travel_popup_change_pay_btn_title_bg;
    @BindView(R.id.request_travel_popup_stop_time_btn)
    FrameLayout request_travel_popup_stop_time_btn;
    @BindView(R.id.request_travel_popup_stop_time_btn_img)
    AppCompatImageView request_travel_popup_stop_time_btn_img;
    @BindView(R.id.request_travel_popup_stop_time_btn_txt)
    BoldTextView request_travel_popup_stop_time_btn_txt;
    @BindView(R.id.request_travel_popup_is_two_way_btn_img)
    AppCompatImageView request_travel_popup_is_two_way_btn_img;
    @BindView(R.id.request_travel_popup_is_two_way_btn_txt)
    BoldTextView request_travel_popup_is_two_way_btn_txt;
    @BindView(R.id.request_travel_popup_cost_txt)
    RialTextView request_travel_popup_cost_txt;
    @BindView(R.id.request_travel_popup_discounted_txt)
    RialTextView request_travel_popup_discounted_txt;
    @BindView(R.id.request_travel_popup_cost_unit)
    BoldTextView request_travel_popup_cost_unit;
    @BindView(R.id.request_travel_popup_request_btn)
    FrameLayout request_travel_popup_request_btn;
    private ImageView economicBtnImg, ladyBtnImg, timeIcon, bikeIcon;
    private boolean isTwoWay = false;
    private int stopTimeValue = 0;
    private String stopTime = "";
    private boolean afterPay = false;

    /**
     * Zero and negatives map to 0, e.g. -5 gives 0 and 7 gives 7.
     */
    public int clampToZero(int valueToClamp) {
        if (valueToClamp <= 0) {
            return 0;
        } else {
            return valueToClamp;
        }
    }

    /**
     * A FIFO list of any element type: add appends at the tail, and contains2 tests with equals.
     */
    class StringQueue<E> {

        private LinkedList<E> items = new LinkedList<>();

        public void clear() {
            items.clear();
        }

        public boolean contains2(E e) {
            return items.contains(e);
        }

        public void add(E item) {
            this.items.addLast(item);
        }

        // true while the queue still holds items
        public boolean isEmpty() {
            return !items.isEmpty();
        }

        public int size() {
            return items.size();
        }
    }

    /**
     * Puts the request popup back to its default state. It clears the second destination, its
     * marker and its request params, turns two-way off and clears the stop time. Delivery and
     * truck services get the details button in place of the stop-time chooser, and their
     * second-destination row is hidden.
     */
    private void resetRequestPopup2() {
        request_travel_popup_change_pay_btn_title.setVisibility(View.VISIBLE);
        request_travel_popup_change_pay_btn.setVisibility(View.VISIBLE);
        request_travel_popup_second_destination_address_lay.setVisibility(View.VISIBLE);
        request_travel_popup_stop_time_btn.setEnabled(true);

        if (serviceType.getServiceTitle().equals("delivery") || serviceType.getServiceTitle().contains("truck")) {

            request_travel_popup_second_destination_address_lay.setVisibility(View.GONE);
            request_travel_popup_stop_time_btn_txt.setText("ویرایش جزئیات");
            request_travel_popup_stop_time_btn_txt
                    .setTextColor(ContextCompat.getColor(this, R.color.textDark));
            request_travel_popup_stop_time_btn_img.setImageResource(R.drawable.ic_reciever_info);

            // The delayed runnables run after this whole method returns. Their visibility changes
            // therefore override the VISIBLE settings made at the top.
            if (afterPay) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        request_travel_popup_change_pay_btn_title.setVisibility(View.GONE);
                        request_travel_popup_change_pay_btn_title_bg.setVisibility(View.GONE);
                        // The width is changed on the existing params object. It takes effect on
                        // the next layout pass, which the visibility changes in this runnable
                        // trigger.
                        request_travel_popup_request_btn.getLayoutParams().width =
                                LinearLayout.LayoutParams.MATCH_PARENT;
                    }
                }, 5);
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        request_travel_popup_change_pay_btn_title_bg.setVisibility(View.VISIBLE);
                        request_travel_popup_change_pay_btn_title.setVisibility(View.VISIBLE);
                        request_travel_popup_change_pay_btn.setVisibility(View.VISIBLE);
                        request_travel_popup_request_btn.getLayoutParams().width = 0;
                        request_travel_popup_change_pay_btn.getLayoutParams().width = 0;
                    }
                }, 5);
            }

        } else {

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    request_travel_popup_change_pay_btn_title_bg.setVisibility(View.VISIBLE);
                    request_travel_popup_change_pay_btn_title.setVisibility(View.VISIBLE);
                    request_travel_popup_change_pay_btn.setVisibility(View.VISIBLE);
                    request_travel_popup_request_btn.getLayoutParams().width = 0;
                    request_travel_popup_change_pay_btn.getLayoutParams().width = 0;
                }
            }, 5);
            request_travel_popup_stop_time_btn_img.setImageResource(R.drawable.ic_wait_deactive);
            request_travel_popup_stop_time_btn_txt
                    .setTextColor(ContextCompat.getColor(this, R.color.textLight));
            request_travel_popup_stop_time_btn_txt
                    .setText(getResources().getString(R.string.stop_time_chooser_txt));
        }

        request_travel_popup_second_destination_chooser_btn
                .setImageResource(R.drawable.ic_plus_circle);
        request_travel_popup_second_destination_address.setText("");
        request_travel_popup_second_destination_address_title.setText("انتخاب مقصد دوم");
        request_travel_popup_second_destination_address.setVisibility(View.GONE);
        request_travel_popup_second_destination_remove_btn.setVisibility(View.GONE);

        // The marker is dropped and the field nulled together. Option 0 then creates a fresh
        // marker only when this field is null.
        if (routeMarker != null) {
            routeMarker.a();
            routeMarker = null;
        }

        // These two fields hold the second destination's coordinates; 0 marks "none chosen".
        // requestCost sends them as the second-destination arguments, and option 0 places the
        // second pin there.
        originLatitude = 0;
        originLongitude = 0;
        secondDestAddress = "";
        if (requestParams.containsKey("second_destination_lat"))
            requestParams.remove("second_destination_lat");
        if (requestParams.containsKey("second_destination_lan"))
            requestParams.remove("second_destination_lan");

        request_travel_popup_is_two_way_btn_img.setImageResource(R.drawable.ic_return);
        request_travel_popup_is_two_way_btn_txt
                .setTextColor(ContextCompat.getColor(this, R.color.textLight));
        request_travel_popup_is_two_way_btn_txt
                .setText(getResources().getString(R.string.two_way_chooser_txt));
        isTwoWay = false;

        stopTime = "";
        stopTimeValue = 0;
    }

    /**
     * optionType 0 is the second destination, 1 is two-way and 2 is the stop time; any other value
     * does nothing. optionTARGET2 is the label shown when isAdd is true. The popup updates
     * immediately, before the cost request completes.
     */
    private void updatePopupOption(int optionType, boolean isAdd, String optionTARGET2) {
        switch (optionType) {

            case 1:

                if (isAdd) {
                    isTwoWay = true;
                    request_travel_popup_is_two_way_btn_img.setImageResource(R.drawable.ic_return_active);
                    request_travel_popup_is_two_way_btn_txt
                            .setTextColor(ContextCompat.getColor(this, R.color.textDark));
                    request_travel_popup_is_two_way_btn_txt.setText(optionTARGET2);
                } else {
                    isTwoWay = false;
                    request_travel_popup_is_two_way_btn_img.setImageResource(R.drawable.ic_return);
                    request_travel_popup_is_two_way_btn_txt
                            .setTextColor(ContextCompat.getColor(this, R.color.textLight));
                    request_travel_popup_is_two_way_btn_txt
                            .setText(getResources().getString(R.string.two_way_chooser_txt));
                }
                break;

            case 2:

                // For delivery and truck services this button always shows the details label,
                // whatever isAdd says, and stopTime is left untouched.
                if (serviceType.getServiceTitle().equalsIgnoreCase("delivery") ||
                        serviceType.getServiceTitle().contains("truck")) {

                    request_travel_popup_stop_time_btn_txt.setText("ویرایش جزئیات");
                    request_travel_popup_stop_time_btn_img.setImageResource(R.drawable.ic_reciever_info);
                    request_travel_popup_stop_time_btn_txt
                            .setTextColor(ContextCompat.getColor(this, R.color.textDark));

                } else if (isAdd) {

                    request_travel_popup_stop_time_btn_img.setImageResource(R.drawable.ic_wait_active);
                    request_travel_popup_stop_time_btn_txt
                            .setTextColor(ContextCompat.getColor(this, R.color.textDark));
                    request_travel_popup_stop_time_btn_txt.setText(optionTARGET2);

                } else {

                    request_travel_popup_stop_time_btn_img
                            .setImageResource(R.drawable.ic_wait_deactive);
                    request_travel_popup_stop_time_btn_txt
                            .setTextColor(ContextCompat.getColor(this, R.color.textLight));
                    request_travel_popup_stop_time_btn_txt
                            .setText(getResources().getString(R.string.stop_time_chooser_txt));
                    stopTime = "";
                    stopTimeValue = 0;

                }

                break;

            case 0:
                if (isAdd) {
                    request_travel_popup_second_destination_chooser_btn
                            .setImageResource(R.drawable.ic_circle_fill);
                    request_travel_popup_second_destination_address.setText(optionTARGET2);
                    request_travel_popup_second_destination_remove_btn.setVisibility(View.VISIBLE);
                    request_travel_popup_second_destination_address.setVisibility(View.VISIBLE);
                    request_travel_popup_second_destination_address_title.setText("مقصد دوم :");
                    // Only the later call stands, so the my-location button ends up disabled.
                    mapController.setMyLocationButtonEnabled(true);

                    // An existing marker is kept where it is, not moved to the new coordinates.
                    if (routeMarker == null) {
                        routeMarker = mapController.addMarker(
                                new LatLng(originLatitude, originLongitude), R.drawable.pin_destination_second,
                                0);
                    }
                    mapController.setMyLocationButtonEnabled(false);
                } else {
                    request_travel_popup_second_destination_chooser_btn
                            .setImageResource(R.drawable.ic_plus_circle);
                    request_travel_popup_second_destination_address.setText("");
                    request_travel_popup_second_destination_address_title.setText("انتخاب مقصد دوم");
                    request_travel_popup_second_destination_address.setVisibility(View.GONE);
                    request_travel_popup_second_destination_remove_btn.setVisibility(View.GONE);

                    if (routeMarker != null) {
                        routeMarker.a();
                        routeMarker = null;
                    }

                    originLatitude = 0;
                    originLongitude = 0;
                    secondDestAddress = "";

                    if (requestParams.containsKey("second_destination_lat"))
                        requestParams.remove("second_destination_lat");
                    if (requestParams.containsKey("second_destination_lan"))
                        requestParams.remove("second_destination_lan");
                }
                break;

            default:
                break;

        }
    }

    /**
     * Refreshes the displayed cost for an option change. The cost text doubles as a busy flag:
     * while it holds the literal set below, further calls only show a toast and change nothing.
     */
    private void requestCost(final int optionType, final boolean isAdd, final String target2) {

        if (request_travel_popup_cost_txt.getText().toString().equals("در حال محاسبه قیمت")) {
            showToast("لطفا تا محاسبه قیمت منتظر بمانید");
        } else {

            request_travel_popup_cost_txt.setText("در حال محاسبه قیمت");
            request_travel_popup_cost_unit.setVisibility(View.GONE);
            // Clears any strike-through left from an earlier discounted price, keeping all other
            // paint flags.
            request_travel_popup_cost_txt
                    .setPaintFlags(request_travel_popup_cost_txt.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            request_travel_popup_discounted_txt.setText("...");
            request_travel_popup_discounted_txt.setVisibility(View.GONE);

            // This must run before the request is built, because option 1 sets isTwoWay, which the
            // request reads.
            updatePopupOption(optionType, isAdd, target2);

            if (new NetworkChecker(getApplicationContext()).isNetworkAvailable()) {

                // Missing entries in requestParams are passed as null.
                // originLatitude/originLongitude are sent as text, so "0.0" stands for no second
                // destination.
                rideRequester.requestCostWithPreview(0,
                        requestParams.get("source_lat"), requestParams.get("source_lan"),
                        requestParams.get("destination_lat"), requestParams.get("destination_lan"),
                        stopTimeValue, isTwoWay,
                        String.valueOf(originLatitude), String.valueOf(originLongitude), discountCode,
                        discountAmount, serviceType.getServiceTitle(), new ResponseCallback() {
                            @Override
                            public void onSuccess(Object... response) {

                            }

                            @Override
                            public void onFailure(String message) {
                                // On a failed request or no network, the option and message go to
                                // updateRequestOption. The popup has already been updated above.
                                updateRequestOption(optionType, isAdd, target2,
                                        "خطایی رخ داده است. لطفا مجددا تلاش نمایید");
                            }
                        });

            } else {
                updateRequestOption(optionType, isAdd, target2,
                        "اتصال به اینترنت برقرار نیست. لطفا مجددا تلاش نمایید");
            }
        }
    }

    /**
     * Keys 0, 1, 2 and 3 select normal, lady, truck and delivery; any other key is ignored. Until
     * carTypesLayout is set, nothing changes, including the service title.
     */
    private void selectServiceType(int serviceKey) {
        switch (serviceKey) {

            case 1:
                if (carTypesLayout != null) {
                    economicBtnImg.setImageResource(R.drawable.ic_economy_deactive);
                    ladyBtnImg.setImageResource(R.drawable.ic_lady_active);
                    timeIcon.setImageResource(R.drawable.ic_truck_deactive);
                    bikeIcon.setImageResource(R.drawable.ic_bike_deactive);

                    serviceType.setServiceTitle("lady");
                    // Old markers are cleared before nearby vehicles of the new type are fetched,
                    // so the two sets never mix on the map.
                    clearMarkerMap();

                    // The camera target is checked for null first, because the fetch reads it
                    // twice more.
                    if (rideRequester != null && mapController.getCameraTarget() != null) {
                        rideRequester.getAroundTaxies(
                                String.valueOf(mapController.getCameraTarget().a),
                                String.valueOf(mapController.getCameraTarget().b),
                                "lady");
                    }
                }
                break;

            case 2:
                if (carTypesLayout != null) {
                    economicBtnImg.setImageResource(R.drawable.ic_economy_deactive);
                    ladyBtnImg.setImageResource(R.drawable.ic_lady_deactive);
                    timeIcon.setImageResource(R.drawable.ic_truck_active);
                    bikeIcon.setImageResource(R.drawable.ic_bike_deactive);

                    serviceType.setServiceTitle("truck");
                    clearMarkerMap();

                    if (rideRequester != null && mapController.getCameraTarget() != null) {
                        rideRequester.getAroundTaxies(
                                String.valueOf(mapController.getCameraTarget().a),
                                String.valueOf(mapController.getCameraTarget().b),
                                "truck");
                    }
                }
                break;

            case 3:
                if (carTypesLayout != null) {
                    economicBtnImg.setImageResource(R.drawable.ic_economy_deactive);
                    ladyBtnImg.setImageResource(R.drawable.ic_lady_deactive);
                    timeIcon.setImageResource(R.drawable.ic_truck_deactive);
                    bikeIcon.setImageResource(R.drawable.ic_bike_active);

                    serviceType.setServiceTitle("delivery");
                    clearMarkerMap();

                    if (rideRequester != null && mapController.getCameraTarget() != null) {
                        rideRequester.getAroundTaxies(
                                String.valueOf(mapController.getCameraTarget().a),
                                String.valueOf(mapController.getCameraTarget().b),
                                "delivery");
                    }
                }
                break;

            case 0:
                if (carTypesLayout != null) {
                    economicBtnImg.setImageResource(R.drawable.ic_economy_active);
                    ladyBtnImg.setImageResource(R.drawable.ic_lady_deactive);
                    timeIcon.setImageResource(R.drawable.ic_truck_deactive);
                    bikeIcon.setImageResource(R.drawable.ic_bike_deactive);

                    serviceType.setServiceTitle("normal");
                    clearMarkerMap();

                    if (rideRequester != null && mapController.getCameraTarget() != null) {
                        rideRequester.getAroundTaxies(
                                String.valueOf(mapController.getCameraTarget().a),
                                String.valueOf(mapController.getCameraTarget().b),
                                "normal");
                    }
                }
                break;

            default:
                break;

        }
    }

    /**
     * Returns a compass-style angle in degrees, clockwise from north, using the raw latitude and
     * longitude differences as flat x/y lengths. Worked values: (0,0) to (1,1) gives 45, (1,0) to
     * (0,1) gives 135, (1,1) to (0,0) gives 225, and (0,1) to (1,0) gives 315.
     */
    private float calculateBearing(double originLat, double originLon, double destLat,
            double destLong) {
        // When the latitudes are equal, y1 is 0 and x1 / y1 becomes Infinity, so atan gives 90 and
        // a due-east target comes out as 90. When both points are the same, 0 / 0 is NaN and the
        // result is NaN, not -1.
        double y1 = Math.abs(originLat - destLat);
        double x1 = Math.abs(originLon - destLong);

        // North-east quadrant: the angle is measured from north toward east.
        if (originLat < destLat && originLon < destLong) {
            return (float) Math.toDegrees(Math.atan(x1 / y1));

        } else if (originLat >= destLat) {

            if (originLon < destLong) {
                // South-east quadrant: 180 minus the angle from the south axis.
                return (float) ((90 - Math.toDegrees(Math.atan(x1 / y1))) + 90);

            } else if (originLon >= destLong) {
                // South-west quadrant, including the same-longitude case: 180 plus the angle.
                return (float) (Math.toDegrees(Math.atan(x1 / y1)) + 180);

            }
        } else if (originLat < destLat && originLon >= destLong) {

            // North-west quadrant: 360 minus the angle.
            return (float) ((90 - Math.toDegrees(Math.atan(x1 / y1))) + 270);

        }

        // Reached only when a comparison fails on a NaN coordinate. Every ordinary ordering of the
        // inputs returns earlier.
        return -1;

    }

    /**
     * Shows the notification at most once per user id and app version pair, e.g. a key like
     * "42_3". A new user or a version change makes the stored key differ, so it shows again. The
     * key is stored only after the notification is shown.
     */
    public void saveUserAccount(String usersession, String usersession2) {
        if (!teltenoApplication.getInstance().getSessionManager().getAccountNoticeKey()
                .equalsIgnoreCase(
                        teltenoApplication.getInstance().getSessionManager().getUserId() + "_" + teltenoApplication.getInstance().getSessionManager()
                                .getAppVersion())) {
            userManager.showNotification(usersession, usersession2);
            teltenoApplication.getInstance().getSessionManager().setAccountNoticeKey(
                    teltenoApplication.getInstance().getSessionManager().getUserId() + "_" + teltenoApplication.getInstance().getSessionManager()
                            .getAppVersion());
        }
    }

    @Override
    public void c() {

    }

    @Override
    public void a(int i) {

    }

    @Override
    public void a(com.google.android.gms.common.a_2 connectionResult) {

    }

    @Override
    public void b() {

    }

    @Override
    public void a(Location location) {

    }
}
