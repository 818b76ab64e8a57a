package ir.telteno.passenger.MainPage;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.t;
import ir.telteno.passenger.LocationPermissionActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.interfaces.ApiService;
import ir.telteno.passenger.interfaces.response_call_back;
import ir.telteno.passenger.map.MapController;
import ir.telteno.passenger.map.MarkerAnimator;
import ir.telteno.passenger.events.EventHub;
import ir.telteno.passenger.payment.PaymentAmountDialog;
import ir.telteno.passenger.payment.TravelCostDialog;
import ir.telteno.passenger.response.ServiceItem;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.AddressListAdapter;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.Components.LoadingDialog;
import ir.telteno.passenger.utils.DialogManager2;
import ir.telteno.passenger.utils.FavoriteItem;
import ir.telteno.passenger.utils.ListItem;
import ir.telteno.passenger.utils.NetworkChecker;
import ir.telteno.passenger.utils.ResponseData;
import ir.telteno.passenger.utils.TravelInfo;
import ir.telteno.passenger.utils.callback.ResponseCallback;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import org.json.JSONException;
import org.json.JSONObject;

// Part of the MainActivity class: the map callbacks, travel state handling,
// the taxi search screen and the payment type changes of the passenger main page.
// Other members of the class are declared in its other parts.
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
        EventHub.MessageListener, EventHub.EndListener {

    GoogleApiClient googleApiClient;
    MapController mapController;
    int cost;
    String selectedTitle;
    com.google.android.gms.maps.model.d_2 sourceMarker;
    com.google.android.gms.maps.model.d_2 destinationMarker;
    String markerTitle;
    Handler periodHandler;
    public TextView carCodeText;
    public TextView carBikeText;
    public TextView carBaseText;
    public TextView priceText;
    RelativeLayout bottomSheetLayout;
    public DialogManager2 dialogHelper;
    @BindView(R.id.ab_cancel_btn)
    BoldTextView ab_cancel_btn;
    MainPagePresenter presenter;
    String carBase;
    LocationManager locationManager;
    AddressListAdapter searchAdapter;
    AppPreferences travelManager;
    RelativeLayout taxiFindLayout;
    AppCompatImageView backgroundImage;
    ImageView searchLoadingImage;
    public MainPageRequests rideRequester;
    private View carBaseLinePelak;
    private FrameLayout notFoundLayout;
    private FrameLayout tryButtonLayout;
    private FrameLayout cancelButtonLayout;
    private TextView detailTextView;
    private AppCompatImageView callButton;
    private TextView driverNameText;
    private ImageView driverImage;
    private ListView searchList;
    private LoadingDialog loadingDialog;
    private BoldTextView searchingTitle;
    private BoldTextView notFoundText;
    StringQueue<String> pendingQueue;
    @BindView(R.id.main_page_layout)
    RelativeLayout main_page_layout;
    @BindView(R.id.map_search_btn)
    AppCompatImageView map_search_btn;
    PaymentAmountDialog paymentAmountDialog;
    TravelCostDialog payCostDialog;
    RelativeLayout carTypesLayout;
    @BindView(R.id.request_travel_popup)
    RelativeLayout request_travel_popup;
    @BindView(R.id.request_travel_popup_request_btn)
    FrameLayout request_travel_popup_request_btn;
    LinearLayout optionsLayout;
    @BindView(R.id.source_destination_chooser_marker_img)
    ImageView source_destination_chooser_marker_img;
    com.google.android.gms.maps.model.d_2 secondDestinationMarker;
    Handler uiHandler;
    public ApiService locationHelper;
    t picasso;
    int requestCount = 0;
    public boolean busy = false;
    /**
     * A value of 0.0 means no second destination is set.
     */
    double secondLatitude = 0.0;
    double secondLongitude = 0.0;
    /**
     * onMessage forwards channel messages only when this is 2 or more.
     */
    public int callbackLevel = 0;
    String travelId = "";
    /**
     * Markers are looked up by string key.
     */
    HashMap<String, MarkerAnimator> taxiMarkers = null;
    public String originCity = "";
    public String destinationCity = "";
    boolean isSearching = false;
    String searchQuery = "";
    /**
     * Defaults to "wallet"; showTravelInfo then takes the value from each travel it receives.
     */
    String paymentType = "wallet";
    double estimatedCost = 0.0;
    /**
     * Parsed with Integer.valueOf in showTravelInfo, so it must always hold an integer string.
     */
    String costText = "0";
    public boolean isPaid = false;
    int discountAmount = 0;
    String carCode = "";
    String driverName = "";
    private boolean isMapInitialized = false;
    public ServiceItem serviceType = new ServiceItem("normal", "");

    // Simple first-in first-out list of values
    class StringQueue<T> {
        private LinkedList<T> items = new LinkedList<>();

        public void clear() {
            items.clear();
        }

        public boolean contains(T value) {

            return items.contains(value);
        }

        public void add(T value) {

            items.addLast(value);
        }

        public boolean hasItems() {

            return !items.isEmpty();
        }

        public int size() {
            return items.size();
        }
    }

    @Override
    public void moveToUserLocation() {
        // If location services are off, the camera goes to a fixed point and the method returns
        // before the API client or permission checks, so no permission request is made in that
        // case.
        if (mapController == null || mapController.getMap() == null) return;

        if (!isLocationEnabled()) {
            // Default camera position when location is turned off
            LatLng latlong = new LatLng(35.6892, 51.389);
            mapController.getMap().a(com.google.android.gms.maps.b_2.a(latlong));
            mapController.getMap().a(com.google.android.gms.maps.b_2.a(17.0F), 300, null);
            return;
        }

        // Validate map and API client
        if (mapController == null || mapController.getMap() == null || googleApiClient == null || !googleApiClient.b()) {
            return;
        }

        // Check for location permissions
        if (android.support.v4.app.a_2.b(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                android.support.v4.app.a_2.b(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermissions();
            return;
        }

        // Get last known location
        Location lastLocation = com.google.android.gms.location.f.b.a(googleApiClient);
        // With no last known location the camera stays where it is; a known location uses zoom 15,
        // while the location-off branch uses 17.
        if (lastLocation != null) {
            double latitude = lastLocation.getLatitude();
            double longitude = lastLocation.getLongitude();

            if (mapController != null && mapController.getMap() != null) {
                mapController.moveCamera(new LatLng(latitude, longitude), 15);
            }
        }
    }

    @Override
    public void a(com.google.android.gms.maps.c_2 googleMap) {
        mapController = new MapController(this, googleMap, getResources());
        if (mapController.getMap() == null) return;
        isMapInitialized = true;
        incrementLoading();

        if (teltenoApplication.getInstance().getTracker().isActive()) {
            if (isPlayServicesAvailable()) {
                locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                ensureLocationEnabled();
            }
        } else {
            setLoadingMessage(false, true);
        }
    }


    @Override
    public void a(Bundle bundle) {
        startLocationUpdates();
    }

    public void notifyTaxiNotFound(String travelId) {
        // travelId must not be null. A stored id of null never matches, so the event is posted
        // only for the current travel.
        if (travelId.equalsIgnoreCase(travelManager.getTravelId()))
            org.greenrobot.eventbus.c_2.a().d(new ListItem("taxi_not_found", travelId));
    }

    public void notifyTaxiPutOffTravel() {
        org.greenrobot.eventbus.c_2.a().d(new ListItem("taxi_put_off_travel"));
    }

    public void showSearchResults(com.google.a.g resultArray) {
        ArrayList<FavoriteItem> itemArrayList = new ArrayList<>();
        for (int i = 0; i < resultArray.a(); i++) {
            FavoriteItem item = null;
            try {
                item = new FavoriteItem(((com.google.a.m) resultArray.a(i)).b("place_name").c()
                        , ((com.google.a.m) resultArray.a(i)).c("loc").a(1).d()
                        , ((com.google.a.m) resultArray.a(i)).c("loc").a(0).d()
                        , ((com.google.a.m) resultArray.a(i)).b("_id").c());
            } catch (com.google.a.n e) {
                e.printStackTrace();
            }
            itemArrayList.add(item);
        }
        searchAdapter = new AddressListAdapter(this,
                R.layout.search_row, itemArrayList);
        searchList.setAdapter(searchAdapter);
        searchAdapter.notifyDataSetChanged();
        setProgressVisible(false);
    }

    public void showTravelInfo(TravelInfo travelDetails) {
        if (payCostDialog != null && payCostDialog.isShowing()) {
            // This runs before cost and discountAmount take the new values, so the last argument
            // still uses the previous discountAmount and costText. The wallet is subtracted after
            // clampToZero, so that argument is not clamped. For example, costText "12000",
            // discount 2000 and wallet 4000 give 10000 - 4000 = 6000.
            payCostDialog.updateCosts(Integer.valueOf(travelDetails.cost).intValue(), travelDetails.discount, travelManager.getWallet(),
                    clampToZero(Integer.valueOf(costText).intValue() - discountAmount) - travelManager.getWallet());
        }
        if (periodHandler == null) {
            org.greenrobot.eventbus.c_2.a().d(new ListItem("period_update"));
        }
        map_search_btn.setVisibility(View.GONE);
        request_travel_popup_request_btn.setEnabled(true);

        // travelDetails.cost must be an integer string; Integer.valueOf throws
        // NumberFormatException otherwise.
        cost = Integer.valueOf(travelDetails.cost);
        discountAmount = travelDetails.discount;

        if (taxiFindLayout != null) {
            removePickupPopup();
        }

        ab_cancel_btn.setVisibility(View.VISIBLE);

        paymentType = travelDetails.paymentType;
        // The popup, markers, bounds, texts and travelId are set up only on the first call after
        // bottomSheetLayout is cleared. Later calls only refresh the price, payment type, driver
        // image and click listeners.
        if (bottomSheetLayout == null) {
            createTravelPopup();
            if (carBaseText != null)
                carBaseText.setText("" + carBase);
            if (carCodeText != null) {
                if (serviceType.getServiceTitle().equals("delivery")) {
                    carBaseText.setVisibility(View.GONE);
                    carBaseLinePelak.setVisibility(View.GONE);
                    carBikeText.setVisibility(View.VISIBLE);
                    carCodeText.setText(carCode);
                    carBikeText.setText(carBase);
                } else {
                    carBaseText.setVisibility(View.VISIBLE);
                    carBaseLinePelak.setVisibility(View.VISIBLE);
                    carBikeText.setVisibility(View.GONE);
                    carCodeText.setText(carCode);

                }
            }
            mapController.setPadding(0, 160, 0, 160);
            if (sourceMarker == null)
                sourceMarker = mapController.addMarker(new LatLng(travelDetails.sourceLatitude, travelDetails.sourceLongitude), R.drawable.pin_home, 0.0F);
            if (destinationMarker == null)
                destinationMarker = mapController.addMarker(new LatLng(travelDetails.destinationLatitude, travelDetails.destinationLongitude), R.drawable.pin_destination, 0.0F);
            // A second latitude of exactly 0.0 means there is no second destination. In that case
            // the popup option is reset and fitBounds gets null for the third point.
            if (secondLatitude != 0.0) {
                if (secondDestinationMarker != null) {
                    secondDestinationMarker.a();
                    secondDestinationMarker = null;
                }
                if (secondDestinationMarker == null)
                    secondDestinationMarker = mapController.addMarker(new LatLng(secondLatitude, secondLongitude), R.drawable.pin_destination_second, 0.0F);
            } else {
                updatePopupOption(0, false, "");
            }
            mapController.setMyLocationButtonEnabled(true);

            mapController.fitBounds(new LatLng(travelDetails.sourceLatitude, travelDetails.sourceLongitude), new LatLng(travelDetails.destinationLatitude, travelDetails.destinationLongitude)
                    , secondLatitude != 0.0 ? new LatLng(secondLatitude, secondLongitude) : null);

            detailTextView.setText(travelDetails.detailText);
            driverNameText.setText(driverName);
            travelId = travelDetails.travelId;
        }
        setPayType(paymentType.equalsIgnoreCase("wallet"));

        if (priceText != null)
            priceText.setText(String.valueOf(clampToZero(Integer.valueOf(travelDetails.cost).intValue() - travelDetails.discount)));

        updatePaymentButton(travelManager.getWallet(), paymentType, Integer.valueOf(travelDetails.cost).intValue(), travelDetails.discount, isPaid);
        if (driverImage != null)
            picasso.a(teltenoApplication.serverUrl + "/" + travelDetails.driverImagePath).a().d()
                    .a(Bitmap.Config.RGB_565).a(R.drawable.grey_circle).a(driverImage);
        final TravelInfo finalCurrentTravel = travelDetails;
        ab_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel is offered only while a travel id is stored and the stored state is not
                // travel_started.
                if (travelManager.getTravelId() != null && !travelManager.getTravelState().equalsIgnoreCase("travel_started")) {
                    sendMessageIfOnline(finalCurrentTravel.travelId);
                }
            }
        });


        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                String driverPhoneLocal = finalCurrentTravel.driverPhone;
                // Numbers starting with the country code get a leading plus
                if (finalCurrentTravel.driverPhone.startsWith("98") && finalCurrentTravel.driverPhone.length() >= 10)
                    driverPhoneLocal = "+" + finalCurrentTravel.driverPhone;
                intent.setData(Uri.parse("tel:" + driverPhoneLocal));
                startActivity(intent);
            }
        });

        source_destination_chooser_marker_img.setVisibility(View.GONE);
        request_travel_popup.setVisibility(View.GONE);
    }

    public void submitTravelRequest(String requestId) {
        showLoadingDialog();
        rideRequester.getTaxiMarkerManager().cancelTravel(requestId, new ResponseCallback() {
            @Override
            public void onResponse(Object... response) {
                // response[0] must be a Boolean; a null value would throw when unboxed.
                // dismiss_wait_loading is posted on every path, but the customer-cancel cleanup
                // runs only on true.
                if ((Boolean) response[0]) {
                    org.greenrobot.eventbus.c_2.a().d(new ListItem("dismiss_wait_loading"));
                    onCustomerCanceled();
                } else {
                    org.greenrobot.eventbus.c_2.a().d(new ListItem("dismiss_wait_loading"));
                }
            }

            @Override
            public void onFailure() {
                showToast("خطایی رخ داده است");
                org.greenrobot.eventbus.c_2.a().d(new ListItem("dismiss_wait_loading"));
            }
        });
    }

    public void subscribeToChannel(String channelName) {
        teltenoApplication.getInstance().subscribe(channelName, this);
    }

    @Override
    public void onMessage(String channel, JSONObject message, JSONObject metaData, boolean passPermissionError) {
        // Messages are forwarded only once callbackLevel is 2 or more; below that they are
        // dropped.
        if (callbackLevel >= 2) {
            org.greenrobot.eventbus.c_2.a().d(new ResponseData("call_back_function", channel, message, metaData, passPermissionError));
        }
    }

    public void onCustomerConfirmed() {
        // Here the event is posted before the stored state changes, while notifyTaxiConfirmed
        // stores the state first.
        org.greenrobot.eventbus.c_2.a().d(new ListItem("customer_confirmed"));
        travelManager.setTravelState("customer_confirmed");
    }

    public void notifyTaxiConfirmed(boolean wasLastTaxi) {
        travelManager.setTravelState("taxi_confirmed");
        org.greenrobot.eventbus.c_2.a().d(new ListItem("taxi_confirmed_operations", wasLastTaxi));
        // The notification is shown only when no session is active. The vehicle word is chosen as
        // follows: "delivery" is matched ignoring case, "truck" is matched as a case-sensitive
        // substring, and anything else gets the default word.
        if (!teltenoApplication.sessionActive) {
            showNotification("تایید " + (serviceType.getServiceTitle().equalsIgnoreCase("delivery") ? "پیک" : (serviceType.getServiceTitle().contains("truck") ? "وانت" : "خودرو")), (serviceType.getServiceTitle().equalsIgnoreCase("delivery") ? "پیک" : (serviceType.getServiceTitle().contains("truck") ? "وانت" : "خودرو")) + " شما در حال رسیدن به مکان شماست");
        }
    }

    public void onTravelStarted(String travelId, JSONObject tracks, JSONObject currentTravelRequest) {
        travelManager.setTravelState("travel_started");
        org.greenrobot.eventbus.c_2.a().d(new ListItem("travel_started_operations"));
        if (!teltenoApplication.sessionActive) {
            showNotification("سفر خوش", "ممنون از انتخاب رهسپار، سفر بخیر");
        }
    }

    public void onTravelFinished() {
        // The finished event goes out before clearChooseLevel; the cancel and offline handlers
        // below clear first.
        org.greenrobot.eventbus.c_2.a().d(new ListItem("finished_operations"));
        clearChooseLevel();
    }

    public void onTaxiCanceledTravel() {
        clearChooseLevel();
        org.greenrobot.eventbus.c_2.a().d(new ListItem("taxi_canceled_travel"));
    }

    public void onTaxiOffline() {
        clearChooseLevel();
        org.greenrobot.eventbus.c_2.a().d(new ListItem("taxi_get_offline"));

    }

    public void onCustomerCanceled() {
        // The stored travel id and state are cleared before the cleanup event is posted, so its
        // handlers see no active travel.
        travelManager.setTravelId(null);
        travelManager.setTravelState(null);
        clearChooseLevel();
        org.greenrobot.eventbus.c_2.a().d(new ListItem("customer_canceled_operations"));

    }

    /**
     * Each call inflates a new full-screen layout and adds it to main_page_layout. The fields
     * always point at the newest copy, and callBack runs only after it has been added.
     */
    private void showTaxiFindLayout(response_call_back callBack) {

        taxiFindLayout = (RelativeLayout) ((LayoutInflater) MainActivity.this.getSystemService(MainActivity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.taxi_find_layout, null);
        backgroundImage = (AppCompatImageView) taxiFindLayout.findViewById(R.id.taxi_find_search_loading_bg);
        searchLoadingImage = (ImageView) taxiFindLayout.findViewById(R.id.taxi_find_search_loading);
        notFoundLayout = (FrameLayout) taxiFindLayout.findViewById(R.id.taxi_find_not_found_lay);
        searchingTitle = (BoldTextView) taxiFindLayout.findViewById(R.id.taxi_find_action_bar_txt);
        notFoundText = (BoldTextView) taxiFindLayout.findViewById(R.id.taxi_not_found_txt);
        cancelButtonLayout = (FrameLayout) taxiFindLayout.findViewById(R.id.taxi_find_lay_cancel_btn_lay);
        tryButtonLayout = (FrameLayout) taxiFindLayout.findViewById(R.id.taxi_find_lay_try_btn_lay);

        tryButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog.show();
                rideRequester.getTaxiMarkerManager().retryTravel(new ResponseCallback() {
                    @Override
                    public void onResponse(Object... response) {
                        // The loading dialog is dismissed before the body is checked. A null body
                        // or a missing result.result key leaves the screen unchanged.
                        org.greenrobot.eventbus.c_2.a().d(new ListItem("dismiss_loading", loadingDialog));
                        if (((JSONObject) response[0]) != null) {
                            try {
                                boolean result = ((JSONObject) response[0]).getJSONObject("result").getBoolean("result");
                                if (result) {
                                    org.greenrobot.eventbus.c_2.a().d(new ListItem("try_btn_operations"));
                                } else {
                                    org.greenrobot.eventbus.c_2.a().d(new ListItem("server_error_dialog"));
                                }
                            } catch (JSONException ignored) {
                            }
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        });

        cancelButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the try button is visible, cancel only clears the screen locally.
                // Otherwise it needs both an available network and the connected flag before the
                // cancel dialog is shown.
                if (tryButtonLayout.getVisibility() == View.VISIBLE) {
                    clearChooseLevel();
                } else if (new NetworkChecker(getApplicationContext()).isNetworkAvailable() && teltenoApplication.connected)
                    dialogHelper.showCancelDialog(travelManager.getTravelId());
                else
                    showToast("لطفا از اتصال خود به اینترنت مطمئن شوید");

            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        taxiFindLayout.setLayoutParams(params);
        main_page_layout.addView(taxiFindLayout);
        callBack.onComplete();
    }

    public void setPaymentType(boolean isInWallet) {
        // Both the active tracker and the connected flag are required; without either, only the
        // connection error event is posted.
        if (teltenoApplication.getInstance().getTracker().isActive() && teltenoApplication.connected) {
            showLoadingDialog();
            if (isInWallet) {
                // The two branches differ only in the type sent ("wallet" or "cash") and in the
                // success event posted.
                getTaxiRequester().getTaxiMarkerManager().changePaymentType("wallet", new ResponseCallback() {
                    @Override
                    public void onResponse(Object... response) {
                        // The pay cost dialog is dismissed before the result is read. A body
                        // without a boolean "result" counts as failure.
                        org.greenrobot.eventbus.c_2.a().d(new ListItem("dismiss_pay_cost_dialog"));
                        JSONObject resultIsSuccess = (JSONObject) response[0];
                        boolean isSuccess = false;
                        try {
                            isSuccess = resultIsSuccess.getBoolean("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (isSuccess)
                            org.greenrobot.eventbus.c_2.a().d(new ListItem("set_pay_to_wallet"));
                        else
                            org.greenrobot.eventbus.c_2.a().d(new ListItem("change_pay_type_error", true, "خطا در تغییر روش پرداخت"));
                    }

                    @Override
                    public void onFailure() {
                        org.greenrobot.eventbus.c_2.a().d(new ListItem("change_pay_type_error", true, "خطایی رخ داده است لطفا مجددا تلاش نمایید"));
                    }
                });
            } else {
                getTaxiRequester().getTaxiMarkerManager().changePaymentType("cash", new ResponseCallback() {
                    @Override
                    public void onResponse(Object... response) {
                        org.greenrobot.eventbus.c_2.a().d(new ListItem("dismiss_pay_cost_dialog"));
                        JSONObject resultIsSuccess = (JSONObject) response[0];
                        boolean isSuccess = false;
                        try {
                            isSuccess = resultIsSuccess.getBoolean("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (isSuccess)
                            org.greenrobot.eventbus.c_2.a().d(new ListItem("set_pay_to_cash"));
                        else
                            org.greenrobot.eventbus.c_2.a().d(new ListItem("change_pay_type_error", true, "خطا در تغییر روش پرداخت"));

                    }

                    @Override
                    public void onFailure() {
                        org.greenrobot.eventbus.c_2.a().d(new ListItem("change_pay_type_error", true, "خطایی رخ داده است لطفا مجددا تلاش نمایید"));
                    }
                });
            }
        } else {
            org.greenrobot.eventbus.c_2.a().d(new ListItem("change_pay_type_error", true, "خطا در برقراری اتصال.لطفا مجددا تلاش نمایید"));
        }
    }
}
