package ir.telteno.passenger.MainPage;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.google.android.gms.common.api.GoogleApiClient;
import ir.telteno.passenger.LocationPermissionActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.callback.ResponseCallback;
import ir.telteno.passenger.events.EventHub;
import ir.telteno.passenger.map.MapController;
import ir.telteno.passenger.response.ServiceItem;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.Components.RadialProgressView;
import ir.telteno.passenger.utils.NetworkChecker;
import ir.telteno.passenger.utils.RialTextView;
import java.util.HashMap;
import java.util.LinkedList;

public class MainActivity extends LocationPermissionActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.b_2, GoogleApiClient.c_2,
        com.google.android.gms.location.e, com.google.android.gms.maps.c_2.b_2,
        com.google.android.gms.maps.c_2.c_3, com.google.android.gms.maps.c_2.d_2,
        com.google.android.gms.maps.c_2.e, com.google.android.gms.maps.c_2.f,
        com.google.android.gms.maps.e, EventHub.RefreshListener ,EventHub.MessageListener,EventHub.EndListener {

    public boolean busy = false;

    double originLatitude = 0;
    double originLongitude = 0;
    boolean travelPending = false;
    public String sourceLat,destLat,destLng,destinationTitle ;
    String sourceAddress = "";
    String destinationAddress = "";
    /**
     * This value is sent unchanged as the payment type in saveTravel unless something else changes
     * it.
     */
    String paymentType = "wallet";
    int cost;
    String requestType;
    com.google.android.gms.maps.model.d_2 sourceMarker,destinationMarker;
    public int addressTarget = 0;
    HashMap<String, String> requestParams = new HashMap<>();
    double estimatedCost = 0;
    double currentLng = 0;
    String discountCode = "";
    int discountAmount = 0;
    String driverName = "";

    StringQueue<String> pendingQueue;
    private boolean isMapInitialized = false;
    boolean destinationChosen = false;
    private boolean  isTwoWay = false;
    private int stopTimeValue=0;
    private String stopTime="";
    private boolean afterPay = false;

    
    @BindView(R.id.request_travel_popup)
    RelativeLayout request_travel_popup;

    @BindView(R.id.source_destination_chooser_marker_img)
    ImageView source_destination_chooser_marker_img;

    @BindView(R.id.map_search_btn)
    AppCompatImageView map_search_btn;


    @BindView(R.id.drawer_icon)
    AppCompatImageView drawer_icon;

    @BindView(R.id.ab_center_txt)
    BoldTextView ab_center_txt;

    @BindView(R.id.request_travel_popup_source_address)
    BoldTextView request_travel_popup_source_address;


    @BindView(R.id.request_travel_popup_cost_txt)
    RialTextView request_travel_popup_cost_txt;

    @BindView(R.id.request_travel_popup_cost_unit)
    BoldTextView request_travel_popup_cost_unit;

    @BindView(R.id.request_travel_popup_discounted_txt)
    RialTextView request_travel_popup_discounted_txt;

    @BindView(R.id.request_travel_popup_request_btn)
    FrameLayout request_travel_popup_request_btn;

    @BindView(R.id.request_travel_popup_destination_address)
    BoldTextView request_travel_popup_destination_address;



    private BoldTextView addressText,availableCountText;



    private RelativeLayout carLay;
    public RelativeLayout bottomPanel;



    private PeykDetailsDialog dialog2;

    public MainPageRequests rideRequester;
    MapController mapController;
    public RadialProgressView loadingView;

    /**
     * Until the user picks a service, requests go out as the "normal" service type.
     */
    public ServiceItem serviceType = new ServiceItem("normal", "");

    AppPreferences travelManager;


    /**
     * Inside this class, String is the type parameter and hides java.lang.String. Items are only
     * appended or cleared, never removed one at a time.
     */
    class StringQueue<String> {

        private LinkedList<String> items = new LinkedList<>();

        public void clear() {
            items.clear();
        }

        /**
         * This is a linear scan that uses equals, so its cost grows with size().
         */
        public boolean contains2(String o) {
            return items.contains(o);
        }

        public void add(String item) {
            items.addLast(item);
        }

        public boolean hasItems() {
            return !items.isEmpty();
        }

        public int size() {
            return items.size();
        }

    }


    // Steps through choosing the source (0), choosing the destination (1) and sending the request (2).
    public void requestTravel() {

        // Every step reads the map's camera target, so nothing proceeds until the map is
        // initialized.
        if (isMapInitialized) {

            if (addressTarget == 0) {
                clearMarkerMap();
                destinationChosen = false;
                // The address label doubles as state. While it shows either searching placeholder,
                // the address lookup has not returned and the source cannot be fixed.
                if (!addressText.getText().toString().equals("در حال جستجو مبدأ")&&!addressText.getText().toString().equals("در حال جستجو مقصد")) {
                    // The comparison is on the label text, so only the literal "0" blocks the
                    // request.
                    if(availableCountText.getText().toString().equals("0")){
                        showToast("تمامی " +(serviceType.getServiceTitle().equalsIgnoreCase("delivery")?"پیک های":serviceType.getServiceTitle().contains("truck")?"وانت های":"خودروهای")+ " اطراف، مشغول هستند");
                    }
                    else if(loadingView.getVisibility()== View.VISIBLE){
                        // A visible loadingView means the available count is still being fetched,
                        // so the zero check above may not yet be meaningful.
                        showToast("تا گرفتن تعداد "+(serviceType.getServiceTitle().equalsIgnoreCase("delivery")?"پیک های":serviceType.getServiceTitle().contains("truck")?"وانت های":"خودروهای")+" موجود صبر کنید");
                    }

                    else if(!addressText.getText().toString().equals("خارج از محدوده")&&!addressText.getText().toString().equals("خارج از محدوده")) {
                        if (carLay != null) {
                            carLay.setVisibility(View.GONE);
                            bottomPanel.setVisibility(View.GONE);
                        }

                        // The address is read before the label is overwritten with the destination
                        // placeholder on the next line. Reversing the two lines would store the
                        // placeholder as the source.
                        sourceAddress = addressText.getText().toString();
                        if (addressText != null) {
                            addressText.setText("در حال جستجو مقصد");
                        }

                        drawer_icon.setImageResource(R.drawable.ic_back);
                        setDrawerLocked(true);
                        // Clearing first keeps destination or token entries from an earlier trip
                        // out of this request.
                        requestParams.clear();
                        addressTarget = 1;
                        ab_center_txt.setText("کجا می خوای بری؟");

                        // The source marker and the source_lat/source_lan entries both come from
                        // the current camera target, so the pin and the sent coordinates match.
                        sourceMarker = mapController.addMarker(mapController.getCameraTarget(), R.drawable.pin_home, 0f);

                        requestParams.put("source_lat", String.valueOf(mapController.getCameraTarget().a));
                        requestParams.put("source_lan", String.valueOf(mapController.getCameraTarget().b));
                        requestParams.put("customer_lat", String.valueOf(estimatedCost));
                        requestParams.put("customer_lan", String.valueOf(currentLng));
                        requestParams.put("token", travelManager.getToken());
                        source_destination_chooser_marker_img.setImageResource(R.drawable.pin_destination);
                        source_destination_chooser_marker_img.setVisibility(View.VISIBLE);
                        mapController.scrollBy(-170, 0);
                    }
                    else {
                        showToast("مکان خارج از محدوده را نمی توان انتخاب نمود");
                    }
                } else {
                    showToast("در حال دریافت آدرس از سرور");
                }
            } else if (addressTarget == 1) {

                if(new NetworkChecker(getApplicationContext()).isNetworkAvailable()) {
                    clearMarkerMap();

                    if (addressText.getText().toString().equals("در حال جستجو مقصد")) {
                        showToast("در حال دریافت آدرس از سرور");
                    }
                    else if(addressText.getText().toString().equals("خارج از محدوده")) {
                        showToast("مکان خارج از محدوده را نمی توان انتخاب نمود");
                    }
                    else {

                        // As with the source, the address is taken from the label before anything
                        // else changes it.
                        destinationAddress = addressText.getText().toString();

                        // The search button stays hidden while a destination is fixed, and the
                        // dismiss handler shows it again.
                        map_search_btn.setVisibility(View.GONE);
                        request_travel_popup_source_address.setText(sourceAddress);
                        request_travel_popup_destination_address.setText(destinationAddress);
                        ab_center_txt.setText(serviceType.getServiceTitle().equalsIgnoreCase("delivery") ? "درخواست پیک موتوری" : serviceType.getServiceTitle().equalsIgnoreCase("normal")?"درخواست خودرو اقتصادی": serviceType.getServiceTitle().equalsIgnoreCase("lady")?"درخواست خودرو بانوان":"درخواست وانت");
                        destinationChosen = true;
                        if (mapController != null && mapController.getMap() != null) {
                            mapController.getMap().b();
                        }
                        removeCarTypesPopup();

                        request_travel_popup_cost_txt.setText("در حال محاسبه قیمت");
                        request_travel_popup_cost_unit.setVisibility(View.GONE);
                        // Step 2 reads these entries back when saving the travel. It has no other
                        // source for the destination.
                        requestParams.put("destination_lat", String.valueOf(mapController.getCameraTarget().a));
                        requestParams.put("destination_lan", String.valueOf(mapController.getCameraTarget().b));
                        // Only "delivery" or a title containing "truck" is priced here through the
                        // dialog. Every other service type goes to showTravelRequest(true).
                        if(serviceType.getServiceTitle().equals("delivery")||serviceType.getServiceTitle().contains("truck")) {
                            rideRequester.requestCost(0, requestParams.get("source_lat"), requestParams.get("source_lan"), requestParams.get("destination_lat")
                                    , requestParams.get("destination_lan"),stopTimeValue,isTwoWay,"0","0",discountCode,discountAmount,serviceType.getServiceTitle(), new ResponseCallback() {
                                        @Override
                                        public void onSuccess(Object... result) {
                                            destinationMarker = mapController.addMarker(mapController.getCameraTarget(), R.drawable.pin_destination, 0f);
                                            // The callback must pass a non-null Integer as its
                                            // first result. Any other type throws
                                            // ClassCastException, and null throws
                                            // NullPointerException on unboxing.
                                            int costValue = (int) result[0];
                                            // The old dialog's dismiss listener is cleared before
                                            // dismissing it, so closing it cannot run the reset
                                            // logic below and pull the flow back to step 1 while a
                                            // new price is being shown.
                                            if (MainActivity.this.dialog2 != null) {
                                                try {
                                                    MainActivity.this.dialog2.setOnDismissListener(null);
                                                    MainActivity.this.dialog2.dismiss();
                                                } catch (Exception e) {

                                                }
                                                 MainActivity.this.dialog2 = null;
                                            }
                                            MainActivity.this.dialog2 = new PeykDetailsDialog(MainActivity.this,MainActivity.this, costValue, true);
                                                // Dismissing the price dialog returns the flow to
                                                // destination choice (addressTarget 1). It drops
                                                // only the destination entries from requestParams
                                                // and keeps the source, so a new destination is
                                                // priced against the same origin.
                                                MainActivity.this.dialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        try {
                                                            // Clearing the listener first keeps the nested
                                                            // dismiss call from entering this handler again.
                                                            MainActivity.this.dialog2.setOnDismissListener(null);
                                                            MainActivity.this.dialog2.dismiss();
                                                            MainActivity.this.dialog2 = null;
                                                        } catch (Exception e) {

                                                        }
                                                        map_search_btn.setVisibility(View.VISIBLE);
                                                        request_travel_popup_source_address.setText("در حال جستجو مبدأ");
                                                        request_travel_popup_destination_address.setText("در حال جستجو مقصد");
                                                        request_travel_popup_discounted_txt.setVisibility(View.GONE);
                                                        ab_center_txt.setText("کجا می خوای بری؟");
                                                        request_travel_popup.setVisibility(View.GONE);

                                                        if (destinationMarker != null) {
                                                            destinationMarker.a();
                                                        }
                                                        requestParams.remove("destination_lat");
                                                        requestParams.remove("destination_lan");

                                                        source_destination_chooser_marker_img.setImageResource(R.drawable.pin_destination);
                                                        source_destination_chooser_marker_img.setVisibility(View.VISIBLE);
                                                        source_destination_chooser_marker_img.setEnabled(true);
                                                        addressTarget = 1;
                                                        if (mapController != null) {

                                                            // After the car-type popup comes back, the center
                                                            // address is reloaded with target 1, so the label
                                                            // refreshes as a destination lookup.
                                                            MainActivity.this.showCarTypes(new ResponseCallback() {
                                                                @Override
                                                                public void onSuccess(Object... result) {
                                                                    clearMarkerMap();
                                                                    mapController.setMyLocationButtonEnabled(true);
                                                                    mapController.setPadding(0, 160, 0, 160);
                                                                    if (addressText != null) {
                                                                        addressText.setText("در حال جستجو مقصد");
                                                                    }
                                                                    if (rideRequester != null) {
                                                                        rideRequester.loadCenterMarkerAddress(1,String.valueOf(mapController.getCameraTarget().a),String.valueOf(mapController.getCameraTarget().b));
                                                                    }
                                                                }

                                                                @Override
                                                                public void onError(String error) {
                                                                }
                                                            });
                                                        }
                                                        resetRequestPopup2();
                                                        // The discount is cleared so that a newly chosen
                                                        // destination is not priced with a code applied to
                                                        // the previous one.
                                                        discountCode = "";
                                                        discountAmount = 0;
                                                        setDrawerLocked(true);
                                                    }
                                                });

                                                    MainActivity.this.dialog2.show();
                                        }
                                        @Override
                                        public void onError(String error) {
                                            // The step-2 branch compares the cost label against
                                            // this exact text to block the request, so both
                                            // strings must stay identical.
                                            request_travel_popup_cost_txt.setText("مجددا مقصد را انتخاب نمایید");
                                            request_travel_popup_cost_unit.setVisibility(View.GONE);
                                            // This removes only the strike-through bit and keeps
                                            // the other paint flags, so a price that was crossed
                                            // out for a discount shows plainly again.
                                            request_travel_popup_cost_txt.setPaintFlags(request_travel_popup_cost_txt.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                                            request_travel_popup_discounted_txt.setText("...");
                                            request_travel_popup_discounted_txt.setVisibility(View.GONE);

                                        }
                                    });
                        }
                        else {
                            showTravelRequest(true);
                        }
                    }
                }
                else {
                    showToast("اتصال به اینترنت برقرار نیست لطفا مجددا تلاش نمایید");
                }

            } else if (addressTarget == 2) {
                // The button is disabled before any check to stop a double submit. Every branch
                // that does not send the request turns it back on.
                request_travel_popup_request_btn.setEnabled(false);
                destinationChosen = false;
                if (addressText != null && addressText.getText().toString().equals("خارج از محدوده")) {
                    request_travel_popup_request_btn.setEnabled(true);
                    showToast("مکان خارج از محدوده را نمی توان انتخاب نمود");
                }
                else {

                    // A cost of 0 counts as not yet priced, even if the label already shows a
                    // figure.
                    if (request_travel_popup_cost_txt.getText().toString().equals("در حال محاسبه قیمت") || cost == 0) {
                        request_travel_popup_request_btn.setEnabled(true);
                        showToast("در حال محاسبه هزینه");
                    }
                    else {
                        if (request_travel_popup_cost_txt.getText().toString().equals("مجددا مقصد را انتخاب نمایید")) {
                            request_travel_popup_request_btn.setEnabled(true);
                            showToast("لطفا مجددا مقصد را انتخاب کنید");
                        }
                        else {

                            // Sending requires both a working network and
                            // teltenoApplication.connected. When either is missing, the button and
                            // the chooser marker are re-enabled so the user can retry.
                            if (!new NetworkChecker(getApplicationContext()).isNetworkAvailable() || !teltenoApplication.connected) {
                                request_travel_popup_request_btn.setEnabled(true);
                                source_destination_chooser_marker_img.setEnabled(true);
                                subscribeToChannel("خطا در برقراری اتصال.لطفا مجددا تلاش نمایید");
                            } else {
                                if (!request_travel_popup_cost_txt.getText().toString().equals("در حال محاسبه قیمت")) {
                                        // The chooser marker stays disabled once a request is
                                        // sent. Only the connection-failure branch above turns it
                                        // back on.
                                        source_destination_chooser_marker_img.setEnabled(false);
                                    // Only the exact titles "delivery" and "truck" use the longer
                                    // saveTravel call that also sends sourceLat, destinationTitle,
                                    // destLat, destLng and afterPay.
                                    if (serviceType.getServiceTitle()
                                            .equals("delivery") || serviceType.getServiceTitle().equals("truck")) {
                                        rideRequester.saveTravel(travelManager.getId(), requestParams.get("source_lat"), requestParams.get("source_lan"),
                                                requestParams.get("destination_lat"), requestParams.get("destination_lan"), requestParams.get("customer_lat"),
                                                requestParams.get("customer_lan"), String.valueOf(cost), paymentType, discountCode, serviceType, String.valueOf(originLatitude),
                                                String.valueOf(originLongitude), isTwoWay,stopTimeValue,stopTime,sourceLat,destinationTitle,destLat,destLng,afterPay);
                                    }
                                    else {
                                        rideRequester.saveTravel(travelManager.getId(), requestParams.get("source_lat"), requestParams.get("source_lan"),
                                                requestParams.get("destination_lat"), requestParams.get("destination_lan"), requestParams.get("customer_lat"),
                                                requestParams.get("customer_lan"), String.valueOf(cost), paymentType, discountCode, serviceType, String.valueOf(originLatitude),
                                                String.valueOf(originLongitude), isTwoWay,stopTimeValue,stopTime);
                                    }

                                }
                            }
                        }

                    }
                }
            }
        }
        else {
            // Taps made before the map loads only show this message. addressTarget does not
            // change.
            subscribeToChannel("لطفا منتظر بمانید تا نقشه بارگزاری شود");
        }

    }








}
