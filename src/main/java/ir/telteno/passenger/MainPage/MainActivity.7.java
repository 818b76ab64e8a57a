package ir.telteno.passenger.MainPage;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.squareup.picasso.t;

import ir.telteno.passenger.Comment.CommentActivity;
import ir.telteno.passenger.LocationPermissionActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.api.ResponseCallback;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.events.EventHub;
import ir.telteno.passenger.map.MapController;
import ir.telteno.passenger.map.MarkerAnimator;
import ir.telteno.passenger.response.ServiceItem;
import ir.telteno.passenger.utils.BaseFragment;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.Components.RadialProgressView;
import ir.telteno.passenger.utils.ListItem;
import ir.telteno.passenger.utils.RialTextView;
import ir.telteno.passenger.utils.ResponseData;
import ir.telteno.passenger.utils.TravelInfo;
import ir.telteno.passenger.utils.callback.RequestCallback;
import java.util.HashMap;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends LocationPermissionActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.e,
        com.google.android.gms.maps.c_2.b_2,
        com.google.android.gms.maps.c_2.c_3,
        com.google.android.gms.maps.c_2.d_2,
        com.google.android.gms.maps.c_2.e,
        com.google.android.gms.maps.c_2.f,
        com.google.android.gms.maps.e,
        EventHub.RefreshListener,
        EventHub.MessageListener,
        EventHub.EndListener {


    String dateTime;
    public String sourcePlaceId = "";
    public String destinationPlaceId = "";
    java.lang.String secondDestAddress = "";
    HashMap<String, String> requestParams = new HashMap<>();
    private PeykDetailsDialog dialog2;
    MainPageDialog dialog;
    /**
     * Default until a server state overwrites the title.
     */
    public ServiceItem serviceType = new ServiceItem("normal", "");
    boolean freeTravel = false;
    String paymentType = "wallet";
    public String receiverName;
    public String receiverPhone;
    public String receiverAddress;
    public String receiverInfo;
    String discountCode = "";
    String driverPhone;
    String remainingTime;
    String costText = "0";
    int cost;
    String driverAvatar = "";
    String carCode = "";
    String carModel = "";
    String carBase;
    String driverName = "";
    String travelId = "";
    String sourceAddress = "";
    String destinationAddress = "";
    double secondDestLat = 0.0;
    double secondDestLng = 0.0;
    /**
     * Written by onBackPressed as 0, 1 or 2.
     */
    public int addressTarget = 0;
    int counter = 0;
    public RadialProgressView loadingView;
    /**
     * Must be created before the first deduplicated event arrives, or the dedupe step throws
     * before any state is applied.
     */
    MainActivity.StringQueue<String> pendingQueue;
    t picasso;
    public ApiService apiService;

    @BindView(R.id.source_destination_chooser_marker_img)
    ImageView source_destination_chooser_marker_img; // pin image
    @BindView(R.id.map_search_btn)
    AppCompatImageView map_search_btn; // search btn
    Animation panelAnimation;
    /**
     * Only these tags trigger onShow in onBackPressed, and they must match the tags compared
     * there.
     */
    String[] fragmentTags = new String[]{
            "support_item",
            "travel_list_item",
            "setting_item",
            "free_travel_item",
            "transaction_list",
            "edit_info"
    };
    private boolean afterPay = false;
    public boolean isPaid = false;
    HashMap<String, MarkerAnimator> markers = null;
    private String stopTime = "";
    Handler finishHandler;

    Handler uiHandler;
    private boolean isTwoWay = false;
    private int rate;
    private boolean commentPending = false;
    private String shareLink = "";
    private int stopTimeValue = 0;
    LinearLayout bottomSheetLayout2;
    int discountAmount = 0;
    MapController mapController;
    AppPreferences travelManager;

    @BindView(R.id.ab_center_txt)
    BoldTextView ab_center_txt;
    public MainPageRequests rideRequester;
    private BoldTextView availableCountText;
    private AutoCompleteTextView searchInput;
    public RelativeLayout bottomPanel;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    private RelativeLayout infoPanel;
    private RelativeLayout carLay;
    RelativeLayout carTypesLayout;
    RelativeLayout searchLayout;
    private ListView searchList;
    private BoldTextView addressText;
    RelativeLayout drawerHeaderLayout;
    com.google.android.gms.maps.model.d_2 destinationMarker;
    /**
     * Used by the dedupe step only as a one-slot record: it is cleared before each add after the
     * first, so through that path it never holds more than one message.
     */
    class StringQueue<E> {

        private LinkedList<E> items = new LinkedList<>();

        public void clear() {
            items.clear();
        }

        public boolean contains(E str) {
            return items.contains(str);
        }

        public void add(E str) {
            items.addLast(str);
        }

        public boolean hasItems() {
            return !items.isEmpty();
        }

        public int size() {
            return items.size();
        }
    }

    @BindView(R.id.request_travel_popup)
    RelativeLayout request_travel_popup;
    @BindView(R.id.request_travel_popup_destination_address)
    BoldTextView request_travel_popup_destination_address;
    @BindView(R.id.request_travel_popup_discounted_txt)
    RialTextView request_travel_popup_discounted_txt;
    @BindView(R.id.request_travel_popup_source_address)
    BoldTextView request_travel_popup_source_address;

    /**
     * INVISIBLE rather than GONE keeps both views' space, so swapping them does not shift the
     * layout.
     */
    public void showLoading(boolean showLoading) {
        if (showLoading) {
            availableCountText.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            availableCountText.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * EventBus runs ASYNC subscribers on a background thread, never the main thread. Views must
     * not be touched directly here, which is why the confirmed and started states hand their
     * TravelInfo on as a ListItem event.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onAsyncEvents(final ResponseData res) {
        switch (res.event) {
            case "call_back_function":
                try {
                    // Ignore a state that was already handled
                    if (res.deduplicate) {
                        if (pendingQueue.hasItems() && pendingQueue.size() != 0) {
                            if (pendingQueue.contains(res.message)) {
                                break;
                            }
                            pendingQueue.clear();
                            pendingQueue.add(res.message);
                        } else {
                            pendingQueue.add(res.message);
                        }
                    }
                    EventBus.getDefault().post(new ListItem("inTravelPrimaryOperation"));
                    rate = 1;
                    // Any missing key makes org.json throw JSONException. The empty catch then
                    // drops the rest of the event, including the saved state and the dispatch
                    // below. The ListItem posted above has already gone out by then.
                    costText = String.valueOf(res.data.getInt("cost"));
                    cost = res.data.getInt("cost");

                    String serviceTitle = res.data.getString("service_type");
                    serviceType.setServiceTitle(serviceTitle);
                    teltenoApplication.getInstance().getSessionManager().setDelivery(serviceTitle.equalsIgnoreCase("delivery"));

                    // Driver, car and receiver fields are read only for states that have a driver.
                    // For the three excluded states these fields keep whatever the previous state
                    // left in them.
                    if (!res.message.equalsIgnoreCase("taxi_not_found") && !res.message.equalsIgnoreCase("none") && !res.message.equalsIgnoreCase("support_canceled")) {
                        carModel = res.meta.getString("model") + " " + res.meta.getString("car_color");
                        carCode = res.meta.getString("car_code");
                        carBase = res.meta.getString("car_code_base");
                        driverName = res.meta.getString("driver_name");
                        driverPhone = res.meta.getString("driver_phone_number");
                        driverAvatar = res.meta.getString("driver_avatar");
                        rate = res.data.getInt("driver_rate");
                        // Key names must match the payload exactly as spelled.
                        remainingTime = String.valueOf(res.data.getInt("remaning_time"));
                        JSONObject reciver = res.data.getJSONObject("receiver");
                        receiverName = reciver.getString("full_name");
                        receiverPhone = reciver.getString("phone_number");
                        receiverAddress = reciver.getString("address");
                        receiverInfo = reciver.getString("info");
                        afterPay = reciver.getBoolean("afterpay");
                    }

                    shareLink = res.data.getString("share_link");
                    final double slat = res.data.getDouble("source_lat");
                    // The longitude keys end in _lan in both the payload and requestParams. They
                    // must stay identical on both sides.
                    final double slng = res.data.getDouble("source_lan");
                    final boolean taxiArrived = res.data.getBoolean("is_arrived");

                    requestParams.put("source_lat", String.valueOf(slat));
                    requestParams.put("source_lan", String.valueOf(slng));

                    isTwoWay = res.data.getBoolean("is_two_way");
                    stopTime = res.data.getString("stop_time");
                    stopTimeValue = res.data.getInt("stop_time_value");

                    freeTravel = res.data.getBoolean("is_free");

                    secondDestLat = res.data.getDouble("second_destination_lat");
                    secondDestLng = res.data.getDouble("second_destination_lan");
                    secondDestAddress = res.data.getString("second_destination_place");

                    sourcePlaceId = res.data.getString("source_place_id");
                    destinationPlaceId = res.data.getString("destination_place_id");

                    sourceAddress = res.data.getString("source_place");
                    destinationAddress = res.data.getString("destination_place");

                    final double destLng = res.data.getDouble("destination_lan");
                    final double destLat = res.data.getDouble("destination_lat");

                    final String sourcePlaceName = res.data.getString("source_place");
                    final String destinationPlaceName = res.data.getString("destination_place");

                    requestParams.put("destination_lat", String.valueOf(destLat));
                    requestParams.put("destination_lan", String.valueOf(destLng));

                    paymentType = res.data.getString("payment_type");
                    isPaid = res.data.getBoolean("is_paid");
                    dateTime = res.data.getString("readable_date") + " ساعت " + res.data.getString("time");

                    discountAmount = res.data.getInt("discount_amount");
                    discountCode = res.data.getString("discount_code");
                    // This local shadows the travelId field. TravelInfo and notifyTaxiNotFound get
                    // the server id, while the field changes only in the taxi_founded branch, from
                    // travelManager.
                    final String travelId = res.data.getString("_id");

                    // travelManager must already be set when this runs. The state is written
                    // through the current instance, and then a new AppPreferences replaces the
                    // field before the travel id is saved.
                    travelManager.setTravelState(res.message);

                        travelManager = new AppPreferences(MainActivity.this);
                        travelManager.setTravelId(travelId);

                    EventBus.getDefault().post(new ListItem("dismiss_apploading_on_socket_connected"));

                    if (res.message.equals("customer_confirmed")) {
                        onCustomerConfirmed();
                    } else if (res.message.equals("taxi_founded")) {
                        this.travelId = travelManager.getTravelId();
                        EventBus.getDefault().post(new ListItem("taxi_founded"));
                    } else if (res.message.equals("taxi_confirmed")) {
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            updateDrawerIcon();
                            setDrawerLocked(true);
                            showTravelInfo(new TravelInfo(discountAmount, isPaid, costText, remainingTime, travelId, carModel, driverName, driverPhone, slat, slng, destLat, destLng, paymentType, sourcePlaceName, destinationPlaceName, driverAvatar, carCode, carBase, rate, taxiArrived));
                        } else {
                            EventBus.getDefault().post(new ListItem("taxi_confirmed", new TravelInfo(discountAmount, isPaid, costText, remainingTime, travelId, carModel, driverName, driverPhone, slat, slng, destLat, destLng, paymentType, sourcePlaceName, destinationPlaceName, driverAvatar, carCode, carBase, rate, taxiArrived)));
                        }

                        // Runs on this background thread whichever branch displayed the info.
                        notifyTaxiConfirmed(taxiArrived);

                    } else if (res.message.equals("travel_started")) {
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            updateDrawerIcon();
                            setDrawerLocked(true);
                            showTravelInfo(new TravelInfo(discountAmount, isPaid, costText, remainingTime, travelId, carModel, driverName, driverPhone, slat, slng, destLat, destLng, paymentType, sourcePlaceName, destinationPlaceName, driverAvatar, carCode, carBase, rate, taxiArrived));
                        } else {
                            EventBus.getDefault().post(new ListItem("travel_started", new TravelInfo(discountAmount, isPaid, costText, remainingTime, travelId, carModel, driverName, driverPhone, slat, slng, destLat, destLng, paymentType, sourcePlaceName, destinationPlaceName, driverAvatar, carCode, carBase, rate, taxiArrived)));
                        }

                        onTravelStarted(res.message, res.data, res.meta);

                    } else if (res.message.equals("finish_commented")) {
                        onTravelFinished();
                    } else if (res.message.equals("put_off_searching")) {
                        notifyTaxiPutOffTravel();
                    } else if (res.message.equals("taxi_canceled")) {
                        onTaxiCanceledTravel();
                    } else if (res.message.equals("support_canceled")) {
                        onTaxiOffline();
                    } else if (res.message.equals("customer_canceled")) {
                        onCustomerCanceled();
                    } else if (res.message.equals("taxi_not_found")) {
                        // A not-found result only notifies while the drawer header is visible;
                        // otherwise the choose step is reset silently.
                        if (drawerHeaderLayout != null && drawerHeaderLayout.getVisibility() == View.VISIBLE) {
                            notifyTaxiNotFound(travelId);
                        } else {
                            clearChooseLevel();
                            break;
                        }
                    } else if (res.message.equals("none")) {
                        clearChooseLevel();
                    } else if (res.message.equals("finished")) {
                        // Cleared before the early exits below, so it is reset even when the
                        // comment screen is skipped or deferred.
                        finishHandler = null;

                        if (teltenoApplication.commentShown)
                            break;

                        // In the background the comment screen is not started; commentPending
                        // records that it is still owed.
                        if (!teltenoApplication.inForeground) {
                            commentPending = true;
                            break;
                        }

                        EventBus.getDefault().post(new ListItem("dismiss_all_dialogs"));
                        EventBus.getDefault().post(new ListItem("removeTaxiTrackMarker"));

                        if (!teltenoApplication.commentShown) {
                            Intent intent = new Intent();
                            // An existing CommentActivity in the task is brought to the front
                            // instead of a second one being stacked.
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("driver_name", driverName);
                            intent.putExtra("driver_car_model", carModel);
                            intent.putExtra("car_base", carBase);
                            intent.putExtra("car_code", carCode);
                            intent.putExtra("cost", costText);
                            intent.putExtra("is_paid", isPaid);
                            intent.putExtra("is_two_way", isTwoWay);
                            intent.putExtra("stop_time", stopTime);
                            intent.putExtra("stop_time_value", stopTimeValue);
                            intent.putExtra("discount_amount", discountAmount);
                            intent.putExtra("date_time", dateTime);
                            intent.putExtra("rate", rate);
                            intent.putExtra("share_link", shareLink);
                            intent.putExtra("pay_type", paymentType);
                            // costText always comes from String.valueOf of an int, or stays "0" by
                            // default, so parsing it back cannot fail. A cost of 15000 gives
                            // "15000".
                            intent.putExtra("total_cost", "" + Integer.valueOf(costText));
                            intent.putExtra("driver_avatar", driverAvatar);
                            intent.setClass(MainActivity.this, CommentActivity.class);
                            commentPending = false;
                            // The result comes back with request code 3.
                            MainActivity.this.startActivityForResult(intent, 3);
                        }
                    }
                } catch (JSONException e2) {

                }
                break;
            case "Loading_fragment_update_state":
                // Asks the server only when a travel id is stored and the tracker is connected.
                // When disconnected, a loading message is shown instead. When connected with no
                // stored travel id, the app loading is dismissed.
                if (travelManager.getTravelId() != null && teltenoApplication.getInstance().getTracker().isConnected()) {
                    rideRequester.getTaxiMarkerManager().requestTravelState(new RequestCallback() {
                        @Override
                        public void onResult(Object... args) {
                            // A missing travel_data or taxi_data drops the response. A failure is
                            // ignored, so nothing further happens for this request.
                            if (((JSONObject) args[0]) != null) {

                                try {
                                    JSONObject travelData = ((JSONObject) args[0]).getJSONObject("travel_data");
                                    JSONObject taxiData = ((JSONObject) args[0]).getJSONObject("taxi_data");

                                    String message = travelData.getString("state");

                                    onMessage(message, travelData, taxiData, true);

                                } catch (JSONException e) {
                                }
                            }
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                } else if (!teltenoApplication.getInstance().getTracker().isConnected()) {
                    setLoadingMessage(false, true);
                } else {
                    EventBus.getDefault().post(new ListItem("dismiss_apploading_on_socket_connected"));
                }
                break;
        }
    }

    public int callbackLevel = 0;


    /**
     * Posts the update-state event only on the call that makes the counter exactly 2. Later calls
     * (3, 4, ...) never post again, and nothing here resets the counter.
     */
    public void incrementLoading() {
        callbackLevel++;

        if (callbackLevel == 2) {

            EventBus.getDefault().post(new ResponseData("Loading_fragment_update_state"));
        }
    }

    /**
     * Checks run in a fixed order, and only the first match acts on a press: drawer, search, info
     * panel, dialog, dialog2, address step, then exit. All but the last branches require
     * backStackedEntry to be 0.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.g(Gravity.RIGHT)) {
            mDrawerLayout.f(Gravity.RIGHT);
        } else {
            int backStackedEntry = d().e();

            if (backStackedEntry == 0 && searchLayout != null && searchLayout.getVisibility() == View.VISIBLE) {
                if (getCurrentFocus() != null)
                    ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                searchInput.setText("");
                searchList.setAdapter(null);
                setProgressVisible(false);
                removeDestinationPopup();
            } else if (backStackedEntry == 0 && infoPanel != null && infoPanel.getVisibility() == View.VISIBLE) {
                infoPanel.setVisibility(View.GONE);
                carTypesLayout.setVisibility(View.VISIBLE);

            } else if (backStackedEntry == 0 && dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            } else if (backStackedEntry == 0 && dialog2 != null) {
                try {
                    // The listener is removed first so that this dismissal does not run its
                    // dismiss callback. If either call throws, dialog2 stays set, and the next
                    // press comes back into this branch.
                    dialog2.setOnDismissListener(null);
                    dialog2.dismiss();
                    dialog2 = null;
                } catch (Exception e1) {
                }

                map_search_btn.setVisibility(View.VISIBLE);

                request_travel_popup_source_address.setText("در حال جستجو مبدأ");
                request_travel_popup_destination_address.setText("در حال جستجو مقصد");
                request_travel_popup_discounted_txt.setVisibility(View.GONE);
                ab_center_txt.setText("کجا می خوای بری؟");
                request_travel_popup.setVisibility(View.GONE);

                if (destinationMarker != null)
                    destinationMarker.a();

                // Removes the old destination so a later request cannot reuse it.
                requestParams.remove("destination_lat");
                requestParams.remove("destination_lan");
                source_destination_chooser_marker_img.setImageResource(R.drawable.pin_destination);
                source_destination_chooser_marker_img.setVisibility(View.VISIBLE);
                source_destination_chooser_marker_img.setEnabled(true);
                // addressTarget: 0 means exit on back, 2 steps back to 1, and 1 steps back to the
                // source choice.
                addressTarget = 1;

                if (mapController != null) {
                    showCarTypes(new ResponseCallback() {
                        @Override
                        public void onSuccess(Object... args) {
                            clearMarkerMap();
                            mapController.setGesturesEnabled(true);
                            // Top and bottom padding of 160 keep the centred pin clear of the
                            // bars.
                            mapController.setPadding(0, 160, 0, 160);

                            if (addressText != null)
                                addressText.setText("در حال جستجو مقصد");

                            if (rideRequester != null) {
                                rideRequester.requestAddress(1, String.valueOf(mapController.getCameraTarget().a), String.valueOf(mapController.getCameraTarget().b));
                            }
                        }

                        @Override
                        public void onError(String error) {
                        }
                    });
                }


                resetRequestPopup2();
                discountCode = "";
                discountAmount = 0;
                setDrawerLocked(true);
            } else if (backStackedEntry == 0 && addressTarget != 0) {
                // Stepping back is allowed only before any travel exists. With a drawer header or
                // a stored travel id, back goes to the exit handling instead. Values other than 1
                // and 2 do nothing.
                if (drawerHeaderLayout == null && travelManager.getTravelId() == null) {
                    switch (addressTarget) {
                        case 1:
                            ab_center_txt.setText("کجا هستی؟");
                            if (carTypesLayout != null) {
                                carLay.setVisibility(View.VISIBLE);
                                bottomPanel.setVisibility(View.VISIBLE);
                            }
                            clearChooseLevel();
                            break;
                        case 2:
                            freeTravel = false;

                            map_search_btn.setVisibility(View.VISIBLE);

                            request_travel_popup_source_address.setText("در حال جستجو مبدأ");
                            request_travel_popup_destination_address.setText("در حال جستجو مقصد");
                            request_travel_popup_discounted_txt.setVisibility(View.GONE);
                            ab_center_txt.setText(R.string.searching_destination_actionbar_txt);
                            request_travel_popup.setVisibility(View.GONE);

                            if (destinationMarker != null)
                                destinationMarker.a();

                            requestParams.remove("destination_lat");
                            requestParams.remove("destination_lan");
                            source_destination_chooser_marker_img.setImageResource(R.drawable.pin_destination);
                            source_destination_chooser_marker_img.setVisibility(View.VISIBLE);
                            addressTarget = 1;

                            if (mapController != null) {
                                showCarTypes(new ResponseCallback() {
                                    @Override
                                    public void onSuccess(Object... args) {
                                        clearMarkerMap();
                                        mapController.setGesturesEnabled(true);
                                        mapController.setPadding(0, 160, 0, 160);

                                        if (addressText != null)
                                            addressText.setText("در حال جستجو مقصد");

                                        if (rideRequester != null) {
                                            rideRequester.requestAddress(1, String.valueOf(mapController.getCameraTarget().a), String.valueOf(mapController.getCameraTarget().b));
                                        }
                                    }

                                    @Override
                                    public void onError(String error) {
                                    }
                                });
                            }


                            resetRequestPopup2();

                            discountCode = "";
                            discountAmount = 0;

                            setDrawerLocked(true);

                            break;
                    }
                } else {
                    handleExit();
                }
            } else if (backStackedEntry == 0 && addressTarget == 0) {
                handleExit();

            } else if (d().e() > 0) {
                // Every listed tag just calls onShow on the current fragment. A tag not in
                // fragmentTags does nothing, so the press is consumed without navigating.
                for (int i = 0; i < fragmentTags.length; ++i) {
                    if (d().b(d().e() - 1).h().equals(fragmentTags[i])) {
                        BaseFragment frag = ((BaseFragment) getCurrentFragment());

                        switch (fragmentTags[i]) {
                            case "support_item":
                                frag.onShow();
                                break;
                            case "travel_list_item":
                                frag.onShow();
                                break;
                            case "setting_item":
                                frag.onShow();
                                break;
                            case "edit_info":
                                frag.onShow();
                                break;
                            case "free_travel_item":
                                frag.onShow();
                                break;
                            case "transaction_list":
                                frag.onShow();
                                break;

                        }
                    }
                }
            } else {
                handleExit();
            }
        }
    }

    /**
     * A two-press exit. The flag is cleared only by exiting, so a second press at any later time
     * exits. moveTaskToBack keeps the activity alive in the background instead of finishing it.
     */
    public void handleExit() {
        if (backPressedOnce) {
            backPressedOnce = false;

            moveTaskToBack(true);
        } else {
            showToast("برای خروج دوباره روی دکمه بازگشت کلیک کنید");

            backPressedOnce = true;
        }
    }

    boolean backPressedOnce = false;

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true shows the item as the selected one.
        item.setChecked(true);
        mDrawerLayout.b();
        item.getItemId();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.f(GravityCompat.END);
        return true;
    }
}
