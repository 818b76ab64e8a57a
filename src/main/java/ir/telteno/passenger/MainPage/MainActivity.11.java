package ir.telteno.passenger.MainPage;

import android.content.Intent;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.onesignal.al;
import com.onesignal.an;
import com.squareup.picasso.t;
import ir.telteno.passenger.LocationPermissionActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.callback.ResponseCallback;
import ir.telteno.passenger.events.EventHub;
import ir.telteno.passenger.intro.Intro;
import ir.telteno.passenger.map.MapController;
import ir.telteno.passenger.map.MarkerAnimator;
import ir.telteno.passenger.payment.PaymentAmountDialog;
import ir.telteno.passenger.response.ServiceItem;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.Components.LoadingDialog;
import ir.telteno.passenger.utils.DialogManager2;
import ir.telteno.passenger.utils.ListItem;
import ir.telteno.passenger.utils.RialTextView;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class MainActivity extends LocationPermissionActivity implements NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.b_2,
        GoogleApiClient.c_2,
        com.google.android.gms.location.e,
        com.google.android.gms.maps.c_2.b_2,
        com.google.android.gms.maps.c_2.c_3,
        com.google.android.gms.maps.c_2.d_2,
        com.google.android.gms.maps.c_2.e,
        com.google.android.gms.maps.c_2.f,
        com.google.android.gms.maps.e, EventHub.RefreshListener, EventHub.MessageListener, EventHub.EndListener {

    MapController mapController;
    int cost;
    String pendingOrigin;
    String pendingDestination;
    teltenoApplication appInstance;
    public DialogManager2 dialogHelper;
    TravelOptionsDialog dialog;
    LocationManager locationManager;
    @BindView(R.id.app_start_loading_layout) FrameLayout app_start_loading_layout;
    AppPreferences travelManager;
    public MainPageRequests rideRequester;
    private BoldTextView availableCountText;
    private FrameLayout addressLay;
    private BoldTextView addressText;
    Handler delayHandler;
    private FrameLayout payBtn;
    private BoldTextView payBtnText;
    private FrameLayout changePayBtn;
    private BoldTextView changePayBtnTitle;
    private LoadingDialog loadingDialog2;
    PaymentAmountDialog paymentManager;
    RelativeLayout carTypesLayout;

    @BindView(R.id.request_travel_popup_cost_txt) RialTextView request_travel_popup_cost_txt;
    @BindView(R.id.request_travel_popup_cost_unit) BoldTextView request_travel_popup_cost_unit;
    @BindView(R.id.request_travel_popup_discounted_txt) RialTextView request_travel_popup_discounted_txt;
    @BindView(R.id.request_travel_popup_free_travel) BoldTextView request_travel_popup_free_travel;

    LinearLayout bottomSheetLayout2;
    t picasso;
    int retryCount2 = 0;
    public boolean busy = false;
    double originLatitude = 0, originLongitude = 0;
    boolean backPressedOnce = false;
    public int callbackLevel = 0;
    HashMap<String, MarkerAnimator> markers = null;
    public String originCity = "";
    public String destinationCity = "";
    boolean freeTravel = false;
    String costDescription = "";
    String secondDestAddress = "";
    String paymentType = "wallet";
    /**
     * The code also uses the value 2. With 2, neither branch below runs, and the address bar and
     * car types stay hidden.
     */
    public int addressTarget = 0; // 0: picking the origin, 1: picking the destination
    HashMap<String, String> requestParams = new HashMap<>();
    String discountCode = "";
    String costText = "0";
    int discountAmount = 0;
    private boolean isTwoWay = false;
    /**
     * These are the socket events whose extra listeners onRefresh removes.
     */
    String[] eventNames = { "taxi_arrived", "taxi_get_offline",
            "support_canceled_travel", "taxi_put_off_travel", "taxi_not_found",
            "taxi_canceled_travel", "travel_finished", "taxi_confirmed",
            "travel_started", "travel_is_paid", "taxi_tracking_activate" };
    private int stopTimeValue = 0;
    private String stopTime = "";
    public int driverCount = 0;
    private boolean afterPay = false;
    public ServiceItem serviceType = new ServiceItem("normal", "");


    /**
     * This is a FIFO holder that adds at the tail. It has no way to remove single items; clear()
     * empties it.
     */
    class StringQueue<E> {
        private LinkedList<E> items = new LinkedList<>();
        public void clear() {
            items.clear();
        }
        public boolean contains(E o) {
            return items.contains(o);
        }
        public void add(E item) {
            items.addLast(item);
        }

        public boolean hasItems() {
            return !items.isEmpty();
        }

        public int size() {
            return items.size();
        }
    }


    @Override
    public void l_() {

        // The address bar and car types are shown only when there is no stored travel id and
        // addressTarget is not 2. While it is 2, this method never makes them visible.
        if (addressTarget != 2) {
            if (addressLay != null) {
                if (travelManager.getTravelId() == null) {
                    addressLay.setVisibility(View.VISIBLE);
                }
            }
        }

        if (carTypesLayout != null) {
            if (travelManager.getTravelId() == null && addressTarget != 2) {
                carTypesLayout.setVisibility(View.VISIBLE);
            }
        }

        int target = addressTarget;

        // A true busy flag skips exactly one address lookup and is reset here, so the next call
        // looks up the address again. The driver and destination updates below still run.
        if (!busy) {

            if (travelManager.getTravelId() == null) {

                if (addressTarget == 0) {

                    if (addressText != null) {
                        addressText.setText("در حال جستجو مبدأ");
                    }

                    if (mapController != null && mapController.getMap() != null) {

                        // look up the address at the map center
                        rideRequester.loadCenterMarkerAddress(0, String.valueOf(mapController.getCameraTarget().a), String.valueOf(mapController.getCameraTarget().b));
                    }

                } else if (addressTarget == 1) {

                    if (addressText != null) {
                        addressText.setText("در حال جستجو مقصد");
                    }

                    if (mapController != null && mapController.getMap() != null) {

                        // look up the address at the map center
                        rideRequester.loadCenterMarkerAddress(1, String.valueOf(mapController.getCameraTarget().a), String.valueOf(mapController.getCameraTarget().b));
                    }
                }
            }

        } else {
            busy = false;
        }

        if (travelManager.getTravelId() == null) {

            if (addressTarget == 0) {

                // Nearby taxis are requested only while picking the origin, for the current camera
                // target and the selected service title.
                if (mapController.getMap() != null) {

                    rideRequester.getAroundTaxies(String.valueOf(mapController.getCameraTarget().a), String.valueOf(mapController.getCameraTarget().b), serviceType.getServiceTitle());
                }

            } else if (addressTarget == 1) {

                if (mapController.getMap() != null) {

                    // The destination keys are always rewritten from the current camera target.
                    // The customer id and token are refreshed from travelManager on every call.
                    requestParams.remove("destination_lat");
                    requestParams.remove("destination_lan");
                    requestParams.put("customer_id", travelManager.getId());
                    requestParams.put("token", travelManager.getToken());
                    requestParams.put("destination_lat", String.valueOf(mapController.getCameraTarget().a));
                    requestParams.put("destination_lan", String.valueOf(mapController.getCameraTarget().b));

                }
            }

        }
    }

    @Override
    public void a_(int reason) {

        // Car types are hidden only after the start loading layout is GONE, so they are not hidden
        // while the app is still loading.
        if (addressTarget != 2) {
            if (carTypesLayout != null) {
                if (app_start_loading_layout.getVisibility() == View.GONE) {
                    carTypesLayout.setVisibility(View.GONE);
                }
            }
        }

        if (addressTarget == 0) {
            rideRequester.emitEvent("get_Around_taxies");
        }

        // These events are emitted only while picking the destination with no active travel. The
        // address text shows the searching message until a new address is set.
        if (addressTarget == 1 && travelManager.getTravelId() == null) {

            rideRequester.emitEvent("costreq");

            rideRequester.emitEvent("centermarkeraddress");
            if (addressText != null) {
                addressText.setText("در حال جستجو مقصد");
            }
        }
    }

    @Override
    public void onRefresh() {

        // unregister from the event bus
        if (org.greenrobot.eventbus.c_2.a().b(this)) {
            org.greenrobot.eventbus.c_2.a().c(this);
        }
        EventHub.getInstance().setRefreshListener(null);
        EventHub.getInstance().setEndListener(null);
        EventHub.getInstance().setMessageListener(null);

        // The listener is cleared before stop() so the stopped marker manager does not call back
        // into this activity.
        rideRequester.getTaxiMarkerManager().listener = null;
        rideRequester.getTaxiMarkerManager().stop();
        rideRequester.taxiMarkerManager = null;

        rideRequester.session = null;
        rideRequester = null;

        // clear travelManager
        travelManager.clearAll();

        // open the intro screen
        Intent activityIntent = new Intent();
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(new Intent(this, Intro.class));
        EventHub.getInstance().notifyRefresh();

        // remove the socket listeners, keeping the first one of each event
        for ( int i = 0 ; i < eventNames.length ; ++i ) {
            teltenoApplication.getInstance().getSocket().b(eventNames[i]);
            boolean flag = false;
            for (b.c.c.a_2.a_3 l : teltenoApplication.getInstance().getSocket().b(eventNames[i])) {
                if (!flag) {
                    flag = true;
                    continue;
                }
                teltenoApplication.getInstance().getSocket().c(eventNames[i],l);
            }
        }


        // finish() runs last, after the stored data is cleared and the socket listeners are
        // trimmed.
        finish();
    }


    @Override
    public void onEnd() {
        try {
            // The dismiss item is posted only when all four conditions hold: getTracker().a() is
            // true, callbackLevel is at least 2, there is no travel id, and this activity is
            // registered on the bus. Any exception is swallowed.
            if (teltenoApplication.getInstance().getTracker().a() && callbackLevel >= 2 && travelManager.getTravelId() == null
                    && org.greenrobot.eventbus.c_2.a().b(this)) {
                org.greenrobot.eventbus.c_2.a().d(new ListItem("dismiss_apploading_on_socket_connected"));
            }
        } catch (Exception e) {
            // ignore
        }
    }


    /**
     * status is not used. Only the text reaches the address bar, and nothing happens before
     * addressText exists.
     */
    public void setStatusText(int status, String text) {
        if (addressText != null) {
            addressText.setText(text);
        }
    }


    public void updateDriverMarkers(boolean inList, com.google.a.g array) {

        // Markers are updated only while picking the origin with no active travel. Otherwise the
        // update is dropped.
        if (addressTarget == 0 && travelManager.getTravelId() == null) {

            if (inList) {

                // This set holds the ids present in this update. Any marker whose id is not in it
                // is removed after the loop.
                Set<String> markerLabels = new HashSet<>();
                // driverCount is the raw array size, taken before any marker work. Duplicate ids
                // count twice here but share one marker.
                driverCount = array.a();
                if (markers != null) {

                    for (int i = 0; i < array.a(); i++) {

                        if (markers.containsKey(array.a(i).l().b("_id").c())) {
                            MarkerAnimator marker = markers.get(array.a(i).l().b("_id").c());
                            // If the coordinates are unchanged, the position is just set again. A
                            // move of up to 200 m is animated with a bearing from the old to the
                            // new point. A longer move jumps straight to the new point.
                            if (array.a(i).l().b("location_lat").d() == marker.latitude && array.a(i).l().b("location_lan").d() == marker.longitude) {
                                markerLabels.add(array.a(i).l().b("_id").c());
                                markers.get(array.a(i).l().b("_id").c()).setPosition(array.a(i).l().b("location_lat").d(), array.a(i).l().b("location_lan").d());
                            } else {

                                Location l1 = new Location("point A");
                                l1.setLatitude(marker.latitude);
                                l1.setLongitude(marker.longitude);
                                Location l2 = new Location("point B");
                                l2.setLatitude(array.a(i).l().b("location_lat").d());
                                l2.setLongitude(array.a(i).l().b("location_lan").d());

                                if (l1.distanceTo(l2) <= 200) {
                                    markers.get(array.a(i).l().b("_id").c()).animateMove(this,
                                            array.a(i).l().b("location_lat").d(),
                                            array.a(i).l().b("location_lan").d(),
                                            calculateBearing(
                                                    marker.latitude,
                                                    marker.longitude,
                                                    array.a(i).l().b("location_lat").d(),
                                                    array.a(i).l().b("location_lan").d()
                                            )
                                    );
                                } else {
                                    markers.get(array.a(i).l().b("_id").c()).setPosition(
                                            array.a(i).l().b("location_lat").d(),
                                            array.a(i).l().b("location_lan").d());

                                    markers.get(array.a(i).l().b("_id").c()).marker.a(calculateBearing(
                                            marker.latitude,
                                            marker.longitude,
                                            array.a(i).l().b("location_lat").d(),
                                            array.a(i).l().b("location_lan").d()));
                                }

                                markerLabels.add(array.a(i).l().b("_id").c());

                            }
                        } else {
                            markerLabels.add(array.a(i).l().b("_id").c());
                            // The icon depends on the service title. "normal" (any case) gives the
                            // normal icon. "truck" (any case) or exactly "tank_truck" gives the
                            // truck icon. Exactly "delivery" gives the delivery icon. Every other
                            // title gives the lady icon.
                            markers.put(array.a(i).l().b("_id").c(), new MarkerAnimator().initialize(
                                    array.a(i).l().b("location_lat").d(),
                                    array.a(i).l().b("location_lan").d(),
                                    mapController.addMarker(
                                            new LatLng(array.a(i).l().b("location_lat").d(), array.a(i).l().b("location_lan").d()),
                                            serviceType.getServiceTitle().equalsIgnoreCase("normal") ?
                                                    R.drawable.map_marker_normal :
                                                    serviceType.getServiceTitle().equalsIgnoreCase("truck") || serviceType.getServiceTitle().equals("tank_truck")  ?
                                                            R.drawable.map_marker_truck :
                                                            serviceType.getServiceTitle().equals("delivery") ?
                                                                    R.drawable.map_marker_delivery : R.drawable.map_marker_lady
                                            , 0f)));
                        }
                    }


                    // drop markers of drivers that are no longer in the list
                    final Iterator<String> iterator2 = markers.keySet().iterator();
                    while (iterator2.hasNext()) {
                        String label = iterator2.next();
                        // The entry is removed from the map view first and then from the map
                        // through the iterator, while the loop is still running.
                        if (!markerLabels.contains(label)) {
                            markers.get(label).remove();
                            iterator2.remove();
                            markers.remove(label);
                        }
                    }
                }
                else {

                    // The first list received creates the map. After that, markers are reused by
                    // driver id.
                    markers = new HashMap<>();


                    for (int i = 0; i < array.a(); i++) {
                        markers.put(array.a(i).l().b("_id").c(), new MarkerAnimator().initialize(
                                array.a(i).l().b("location_lat").d(),
                                array.a(i).l().b("location_lan").d(),
                                mapController.addMarker(
                                        new LatLng(array.a(i).l().b("location_lat").d(), array.a(i).l().b("location_lan").d()),
                                        serviceType.getServiceTitle().equalsIgnoreCase("normal") ?
                                                R.drawable.map_marker_normal :
                                                serviceType.getServiceTitle().equalsIgnoreCase("truck") || serviceType.getServiceTitle().equals("tank_truck") ?
                                                        R.drawable.map_marker_truck :
                                                        serviceType.getServiceTitle().equals("delivery") ?
                                                                R.drawable.map_marker_delivery : R.drawable.map_marker_lady
                                        , 0f)));
                    }

                }

                // The count and hiding of the loading view depend on availableCountText. Markers
                // are updated even before it exists.
                if (availableCountText != null) {
                    availableCountText.setText("" + array.a());
                    showLoading(false);
                }
            } else {
                if (availableCountText != null) {
                    availableCountText.setText(String.valueOf("0"));
                    showLoading(false);
                }
                // When inList is false, the count shows 0 and every driver marker is cleared.
                clearMarkerMap();
            }
        }
    }


    /**
     * The cost and paymentType parameters shadow the fields, so the parameter values are what is
     * checked here. The wallet is compared with clampToZero(c2 - discountPrice). For example, c2 =
     * 15000 and discountPrice = 5000 compare the wallet with 10000.
     */
    public void updatePaymentButton(int cost, String paymentType, int c2, int discountPrice, boolean problem) {
        // With a null travel state, or a state other than taxi_confirmed or travel_started, the
        // button is left unchanged.
        if ( travelManager.getTravelState() !=null && travelManager.getTravelState().equalsIgnoreCase("taxi_confirmed") ) {
            // activate payment button
            changePayBtn.setVisibility(View.VISIBLE);
            changePayBtnTitle.setVisibility(View.VISIBLE);
            payBtnText.setEnabled(true);

            // Delivery and any title containing "truck" (which includes tank_truck) follow their
            // own rules. A payment type other than cash or wallet leaves the text unchanged here.
            if (serviceType.getServiceTitle().equals("delivery") || serviceType.getServiceTitle().contains("truck")) {

                if (afterPay) {
                    payBtnText.setText(R.string.payment_reciever_pay_btn_txt);
                    payBtn.setEnabled(false);
                    changePayBtn.setVisibility(View.GONE);
                    changePayBtnTitle.setVisibility(View.GONE);
                } else {
                    if (paymentType.equalsIgnoreCase("cash")) {
                        payBtn.setEnabled(false);
                        changePayBtn.setVisibility(View.GONE);
                        changePayBtnTitle.setVisibility(View.GONE);
                        payBtnText.setText(R.string.cash_pay_btn_txt);
                    } else if (paymentType.equalsIgnoreCase("wallet")) {
                        payBtn.setEnabled(true);
                        if (travelManager.getWallet() >= clampToZero(c2 - discountPrice)) {
                            payBtnText.setText(R.string.wallet_bigger_pay_btn_txt);
                        } else {
                            payBtnText.setText(R.string.wallet_smaller_pay_btn_txt);
                        }
                    }
                }

            } else {

                if (paymentType.equalsIgnoreCase("wallet")) {
                    if (travelManager.getWallet() >= clampToZero(Integer.valueOf(c2) - discountPrice)) {
                        payBtnText.setText(R.string.wallet_bigger_pay_btn_txt);
                    } else {
                        payBtnText.setText(R.string.wallet_smaller_pay_btn_txt);
                    }
                } else {
                    payBtnText.setText(R.string.wallet_bigger_pay_btn_txt);
                }
            }

        } else if (travelManager.getTravelState() !=null && travelManager.getTravelState().equalsIgnoreCase("travel_started")) {
            payBtn.setVisibility(View.VISIBLE);


            if (serviceType.getServiceTitle().equals("delivery") || serviceType.getServiceTitle().contains("truck")) {
                payBtn.setEnabled(false);
                changePayBtn.setVisibility(View.GONE);
                changePayBtnTitle.setVisibility(View.GONE);

                if (afterPay) {
                    payBtnText.setText(R.string.payment_reciever_pay_btn_txt);
                } else {
                    payBtnText.setText(R.string.reciept_pay_btn_txt);
                    payBtn.setEnabled(true);
                }

            } else {

                if (paymentType.equalsIgnoreCase("wallet")) {

                    // problem only matters for a wallet payment during travel_started on a
                    // non-delivery, non-truck service. In that case the receipt text is shown.
                    if ( !problem ) {
                        if (travelManager.getWallet() >= clampToZero(c2 - discountPrice)) {
                            payBtnText.setText(R.string.wallet_bigger_pay_btn_txt);
                        } else {
                            payBtnText.setText(R.string.wallet_smaller_pay_btn_txt);
                        }
                    }
                    else {
                        payBtnText.setText(R.string.reciept_pay_btn_txt);
                    }

                } else {
                    payBtnText.setText(R.string.wallet_bigger_pay_btn_txt);
                }
            }
        }
    }


    public void updateRequestPopup(int cost, String discountCode, int discount, boolean freeTravel, String costDescription) {

        this.freeTravel = freeTravel;
        this.costDescription = costDescription;

        // Without a dialog, the bottom popup views are updated directly. With a dialog, the price
        // is passed to the dialog instead.
        if (dialog == null) {

            this.cost = cost;

            // assign cost (int as string) to see in the popup
            request_travel_popup_cost_txt.setText("" + cost);
            request_travel_popup_cost_unit.setVisibility(View.VISIBLE);


            // This branch checks the stored discount code, not the discountCode argument. The
            // dialog branch below uses the argument.
            if (!this.discountCode.equalsIgnoreCase("")) {

                rideRequester.checkDiscountCode(false, originCity, destinationCity, String.valueOf(cost), this.discountCode);

            } else {

                // The free-travel label is updated only when no code is being checked.
                if (freeTravel) {
                    request_travel_popup_free_travel.setVisibility(View.VISIBLE);
                } else {
                    request_travel_popup_free_travel.setVisibility(View.GONE);
                }
            }

        } else {

            if (!discountCode.equalsIgnoreCase("")) {

                rideRequester.checkDiscountCode(false, originCity, destinationCity, String.valueOf(cost), discountCode);

            } else {

                // For example, cost 20000 with discount 3000 passes a final price of 17000. A
                // discount larger than the cost is passed through clampToZero.
                dialog.updatePrice(String.valueOf(cost), clampToZero(cost - discount), discountCode, discount);

                if (freeTravel) {
                    request_travel_popup_free_travel.setVisibility(View.VISIBLE);
                } else {
                    request_travel_popup_free_travel.setVisibility(View.GONE);
                }
            }
        }

    }


    public void setTravelInfo(int cost, double oLat, double oLan, String stopTime, int stopTimeValue, String secondDestAddr, boolean isTwoWay, String discount, int discountValue) {

        this.cost = cost;
        costText = String.valueOf(cost);
        discountAmount = discountValue;
        discountCode = discount;
        originLongitude = oLan;
        originLatitude = oLat;

        // close loading dialog
        org.greenrobot.eventbus.c_2.a().d(new ListItem("dismiss_loading",loadingDialog2));

        // send message to popup dialog to change its values
        org.greenrobot.eventbus.c_2.a().d(new ListItem("bottom_travel_popup_change_value", cost, discountValue, oLat, oLan));

        this.stopTime = stopTime;
        this.stopTimeValue = stopTimeValue;
        this.secondDestAddress = secondDestAddr;
        this.isTwoWay = isTwoWay;
    }

    public void updateCost(int discount, String cost, String discountCode) {

        if (dialog == null) {

            discountAmount = discount;
            // cost must be a decimal integer string. Integer.valueOf throws on anything else.
            this.cost = Integer.valueOf(cost);
            this.discountCode = discountCode;

            // A nonzero discount strikes through the original price and shows the reduced one. For
            // example, 12000 with discount 2000 shows 10000.
            if (discount != 0) {

                request_travel_popup_discounted_txt.setText( String.valueOf( clampToZero(Integer.valueOf(cost) - discountAmount )  ));
                request_travel_popup_discounted_txt.setVisibility(View.VISIBLE);
                request_travel_popup_cost_txt.setPaintFlags(request_travel_popup_cost_txt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                request_travel_popup_discounted_txt.setVisibility(View.VISIBLE);
                request_travel_popup_cost_unit.setVisibility(View.VISIBLE);
            } else {

                // assign cost (int as string) to see in the popup
                request_travel_popup_cost_txt.setText(request_travel_popup_cost_txt.formatNumber(cost));
                request_travel_popup_cost_unit.setVisibility(View.VISIBLE);
            }

        } else {

            dialog.updatePrice( String.valueOf(cost), clampToZero(Integer.valueOf(cost) - discount), discountCode, discount);
        }
    }


    public void saveWalletBalance(int value) {
        org.greenrobot.eventbus.c_2.a().d( new ListItem("save_wallet", value) );
    }


    public void requestAddress(String address) {
        // The code is checked only when getTracker().a() is true. Otherwise the user sees the
        // connection error toast.
        if (teltenoApplication.getInstance().getTracker().a()) {

            rideRequester.checkCustomerCode(address, new ResponseCallback() {
                @Override
                public void onResponse(Object... args) {
                    // The first callback argument is shown as text. Any failure while showing the
                    // dialog is swallowed.
                    String result = args[0].toString();
                    try {
                        if ( dialogHelper != null ) {
                            dialogHelper.showCelebrationDialog(result);
                        }
                    }
                    catch (Exception e1) {}
                }

                @Override
                public void onError(String text) {
                    showToast(text);
                }
            });

        } else {
            showToast("خطا در برقراری اتصال. لطفا مجددا تلاش نمایید");
        }
    }


    public void onNotificationOpened(al result) {
        // If the value read from the result is present, the check runs now. Otherwise it is
        // retried after 3 s.
        if (result.a().a() != null) {
            checkPendingNotification();
        }
        else {
            schedulePendingCheck();
        }
    }


    public void checkPendingNotification() {
        try {
            // The player id is sent only when this value is non-null. Each send error schedules
            // another check 3 s later, so retries go on until a send succeeds or the value becomes
            // null.
            if ( an.p().a().a() != null ) {
                rideRequester.sendPushPlayerId(new ResponseCallback() {
                    @Override
                    public void onResponse(Object... args) { }
                    @Override
                    public void onError(String text) {
                        schedulePendingCheck();
                    }
                });
            }
        }
        catch (Exception e2) {
            // ignore exception
        }
    }


    public void schedulePendingCheck() {
        try {
            // The handler is created once on the main looper. Every call posts one more delayed
            // check, and earlier ones are not removed.
            if ( delayHandler == null ) {
                delayHandler = new Handler( Looper.getMainLooper() );
            }
            if (delayHandler != null) {
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            checkPendingNotification();
                        } catch (Exception e2) {
                            // ignore exception
                        }
                    }
                }, 3000L);
            }
        }
        catch (Exception e3) {
            // ignore exception
        }
    }

    private Handler timeoutHandler = null;

    public void scheduleLoadingDismiss() {
        try {
            // Nothing is scheduled when a retry has already happened and a travel id exists.
            // Otherwise fetchCurrentLocation runs after 7 s, and each call adds another pending
            // run.
            if ( retryCount2 != 0 && travelManager.getTravelId() != null ) {
                timeoutHandler = null;
            }
            else {
                if (timeoutHandler == null) {
                    timeoutHandler = new Handler(Looper.getMainLooper());
                }
                if (timeoutHandler != null) {
                    timeoutHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                fetchCurrentLocation();
                            } catch (Exception e2) {
                                // ignore exception
                            }
                        }
                    }, 7000L);
                }
            }
        }
        catch (Exception e3) {
            // ignore exception
        }
    }
}
