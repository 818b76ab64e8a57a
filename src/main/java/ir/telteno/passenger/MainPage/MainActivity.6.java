package ir.telteno.passenger.MainPage;

import android.graphics.Paint;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.t;
import ir.telteno.passenger.LocationPermissionActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.callback.ResponseCallback;
import ir.telteno.passenger.events.EventHub;
import ir.telteno.passenger.map.MapController;
import ir.telteno.passenger.payment.PaymentAmountDialog;
import ir.telteno.passenger.payment.TravelCostDialog;
import ir.telteno.passenger.response.ServiceItem;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.Components.RadialProgressView;
import ir.telteno.passenger.utils.DialogManager2;
import ir.telteno.passenger.utils.ListItem;
import ir.telteno.passenger.utils.RialTextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class MainActivity extends LocationPermissionActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.b_2,
        GoogleApiClient.c_2,
        com.google.android.gms.location.e,
        com.google.android.gms.maps.c_2.b_2,
        com.google.android.gms.maps.c_2.c_3,
        com.google.android.gms.maps.c_2.d_2,
        com.google.android.gms.maps.c_2.e,
        com.google.android.gms.maps.c_2.f,
        com.google.android.gms.maps.e,
        EventHub.RefreshListener,
        EventHub.MessageListener,
        EventHub.EndListener
        {

    @BindView(R.id.ab_cancel_btn)
    BoldTextView ab_cancel_btn;
    @BindView(R.id.am_drawer_credit)
    RialTextView am_drawer_credit;
    @BindView(R.id.ab_support_btn)
    BoldTextView ab_support_btn;
    @BindView(R.id.ab_center_txt)
    BoldTextView ab_center_txt;
    @BindView(R.id.request_travel_popup)
    RelativeLayout request_travel_popup;
    public TextView priceText;

    @BindView(R.id.source_destination_chooser_marker_img)
    ImageView source_destination_chooser_marker_img;




    @BindView(R.id.request_travel_popup_cost_txt)
    RialTextView request_travel_popup_cost_txt;
    @BindView(R.id.request_travel_popup_discounted_txt)
    RialTextView request_travel_popup_discounted_txt;
    @BindView(R.id.request_travel_popup_free_travel)
    BoldTextView request_travel_popup_free_travel;

    @BindView(R.id.request_travel_popup_is_two_way_btn_img)
    AppCompatImageView request_travel_popup_is_two_way_btn_img;
    @BindView(R.id.request_travel_popup_is_two_way_btn_txt)
    BoldTextView request_travel_popup_is_two_way_btn_txt;

    @BindView(R.id.request_travel_popup_stop_time_btn_img)
    AppCompatImageView request_travel_popup_stop_time_btn_img;
    @BindView(R.id.request_travel_popup_stop_time_btn_txt)
    BoldTextView request_travel_popup_stop_time_btn_txt;

    @BindView(R.id.request_travel_popup_request_btn)
    FrameLayout request_travel_popup_request_btn;

    LinearLayout bottomSheetLayout2;


    RelativeLayout bottomSheetLayout;

    public MainPageRequests rideRequester;


    AppPreferences travelManager;
    MapController mapController;
    t picasso;

    StringQueue<String> pendingQueue;

    public RadialProgressView loadingView;

    @BindView(R.id.drawer_icon)
    AppCompatImageView drawer_icon;

    @BindView(R.id.map_search_btn)
    AppCompatImageView map_search_btn;
    int retryCount2 = 0;
    public boolean busy = false;


    public int addressTarget = 0;

    RelativeLayout carTypesLayout;
    RelativeLayout drawerHeaderLayout;

    boolean backPressedOnce = false;

    public int callbackLevel = 0;
    private FrameLayout addressLay;

    String travelId = "";

    String infoText;

    Handler finishHandler;
    Handler searchHandler;

    public String originCity = "";
    public String destinationCity = "";
    String secondDestAddress = "";
    String sourceAddress = "";
    String destinationAddress = "";


    PaymentAmountDialog paymentManager;


    boolean freeTravel = false;
    TravelCostDialog payCostDialog;
    TravelOptionsDialog dialog;
    private TravelReceiptDialog confirmDialog;
    HashMap<String, String> requestParams = new HashMap<>();
    private BoldTextView availableCountText;
    double estimatedCost = 0;
    String discountCode = "";
    String costText = "0";

    String costDescription = "";

    public boolean isPaid = false;
    public DialogManager2 dialogHelper;
    int discountAmount = 0;

    private BoldTextView addressText;


    private BoldTextView payBtnText;

    int cost = 0;


    public String mapStatus = "";

    private String shareLink = "";
    boolean destinationChosen = false;
    private boolean isTwoWay = false;
    private int stopTimeValue = 0;
    private String stopTime = "";
    public ServiceItem serviceType = new ServiceItem("normal", "");
    ArrayList<ServiceItem> travelOptions = null;

    com.google.android.gms.maps.model.d_2 sourceMarker, destinationMarker, routeMarker, marker;

    String driverName = "";
    double originLatitude = 0;
    double originLongitude = 0;

    /**
     * Runs on the main thread because it touches views and the map. Unknown event names fall to
     * the default branch and are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUiEvents(final ListItem listItem) {

        switch (listItem.name) {

            case "dismiss_apploading":
                hideLoading();
                break;

            case "update_ui_with_wallet":
                // The new balance is displayed before it is compared, so the label always shows
                // the incoming value.
                am_drawer_credit.setText(am_drawer_credit.formatNumber(String.valueOf(listItem.value)) + " تومان");
                // The comparison must run before setWallet, because both branches overwrite the
                // stored balance. The toast appears only when the new value is strictly greater
                // than the stored one.
                if (listItem.value > travelManager.getWallet()) {
                    travelManager.setWallet(listItem.value);
                    showToast("افزایش اعتبار شما موفقیت آمیز بود");
                } else {
                    travelManager.setWallet(listItem.value);
                }

                break;

            case "change_pay_type_error":
                showToast(listItem.label);
                break;

            case "travel_is_paid":
                break;
            case "dismiss_wait_loading":
                dismissLoadingDialog();
                break;

            case "show_toast":
                teltenoApplication.getInstance().showMessage(listItem.label, this);
                break;

            case "set_pay_to_cash":
                setPayType(false);
                break;

            case "save_wallet":

                setCredit(listItem.value);

                break;

            case "dismiss_pay_cost_dialog":

                try {

                    // Skips dismissal while the activity is finishing or the dialog is absent or
                    // hidden. If dismiss throws, the exception is swallowed and
                    // dismissLoadingDialog is not reached.
                    if (!isFinishing() && payCostDialog != null && payCostDialog.isShowing()) {
                        payCostDialog.dismiss();
                    }
                    dismissLoadingDialog();
                } catch (Exception ignored) {

                }
                break;

            case "dismiss_loading":
                listItem.icon.dismiss();
                break;

            case "set_pay_to_wallet":
                setPayType(true);
                // costText must hold plain integer text, since Integer.valueOf throws on anything
                // else; the reset value is "0". The amount due is costText minus discountAmount
                // passed through clampToZero. With costText "12000", discount 2000 and wallet
                // 7000, the due amount is 10000 and the dialog is opened for 3000.
                if (travelManager.getWallet() < clampToZero(Integer.valueOf(costText) - discountAmount)) {
                    paymentManager = new PaymentAmountDialog(this, true, clampToZero(Integer.valueOf(costText) - discountAmount) - travelManager.getWallet());
                    paymentManager.show();
                }
                // The stored wallet is read again after the dialog is shown. The button text
                // depends only on whether the balance covers the due amount.
                if (travelManager.getWallet() >= clampToZero(Integer.valueOf(costText) - discountAmount)) {
                    payBtnText.setText("تغییر نحوه پرداخت");

                } else {
                    payBtnText.setText("افزایش اعتبار / تغییر نحوه پرداخت");
                }

                break;

            case "bottom_travel_popup_change_value":
                if (priceText != null) {
                    // A rank of 0 shows index unchanged; any other rank shows index minus rank
                    // through clampToZero.
                    if (listItem.rank == 0) {
                        priceText.setText(String.valueOf(listItem.index));
                    } else {
                        int value = clampToZero((listItem.index - listItem.rank));
                        priceText.setText(String.valueOf(value));
                    }

                }
                // A longitude of exactly 0 is read as no extra point, and the popup option is
                // reset instead.
                if (listItem.longitude != 0) {


                    if (routeMarker != null)
                        routeMarker.a();

                    // Any earlier routeMarker is handled first, so only one second-destination pin
                    // is kept in the field.
                    routeMarker = mapController.addMarker(new LatLng(listItem.latitude, listItem.longitude), R.drawable.pin_destination_second, 0);


                    // requestParams must hold source_lat, source_lan, destination_lat and
                    // destination_lan at this point. Double.parseDouble throws on a missing key,
                    // and clear_choose_level empties this map.
                    mapController.fitBounds(
                            new LatLng(Double.parseDouble(requestParams.get("source_lat")), Double.parseDouble(requestParams.get("source_lan"))),
                            new LatLng(Double.parseDouble(requestParams.get("destination_lat")), Double.parseDouble(requestParams.get("destination_lan"))),
                            new LatLng(originLatitude,originLongitude));

                } else {
                    updatePopupOption(0, false, "");
                }


                break;

            case "remove_taxi_find_popup":


                removePickupPopup();
                break;

            case "dismiss_apploading_on_socket_connected":

                // Car types are shown only with no stored travel, no bottomSheetLayout2,
                // addressTarget other than 2 and a map controller present.
                if (travelManager.getTravelId() == null && bottomSheetLayout2 == null && addressTarget != 2 && mapController != null)
                    showCarTypes(null);

                // The camera nudge has the same travel and addressTarget guards as the car types
                // check, plus a loaded map.
                if (mapController != null && mapController.getMap() != null && travelManager.getTravelId() == null && addressTarget != 2)
                    mapController.scrollBy(0, -5);

                hideLoading();
                break;

            // Full reset to the choose-origin state; every later branch assumes the fields it
            // clears here start empty.
            case "clear_choose_level":
                freeTravel = false;

                costDescription = "";
                if (dialogHelper != null) {
                    dialogHelper.dismissDialog();
                    dialogHelper.dismissProgress();
                    dialogHelper.activeDialog = null;
                }


                finishHandler = null;

                mapStatus = "";

                if (sourceMarker != null)
                    sourceMarker.a();

                if (destinationMarker != null)
                    destinationMarker.a();

                if (marker != null) {
                    marker.a();
                }
                // requestParams is emptied before the map reset, so anything that reads
                // coordinates afterwards must wait until they are set again.
                if (requestParams != null){
                    requestParams.clear();
                }

                clearMarkerMap();

                sourceAddress = "";
                destinationAddress = "";
                request_travel_popup_free_travel.setVisibility(View.GONE);
                ab_center_txt.setText("کجا هستی؟");
                ab_support_btn.setVisibility(View.GONE);
                request_travel_popup_request_btn.setEnabled(true);
                // Branches elsewhere test addressTarget against 2, so it must return to 0 here.
                addressTarget = 0;

                if (mapController != null) {
                    mapController.resetMap();
                    // The callback reads the camera target at the time it runs, not at the time of
                    // the reset.
                    showCarTypes(new ResponseCallback() {
                        @Override
                        public void onResult(Object... array) {
                            if (addressLay != null)
                                addressLay.setVisibility(View.VISIBLE);

                            mapController.enableMyLocation();
                            mapController.setMyLocationButtonEnabled(true);

                            if (addressText != null) {
                                addressText.setText("در حال جستجو مبدأ");
                            }
                            if (carTypesLayout != null && loadingView != null && availableCountText != null) {
                                showLoading(true);
                            }

                            if (rideRequester != null) {
                                rideRequester.loadCenterMarkerAddress(0,
                                        String.valueOf(mapController.getCameraTarget().latitude),
                                        String.valueOf(mapController.getCameraTarget().longitude)
                                );

                                rideRequester.getAroundTaxies(String.valueOf
                                                (mapController.getCameraTarget().latitude),
                                        String.valueOf(mapController.getCameraTarget().longitude),
                                        serviceType.getServiceTitle()
                                );
                            }
                        }

                        @Override
                        public void onError(String e) {

                        }
                    });
                }
                // carTypesLayout is not null-checked here and must already exist.
                carTypesLayout.setVisibility(View.VISIBLE);

                destinationChosen = false;

                if (routeMarker != null) {
                    routeMarker.a();
                    routeMarker = null;
                }


                if (dialog != null) {
                    if (dialog.isShowing())
                        dialog.dismiss();

                    dialog = null;
                }
                if (confirmDialog != null) {
                    if (confirmDialog.isShowing())
                        confirmDialog.dismiss();
                    confirmDialog = null;
                }
                if (payCostDialog != null) {
                    if (payCostDialog.isShowing())
                        payCostDialog.dismiss();

                    payCostDialog = null;
                }
                isPaid = false;
                discountCode = "";
                showPayTypeButtons(false);
                travelId = "";
                drawer_icon.setVisibility(View.VISIBLE);

                // Falls back to the first service option, so a non-null travelOptions must not be
                // empty or get(0) throws.
                if (travelOptions != null)
                    serviceType = travelOptions.get(0);
                else
                    serviceType = new ServiceItem("normal", "");

                shareLink = "";
                ab_cancel_btn.setVisibility(View.GONE);
                map_search_btn.setVisibility(View.VISIBLE);

                // Unlike other branches, pendingQueue is not null-checked here and must already be
                // created.
                pendingQueue.clear();
                stopTimeValue = 0;
                stopTime = "";
                isTwoWay = false;
                secondDestAddress = "";

                originLatitude = 0;
                originLongitude = 0;
                resetRequestPopup2();

                request_travel_popup_is_two_way_btn_img.setImageResource(R.drawable.ic_return);
                request_travel_popup_is_two_way_btn_txt.setTextColor(android.support.v4.a.c_2.c(this, R.color.textLight));
                request_travel_popup_is_two_way_btn_txt.setText(getResources().getString(R.string.two_way_chooser_txt));

                request_travel_popup_stop_time_btn_img.setImageResource(R.drawable.ic_wait_deactive);
                request_travel_popup_stop_time_btn_txt.setTextColor(android.support.v4.a.c_2.c(this, R.color.textLight));
                request_travel_popup_stop_time_btn_txt.setText(getResources().getString(R.string.stop_time_chooser_txt));

                requestParams.remove("second_destination_lat");
                requestParams.remove("second_destination_lan");

                source_destination_chooser_marker_img.setEnabled(true);

                originCity =
                        destinationCity = "";

                // Clears the stored travel id and state, so later events see no active travel.
                travelManager.setTravelId(null);
                travelManager.setTravelState(null);
                travelManager.setTravelId(null);

                if (drawerHeaderLayout != null) {
                    removePickupPopup();
                }
                if (bottomSheetLayout != null) {
                    removeTravelPopup();
                }

                source_destination_chooser_marker_img.setImageResource(R.drawable.pin_home);
                source_destination_chooser_marker_img.setVisibility(View.VISIBLE);
                request_travel_popup.setVisibility(View.GONE);
                discountAmount = 0;
                cost = 0;
                costText = "0";

                // Removes only the strike-through flag and keeps any other paint flags on the cost
                // text.
                request_travel_popup_cost_txt.setPaintFlags(request_travel_popup_cost_txt.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

                request_travel_popup_discounted_txt.setText("");
                request_travel_popup_discounted_txt.setVisibility(View.GONE);
                setDrawerLocked(false);
                drawer_icon.setImageResource(R.drawable.ic_menu);

                // travel_finished_emit acts only while this flag is false.
                teltenoApplication.inForeground = false;
                if (mapController != null && mapController.getMap() != null) {
                    // Top and bottom padding of 160 keep map content clear of the overlays.
                    mapController.setPadding(0,160,0,160);
                       mapController.clear();
                }

                scheduleLoadingDismiss();
                break;

            case "taxi_confirmed":

                updateDrawerIcon();

                drawer_icon.setVisibility(View.GONE);
                setDrawerLocked(true);

                downloadAndInstallApk(listItem.action);
                break;

            case "taxi_founded":
            case "customer_confirmed":
                // The search layout is built only once, while drawerHeaderLayout is still null.
                if (drawerHeaderLayout == null)
                    showTaxiFindLayout(new ResponseCallback() {
                        @Override
                        public void onResult(Object... array) {
                            setSearchingState(true);

                        }

                        @Override
                        public void onError(String e) {

                        }
                    });


                // Polling starts only when no searchHandler exists, so repeated events do not
                // start a second poller.
                if (searchHandler == null) {
                    startTaxiPolling();

                }
                break;

            case "period_update":
                onPeriodUpdate();
                break;
            case "taxi_arrived":
                // The label is chosen from the service title. "delivery" is compared ignoring
                // case; "truck" is a case-sensitive substring match; anything else gets the
                // default label.
                dialogHelper.showMessage((serviceType.getServiceTitle().equalsIgnoreCase("delivery") ? "پیک" : serviceType.getServiceTitle().contains("truck") ? "وانت" : "خودرو") + " شما منتظر شماست، تشریف ببرید");

                ab_center_txt.setText((serviceType.getServiceTitle().equalsIgnoreCase("delivery") ? "پیک" : serviceType.getServiceTitle().contains("truck") ? "وانت" : "خودرو") + " رسید");
                break;
            case "taxi_canceled_travel":
            case "taxi_get_offline":
            case "support_canceled_travel":
                // Only the stored travel id and state are cleared; the map and dialogs keep their
                // current state.
                travelManager.setTravelId(null);
                travelManager.setTravelState(null);

                if (bottomSheetLayout != null)
                    removeTravelPopup();
                break;

            case "try_btn_operations":
                setSearchingState(true);

                break;

            case "inTravelPrimaryOperation":
                hideMarkerImage();
                break;
            case "taxi_put_off_travel":
                // The stored state becomes "put_off_searching" before the search layout is shown
                // again.
                travelManager.setTravelState("put_off_searching");
                if (bottomSheetLayout != null)
                    removeTravelPopup();

                if (drawerHeaderLayout == null) {
                    showTaxiFindLayout(new ResponseCallback() {
                        @Override
                        public void onResult(Object... array) {
                            setSearchingState(true);

                        }

                        @Override
                        public void onError(String e) {

                        }
                    });
                }


                // The account entry is saved only while sessionActive is false.
                if (!teltenoApplication.sessionActive)
                    saveUserAccount("کنسل", "راننده شما، سفر را کنسل کرد");

                break;

            case "server_error_dialog":
                dialogHelper.showServerError();
                break;


            case "customer_confirm_travel":

                clearMarkerMap();
                showTaxiFindLayout(new ResponseCallback() {
                    @Override
                    public void onResult(Object... array) {

                        setSearchingState(true);

                    }

                    @Override
                    public void onError(String e) {

                    }
                });
                break;

            case "removeTaxiTrackMarker":
                if (marker != null && mapController != null && mapController.getMap() != null) {
                    marker.a();
                    mapController.clear();
                }
                if (bottomSheetLayout != null)
                    removeTravelPopup();
                break;

            case "dismiss_all_dialogs":
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                break;

            case "track_taxi":
                try {
                    // Both coordinates and remaining_time are read before the old marker is
                    // touched. If a key is missing or has the wrong type, the JSONException leaves
                    // the existing marker as it was.
                    String lat = listItem.json.getString("location_lat");
                    String lon = listItem.json.getString("location_lan");

                    String time = String.valueOf(listItem.json.getInt("remaining_time")) + "\n دقیقه";

                    if (marker != null) {
                        marker.a();
                        marker = null;
                    }
                    // Icon choice: "normal" and "truck" ignore case, "tank_truck" and "delivery"
                    // must match exactly, and any other title gets the lady marker.
                    marker = mapController.addMarker(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)),
                            serviceType.getServiceTitle().equalsIgnoreCase("normal") ? R.drawable.map_marker_normal : serviceType.getServiceTitle().equalsIgnoreCase("truck") || serviceType.getServiceTitle().equals("tank_truck") ? R.drawable.map_marker_truck : serviceType.getServiceTitle().equals("delivery") ? R.drawable.map_marker_delivery : R.drawable.map_marker_lady, 0);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case "taxi_confirmed_operations":
                // enabled selects the arrived text; otherwise the text says the vehicle is on its
                // way to the origin.
                if (listItem.enabled) {
                    ab_center_txt.setText((serviceType.getServiceTitle().equalsIgnoreCase("delivery") ? "پیک رسید" : serviceType.getServiceTitle().contains("truck") ? "وانت رسید" : "خودرو رسید"));
                } else {
                    ab_center_txt.setText((serviceType.getServiceTitle().equalsIgnoreCase("delivery") ? "پیک" : serviceType.getServiceTitle().contains("truck") ? "وانت" : "خودرو") + " در راه مبدا");
                }


                break;

            case "travel_started":
                ab_cancel_btn.setVisibility(View.GONE);
                ab_support_btn.setVisibility(View.VISIBLE);

                updateDrawerIcon();

                drawer_icon.setVisibility(View.GONE);
                setDrawerLocked(true);

                downloadAndInstallApk(listItem.action);

                break;

            case "travel_started_operations":
                drawer_icon.setVisibility(View.GONE);
                ab_center_txt.setText("سفر خوش");
                ab_cancel_btn.setVisibility(View.GONE);
                break;


            case "finished_operations":

                travelManager.setTravelId(null);
                travelManager.setTravelState(null);

                // The arrival entry is saved only when not in driverMode.
                if (!teltenoApplication.driverMode)
                    saveUserAccount("رسیدن به مقصد", "شما به مقصد رسیدید، با آروزی بهترین ها");

                if (marker != null) {
                    marker.a();
                }

                if (bottomSheetLayout != null)
                    removeTravelPopup();

                break;
            case "customer_canceled_operations":

                if (bottomSheetLayout != null)
                    removeTravelPopup();
                break;

            case "showOptionsResult":
                // A longitude of 0 means no origin point was chosen, so no pin is placed.
                if (originLongitude != 0) {
                    if (routeMarker != null)
                        routeMarker.a();

                    routeMarker = mapController.addMarker(new LatLng(originLatitude, originLongitude), R.drawable.pin_destination_second, 0);
                }
                break;

            case "taxi_not_found":
                setSearchingState(false);

                // Empties the underlying list directly; the null check keeps this safe before the
                // queue is created.
                if (pendingQueue != null)
                    pendingQueue.items.clear();

                travelManager.setTravelState("taxi_not_found");


                if (!teltenoApplication.sessionActive) {
                    saveUserAccount("تلاش مجدد", "لطفا مجددا تلاش کنید، " + (serviceType.getServiceTitle().equalsIgnoreCase("delivery") ? "پیک های" : serviceType.getServiceTitle().contains("truck") ? "وانت های" : "خودروهای") + " اطراف مبدا انتخابی، در حال حاضر مشغول هستند");
                }
                break;


            case "travel_finished_emit":

                finishHandler = null;
                // Acts only while inForeground is false; clear_choose_level sets that flag.
                if (!teltenoApplication.inForeground) {

                    // StringQueue.isEmpty returns true when items exist, so this branch runs for a
                    // non-empty queue. There, "finished" is added only if absent, and it replaces
                    // everything else. An empty queue gets "finished" added directly.
                    if (pendingQueue.isEmpty() && pendingQueue.size() != 0) {
                        if (!pendingQueue.contains2("finished")) {
                            pendingQueue.clear();
                            pendingQueue.add("finished");
                            openCommentPage();
                        }
                    } else {
                        pendingQueue.add("finished");
                        openCommentPage();
                    }
                }


                break;

            case "taxi_confirmed_emit":

                // Queued entries are dropped before the message is forwarded with the trailing
                // true flag.
                if (pendingQueue != null) {
                    pendingQueue.clear();
                }

                onMessage(listItem.title, listItem.data, listItem.extra, true);
                break;
            case "travel_started_emit":
                try {

                    // If is_paid is true, the wallet is requested with 2 first. If reading is_paid
                    // throws, onMessage is skipped too, because both calls share one try block.
                    if (listItem.data.getBoolean("is_paid")) {
                        getTaxiRequester().requestWallet(2);
                    }


                    onMessage(listItem.title, listItem.data, listItem.extra, true);


                } catch (Exception ignored) {

                }
                break;

            case "save_travel_error":

                // Both controls are re-enabled for every error type, before the message is chosen.
                request_travel_popup_request_btn.setEnabled(true);
                source_destination_chooser_marker_img.setEnabled(true);
                // Type 0 shows the given label, type 1 posts a "server_error_dialog" event handled
                // by the case above, type 3 shows a connection toast, and any other type shows
                // nothing.
                if (listItem.type == 0) {
                    dialogHelper.showError(listItem.label);
                } else if (listItem.type == 1) {

                    org.greenrobot.eventbus.c_2.a().d(new ListItem("server_error_dialog"));
                } else if (listItem.type == 3) {
                    showToast("خطا در برقراری اتصال.لطفا مجددا تلاش فرمایید");
                }

                break;

            default:

                break;

        }


    }










    // Small FIFO wrapper around a LinkedList.
    class StringQueue<E> {
        /**
         * Kept in insertion order; add always appends at the tail.
         */
        private LinkedList<E> items = new LinkedList<>();

        public void clear() {
            items.clear();
        }

        /**
         * Uses equals on the elements, so duplicates of "finished" are detected by value.
         */
        public boolean contains2(E e) {
            return items.contains(e);
        }

        public void add(E e) {
            items.addLast(e);
        }

        // Returns true when the queue holds at least one item.
        public boolean isEmpty() {
            return !items.isEmpty();
        }

        public int size() {
            return items.size();
        }
    }

}
