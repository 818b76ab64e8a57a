/*
 * Runs the passenger map screen: the user picks an origin (addressTarget 0), then a destination
 * (1), then sends a priced request from a popup (2), and the screen then follows the ride until
 * the comment screen. Camera-idle events and location fixes drive address lookups and
 * nearby-driver markers through rideRequester. Server travel states enter through onMessage,
 * travel as ResponseData to onAsyncEvents on a background thread, and UI work comes back as
 * ListItem events to onUiEvents on the main thread. Shared fields such as requestParams, session,
 * pendingQueue, serviceType and the cost fields link these paths, and onMessage forwards nothing
 * until callbackLevel reaches 2.
 */
package ir.telteno.passenger.MainPage;

import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import butterknife.BindView;
import butterknife.ButterKnife;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import ir.telteno.passenger.LocationPermissionActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.events.EventHub;
import ir.telteno.passenger.map.MapController;
import ir.telteno.passenger.map.MarkerAnimator;
import ir.telteno.passenger.payment.PaymentAmountDialog;
import ir.telteno.passenger.payment.TravelCostDialog;
import ir.telteno.passenger.response.ServiceItem;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.AddressListAdapter;
import ir.telteno.passenger.utils.AlertDialogHelper;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.Components.RadialProgressView;
import ir.telteno.passenger.utils.CustomeEditText;
import ir.telteno.passenger.utils.DialogManager2;
import ir.telteno.passenger.utils.LoadingDialog;
import ir.telteno.passenger.utils.NotificationHelper;
import ir.telteno.passenger.utils.RialTextView;
import ir.telteno.passenger.utils.ScreenUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.widget.NumberPicker;
import ir.telteno.passenger.favorites.FavoriteActivity.FavoriteLocationViewerActivity;
import ir.telteno.passenger.utils.CustomNumberPicker;
import ir.telteno.passenger.utils.NetworkChecker;
import android.content.Context;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import ir.telteno.passenger.Drawer.DrawerActivity;
import ir.telteno.passenger.utils.CustomAutoCompleteTextView;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.Paint;
import android.widget.AdapterView;
import ir.telteno.passenger.Drawer.DrawerMenuAdapter;
import ir.telteno.passenger.utils.ListItem;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.view.Gravity;
import android.view.MenuItem;
import ir.telteno.passenger.Comment.CommentActivity;
import ir.telteno.passenger.utils.BaseFragment;
import ir.telteno.passenger.utils.ResponseData;
import ir.telteno.passenger.utils.TravelInfo;
import org.greenrobot.eventbus.EventBus;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import com.google.android.gms.common.ConnectionResult;
import ir.telteno.passenger.utils.ApkDownloadTask;
import java.io.File;
import android.location.Location;
import ir.telteno.passenger.utils.FavoriteItem;
import android.support.v4.app.ActivityCompat;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import ir.telteno.passenger.intro.Intro;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;
import io.socket.emitter.Emitter;
import ir.telteno.passenger.api.ApiCallback;
import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.utils.socket.ResponseCallback;

/**
 * The activity itself is the listener handed to GoogleApiClient, the map fragment and EventHub,
 * which is why it implements the map, camera, location and EventHub callback interfaces directly.
 * Several of those callbacks are left empty near the end of the class.
 */
public class MainActivity extends LocationPermissionActivity implements NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener,
        GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnMapLoadedCallback, OnMapReadyCallback,
        EventHub.RefreshListener, EventHub.MessageListener, EventHub.EndListener {


    // Simple FIFO list backed by a LinkedList
    class StringQueue<E> {

        /**
         * Serves as a one-slot memory of the last travel state handled. onAsyncEvents and the
         * travel_finished_emit case clear it before adding, so it holds at most one name, and
         * contains tells whether an incoming state repeats that name. Code that must reprocess a
         * repeated state clears it first.
         */
        private LinkedList<E> items = new LinkedList<>();

        public void clear() {
            items.clear();
        }

        /**
         * Matching uses equals, so state names compare by content.
         */
        public boolean contains(E item) {
            return items.contains(item);
        }

        /**
         * New names go to the tail of the list.
         */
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

    /**
     * Built in initLocationRequest, which setupClickListeners calls during onCreate.
     * startLocationUpdates does nothing while this is still null.
     */
    LocationRequest locationRequest;
    /**
     * Built in onCreate, connected in onStart and disconnected in onStop. Its onConnected callback
     * starts location updates, and the my-location buttons ignore taps while it is not connected.
     */
    GoogleApiClient googleApiClient;
    /**
     * Null until onMapReady, so code that can run before the map is ready tests it, or its getMap,
     * before use.
     */
    MapController mapController;
    int retryCount;
    String pendingDestination;
    String pendingOrigin;
    teltenoApplication appInstance;
    /**
     * Marker of the assigned driver during a trip; each track_taxi update removes it and places a
     * new one.
     */
    Marker marker;
    /**
     * Origin pin, placed when the origin is picked at step 0 or when the travel popup is first
     * built from travel data; clear_choose_level removes it.
     */
    Marker sourceMarker;
    String destinationName;
    Handler handler;
    FrameLayout mapContainer;
    public TextView priceText;
    public TextView carBaseText;
    public TextView carCodeText;
    public TextView carBaseText2;
    Animation shakeAnimation;
    Animation bottomArrowAnimation;
    Animation itemAnimation;
    Animation slideUpAnimation;
    Animation slideDownAnimation;
    public DialogManager2 dialogHelper;
    /**
     * Found inside the car-type sheet by showCarTypes, together with loadingView; a rebuilt sheet
     * replaces both references.
     */
    public RelativeLayout bottomPanel;
    public RadialProgressView loadingView;
    public String sourceLng;
    public SupportMapFragment mapFragment;
    @BindView(R.id.ab_add_credit_btn)
    LinearLayout ab_add_credit_btn;

    @BindView(R.id.ab_cancel_btn)
    BoldTextView ab_cancel_btn;

    @BindView(R.id.ab_center_txt)
    BoldTextView ab_center_txt;
    @BindView(R.id.ab_support_btn)
    BoldTextView ab_support_btn;
    String travelStatus;
    LocationManager locationManager;
    public NotificationHelper notificationHelper;
    @BindView(R.id.am_drawer_credit_txt)
    RialTextView am_drawer_credit;
    @BindView(R.id.app_start_loading_layout) FrameLayout app_start_loading_layout;
    @BindView(R.id.app_start_loading_layout_try_txt)
    BoldTextView app_start_loading_layout_try_txt;
    @BindView(R.id.app_start_loading_layout_version_name)
    BoldTextView app_start_loading_layout_version_name;
    AddressListAdapter searchAdapter;
    /**
     * Holds the travel id, travel state, wallet, token and user fields read all over the screen.
     * It is filled by component.inject in onCreate, and onAsyncEvents swaps in a new
     * AppPreferences each time a travel-state message is processed.
     */
    AppPreferences session;
    private RelativeLayout carLay;
    AppCompatImageView closeIcon;
    private ImageView driverImage;
    /**
     * Issues the network and socket requests of this screen. It is injected in onCreate and set to
     * null in onDestroy, after which code that dereferences it would throw.
     */
    public MainPageRequests rideRequester;
    /**
     * The car-type bottom sheet, inflated lazily by showCarTypes and set back to null by
     * removeCarTypesPopup. showCarTypes builds a new one on its next call, and the views found
     * inside it (carLay, addressText, loadingView, availableCountText and the service buttons)
     * belong to the latest copy.
     */
    RelativeLayout carTypesLayout;
    Handler handler2;
    private RelativeLayout plateLayout;
    private View carBaseLine;
    private RelativeLayout infoPanel;
    private AppCompatImageView moreBtn;
    private RelativeLayout myLocationBtn;
    private FrameLayout economicBtn;
    private ImageView economicBtnImg;
    private FrameLayout motorBtn;
    private ImageView motorBtnImg;
    private FrameLayout deliveryBtn;
    private ImageView deliveryBtnImg;
    private FrameLayout favoriteAddressButton;
    private ImageView myLocImg;
    //Search layout
    RelativeLayout searchLayout;
    /**
     * Driver rating passed to the comment screen. onAsyncEvents sets it to 1 first and overwrites
     * it from driver_rate only for states that carry driver data.
     */
    private int rate;
    private AppCompatImageView stateIcon;
    private BoldTextView searchingTitle;
    private FrameLayout notFoundLayout;
    private BoldTextView addressText;
    private AppCompatImageView callBtn;
    private BoldTextView closeText;
    Handler delayHandler;
    private FrameLayout changePayBtn;
    private FrameLayout payBtn;
    private FrameLayout truckBtn;
    private TextView timeText;
    private AppCompatImageView mapFlipperBtnImg;
    /**
     * Trip cost as digits, kept beside the int cost. It is parsed with Integer.valueOf in
     * setPayType, the pay dialogs and the comment intents, so it must stay a plain integer string
     * such as "12000".
     */
    String costText = "0";
    private FrameLayout optionBtn;
    private BoldTextView optionText;
    private FrameLayout addressLay;
    private BoldTextView payBtnText;
    private ImageView clearButton;
    private AutoCompleteTextView searchInput;
    private ListView searchList;
    private RadialProgressView progressView;
    private ImageView screenWaitingImg;
    private FrameLayout drawerListFooter;
    private LoadingDialog waitLoadingDialog;
    private LoadingDialog paymentLoadingDialog;
    AppCompatImageView backgroundImage;
    private BoldTextView closeTaxiText;
    private RelativeLayout carBaseLay;
    private BoldTextView availableCountText;
    private BoldTextView changePayBtnTitle;
    @BindView(R.id.current_operation_txt)
    BoldTextView current_operation_txt;
    @BindView(R.id.discount_code_edittext)
    CustomeEditText discount_code_edittext;
    @BindView(R.id.drawer_header)
    LinearLayout drawer_header;


    @BindView(R.id.drawer_icon)
    AppCompatImageView drawer_icon;
    @BindView(R.id.am_user_img)
    AppCompatImageView drawer_user_img;
    @BindView(R.id.am_drawer_name)
    BoldTextView drawer_user_name;
    /**
     * Created in onCreate before the bus and EventHub handlers that read it are registered; see
     * StringQueue for how it is used.
     */
    StringQueue<String> pendingQueue;
    @BindView(R.id.list_item_drawer)
    ListView listView;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.main_page_layout)
    RelativeLayout main_page_layout;
    @BindView(R.id.map_search_btn)
    AppCompatImageView map_search_btn;
    /**
     * Destination pin, added after a delivery or truck price arrives or when the travel popup is
     * first built; the back paths and clear_choose_level remove it.
     */
    Marker destinationMarker;
    PaymentAmountDialog paymentManager;
    TravelCostDialog travelCostDialog;
    RelativeLayout carCodeLay;

    
    @BindView(R.id.request_travel_popup)
    RelativeLayout request_travel_popup;
    @BindView(R.id.request_travel_popup_cash_pay_type_btn)
    BoldTextView request_travel_popup_cash_pay_type_btn;
    @BindView(R.id.request_travel_popup_change_pay_btn)
    RelativeLayout request_travel_popup_change_pay_btn;
    @BindView(R.id.request_travel_popup_change_pay_btn_title)
    BoldTextView request_travel_popup_change_pay_btn_title;
    @BindView(R.id.request_travel_popup_change_pay_btn_title_bg)
    View request_travel_popup_change_pay_btn_title_bg;
    @BindView(R.id.request_travel_popup_cost_txt)
    RialTextView request_travel_popup_cost_txt;

    @BindView(R.id.request_travel_popup_cost_unit_txt)
    BoldTextView request_travel_popup_cost_unit;

    @BindView(R.id.request_travel_popup_destination_address_txt)
    BoldTextView request_travel_popup_destination_address;
    @BindView(R.id.request_travel_popup_discount_btn)
    FrameLayout request_travel_popup_discount_btn;
    @BindView(R.id.request_travel_popup_discount_code_img)
    AppCompatImageView request_travel_popup_discount_code_img;
    @BindView(R.id.request_travel_popup_discount_code_txt)
    BoldTextView request_travel_popup_discount_code_txt;
    @BindView(R.id.request_travel_popup_discount_lay)
    FrameLayout request_travel_popup_discount_lay;

    @BindView(R.id.request_travel_popup_discount_txt)
    RialTextView request_travel_popup_discounted_txt;
    @BindView(R.id.request_travel_popup_free_travel)
    BoldTextView request_travel_popup_free_travel;
    @BindView(R.id.request_travel_popup_is_two_way_btn)
    FrameLayout request_travel_popup_is_two_way_btn;

    @BindView(R.id.request_travel_popup_is_two_way_btn_img)
    AppCompatImageView request_travel_popup_is_two_way_btn_img;
    @BindView(R.id.request_travel_popup_is_two_way_btn_txt)
    BoldTextView request_travel_popup_is_two_way_btn_txt;
    @BindView(R.id.request_travel_popup_online_pay_type_btn)
    BoldTextView request_travel_popup_online_pay_type_btn;
    @BindView(R.id.request_travel_popup_request_btn)
    FrameLayout request_travel_popup_request_btn;
    @BindView(R.id.request_travel_popup_second_destination_address_txt)
    BoldTextView request_travel_popup_second_destination_address;

    @BindView(R.id.request_travel_popup_second_destination_address_lay)
    RelativeLayout request_travel_popup_second_destination_address_lay;

    @BindView(R.id.request_travel_popup_second_destination_address_title)
    BoldTextView request_travel_popup_second_destination_address_title;
    @BindView(R.id.request_travel_popup_second_destination_chooser_btn)
    AppCompatImageView request_travel_popup_second_destination_chooser_btn;
    @BindView(R.id.request_travel_popup_second_destination_remove_btn)
    AppCompatImageView request_travel_popup_second_destination_remove_btn;
    @BindView(R.id.request_travel_popup_send_discount_code_btn)
    FrameLayout request_travel_popup_send_discount_code_btn;

    @BindView(R.id.request_travel_popup_source_address_txt)
    BoldTextView request_travel_popup_source_address;
    @BindView(R.id.request_travel_popup_stop_time_btn)
    FrameLayout request_travel_popup_stop_time_btn;

    @BindView(R.id.request_travel_popup_stop_time_btn_img)
    AppCompatImageView request_travel_popup_stop_time_btn_img;
    @BindView(R.id.request_travel_popup_stop_time_btn_txt)
    BoldTextView request_travel_popup_stop_time_btn_txt;
    LinearLayout bottomSheetLayout2;
    @BindView(R.id.source_destination_chooser_marker_img)
    ImageView source_destination_chooser_marker_img;
    Animation panelAnimation;
    Marker driverMarker;
    Handler uiHandler;
    public ApiService c2sApi;
    Picasso picasso;

    /**
     * Readiness counter raised by incrementLoading from onMapReady and onResume. At 2 the first
     * travel-state sync is posted, and onMessage and onEnd ignore their events while it is below
     * 2.
     */
    public int callbackLevel = 0;
    /**
     * Set just before the camera moves to an address chosen from search or favorites. The next
     * onCameraIdle then skips its own reverse lookup and resets this to false, so the chosen name
     * stays in addressText.
     */
    public boolean busy = false;
    double lastLat = 0.0;
    double lastLng = 0.0;
    /**
     * Two-step exit flag for handleExit: the first call sets it and shows a toast, the second
     * sends the task to the back and clears it.
     */
    boolean backPressedOnce = false;
    public int travelState = 0;
    /**
     * Local copy of the current travel id. It is taken from session on taxi_founded, from the
     * travel details when the travel popup is first built, and from onTaxiFound, and
     * clear_choose_level empties it.
     */
    String travelId = "";
    HashMap<String, MarkerAnimator> taxiMarkers = null;
    /**
     * Place ids for the chosen origin and destination, filled by onAddressSelected or from server
     * travel data and passed to checkDiscountCode. clear_choose_level empties both.
     */
    public String originCity = "";
    public String destinationCity = "";
    /**
     * Set in onMapReady once a usable map exists; requestTravel refuses to advance any step until
     * then.
     */
    private boolean isMapInitialized = false;
    String sourceAddress = "";
    String destinationAddress = "";
    String secondDestinationAddress = "";
    String discountCode = "";
    String payType = "wallet";
    /**
     * Step of the request flow: 0 while choosing the origin, 1 while choosing the destination, 2
     * while the priced request popup is shown. Camera callbacks, back handling, the drawer icon
     * and requestTravel all branch on it.
     */
    public int addressTarget = 0;
    /**
     * Request arguments keyed source_lat/source_lan, destination_lat/destination_lan,
     * customer_lat/customer_lan, second_destination_lat/second_destination_lan, token and
     * customer_id. Coordinates are stored as strings and parsed back with Double.parseDouble when
     * the camera fits the trip's bounds.
     */
    HashMap<String, String> requestParams = new HashMap<>();
    double selectedLat = 0.0;
    double selectedLng = 0.0;
    String sourceText = "";
    String destinationText = "";
    /**
     * Chosen wait time in minutes, taken from stopTimeValues. 0 means none; the stop-time button
     * opens the picker while it is 0 and otherwise asks to clear it.
     */
    private int stopTimeValue = 0;
    public boolean connectedToService = false;
    int permissionRequestCount = 0;
    String travelCode = "";
    String lastSourceLocation = "";
    String lastDestinationLocation = "";
    private boolean paused = false;
    public String currentAddress = "";
    String[] drawerItemKeys = {"support_item", "travel_list_item", "setting_item", "free_travel_item", "transaction_list",
            "edit_info"};
    /**
     * While false, startLoading asks rideRequester to check for an app update.
     */
    public boolean connected = false;
    /**
     * For delivery and truck trips, whether the receiver pays. It hides the pay-type chooser in
     * the request popup, changes the pay button text during the trip and is sent with
     * saveTravelWithDetails.
     */
    private boolean afterPay = false;
    /**
     * Fourteen picker labels; index i pairs with stopTimeValues[i], so the two arrays must keep
     * the same length and order.
     */
    String[] stopTimeLabels = {"\u06f0 \u062a\u0627 \u06f5 \u062f\u0642\u06cc\u0642\u0647",
            "\u06f5 \u062a\u0627 \u06f1\u06f0 \u062f\u0642\u06cc\u0642\u0647",
            "\u06f1\u06f0 \u062a\u0627 \u06f1\u06f5 \u062f\u0642\u06cc\u0642\u0647",
            "\u06f1\u06f5 \u062a\u0627 \u06f2\u06f0 \u062f\u0642\u06cc\u0642\u0647",
            "\u06f2\u06f0 \u062a\u0627 \u06f2\u06f5 \u062f\u0642\u06cc\u0642\u0647",
            "\u06f2\u06f5 \u062a\u0627 \u06f3\u06f0 \u062f\u0642\u06cc\u0642\u0647",
            "\u06f3\u06f0 \u062a\u0627 \u06f4\u06f5 \u062f\u0642\u06cc\u0642\u0647",
            "\u06f4\u06f5 \u062f\u0642\u06cc\u0642\u0647 \u062a\u0627 \u06f1 \u0633\u0627\u0639\u062a",
            "\u06f1 \u062a\u0627 \u06f1.\u06f5 \u0633\u0627\u0639\u062a",
            "\u06f1.\u06f5 \u062a\u0627 \u06f2 \u0633\u0627\u0639\u062a",
            "\u06f2 \u062a\u0627 \u06f2.\u06f5 \u0633\u0627\u0639\u062a",
            "\u06f2.\u06f5 \u062a\u0627 \u06f3 \u0633\u0627\u0639\u062a",
            "\u06f3 \u062a\u0627 \u06f3.\u06f5 \u0633\u0627\u0639\u062a",
            "\u06f3.\u06f5 \u062a\u0627 \u06f4 \u0633\u0627\u0639\u062a"};
    // Stop times in minutes, matching stopTimeLabels
    int[] stopTimeValues = {5, 10, 15, 20, 25, 30, 45, 60, 90, 120, 150, 180, 210, 240};
    String searchQuery = "";
    /**
     * Whether the return-trip option is on. It is sent with cost and save requests and reset to
     * false with the other request options.
     */
    private boolean isTwoWay = false;
    private boolean loadingShown = false;
    String[] travelEventTypes = {"taxi_arrived", "taxi_get_offline", "support_canceled_travel", "taxi_put_off_travel",
            "taxi_not_found", "taxi_canceled_travel", "travel_finished", "taxi_confirmed", "travel_started",
            "travel_is_paid", "taxi_tracking_activate"};
    private int retryAttempts = 0;
    private String lastEvent = "";
    public int maxProgress = 0;
    public boolean isFestival = false;
    private boolean secondDestinationEnabled = false;
    AlertDialogHelper permissionDialog = null;
    public ServiceItem selectedService = new ServiceItem("normal", "");
    ArrayList<ServiceItem> travelOptions = null;
    Handler searchHandler;
    int pollCount = 0;
    /**
     * Integer trip cost. At step 2 a value of 0 is treated like a price still being calculated and
     * blocks sending.
     */
    int cost;
    /**
     * A value of 0 is read as "no second destination chosen yet" by the second-destination handlers,
     * so a real second destination exactly on latitude 0 would also count as unset.
     */
    double secondDestLatitude = 0;
    /**
     * Set by updateRequestPopup. While true, the discount button shows costDescription as a toast
     * instead of opening the discount row.
     */
    boolean freeTravel = false;
    String costDescription = "";
    /**
     * Either "wallet" or "cash", set by the pay-type methods and by server data. It is sent with
     * saveTravel and decides the pay button texts.
     */
    String paymentType = "wallet";
    /**
     * Whether the current trip is paid, from server data. A paid trip shows the receipt instead of
     * the cost dialog and blocks the options dialog.
     */
    public boolean isPaid = false;
    /**
     * Discount in the same units as cost. The net price is clampToZero(cost - discountAmount); for
     * example 12000 and 3000 give 9000.
     */
    int discountAmount = 0;
    private BoldTextView paymentTypeLabel;
    private String shareLink = "";
    private String stopTime = "";
    /**
     * Delivery or truck details dialog. Code that dismisses it from outside its own listener first
     * clears that listener, so the old listener cannot null the field or reset the step for a
     * newer dialog.
     */
    private PeykDetailsDialog peykDetailsDialog;
    String requestCode;
    /**
     * Selected service. Its title is "normal", "lady", "truck" or "delivery" from
     * selectServiceType, or the server's service_type. Many checks use contains("truck"), which
     * also matches a title such as "tank_truck".
     */
    public ServiceItem serviceType = new ServiceItem("normal", "");
    /**
     * Non-null while the startTravelInfoPolling loop is alive. Setting it to null stops the loop
     * from rescheduling after its pending tick, and showTravelInfo posts period_update only while
     * it is null.
     */
    Handler finishHandler;
    String statusText;
    /**
     * 0 until the first location fix has centered the camera. After that fetchCurrentLocation
     * skips getLastLocation, and scheduleLocationFetch stops once a trip exists.
     */
    int locationFixCount = 0;
    /**
     * Paired with secondDestLatitude; the showOptionsResult case tests this one against 0 before
     * placing a pin.
     */
    double secondDestLongitude = 0;
    boolean travelPending = false;
    String requestType;
    /**
     * Coordinates of the last location fix, sent as customer_lat and customer_lan when the origin
     * is picked; they stay 0 if no fix has arrived yet.
     */
    double currentLat = 0;
    double currentLng = 0;
    String driverName = "";
    boolean destinationChosen = false;

    TravelCostDialog payCostDialog;

    String carModel = "";

    String carBase;

    String searchText;


    RelativeLayout bottomSheetLayout;

    String infoText;
    String secondDestAddress = "";
    /**
     * Trip options dialog opened from the travel popup's more button. While it is non-null,
     * updateCost, updateRequestPopup and onActivityResult send prices and second destinations to
     * it instead of to the request popup.
     */
    TravelOptionsDialog dialog;
    private TravelReceiptDialog confirmDialog;


    /**
     * Payment awaiting verification. While non-empty, onResume shows paymentLoadingDialog and
     * calls verifyPayment; onWalletCharged and clearPendingTravel empty it.
     */
    public String pendingTransactionId = "";


    String dateTime;
    public String receiverName;
    public String receiverPhone;
    public String receiverAddress;
    public String receiverInfo;
    String driverPhone;
    String remainingTime;
    String driverAvatar = "";
    String carCode = "";
    int counter = 0;
    public ApiService apiService;
    /**
     * Names compared with the top back-stack entry in onBackPressed to find the BaseFragment whose
     * onShow is called.
     */
    String[] fragmentTags = new String[]{
            "support_item",
            "travel_list_item",
            "setting_item",
            "free_travel_item",
            "transaction_list",
            "edit_info"
    };
    /**
     * Driver id to marker animator for the nearby-driver overlay. Null means no overlay;
     * updateDriverMarkers creates and diffs it, and clearMarkerMap removes the markers and sets it
     * back to null.
     */
    HashMap<String, MarkerAnimator> markers = null;
    /**
     * Set when a finished trip arrives while the app session is inactive; onResume then opens the
     * comment screen and clears it.
     */
    private boolean commentPending = false;
    boolean statusFlag = false;
    /**
     * Number of drivers in the last nearby-driver list; clearMarkerMap resets it to 0.
     */
    public int driverCount = 0;
    private Handler timeoutHandler = null;
    String selectedTitle;
    String markerTitle;
    public TextView carBikeText;
    RelativeLayout taxiFindLayout;
    ImageView searchLoadingImage;
    private View carBaseLinePelak;
    private FrameLayout tryButtonLayout;
    private FrameLayout cancelButtonLayout;
    private TextView detailTextView;
    private TextView driverNameText;
    private BoldTextView notFoundText;
    PaymentAmountDialog paymentAmountDialog;
    LinearLayout optionsLayout;
    Marker secondDestinationMarker;
    public ApiService injectedApiService;
    int requestCount = 0;
    /**
     * Second-destination coordinates from server travel data, used when drawing an active trip.
     * secondDestLatitude and secondDestLongitude hold the one being chosen in the request popup
     * instead.
     */
    double secondLatitude = 0.0;
    double secondLongitude = 0.0;
    boolean isSearching = false;
    java.lang.String extraInfoText;
    FrameLayout addressMyLocationBtn;

    private FrameLayout ladyBtn;
    private ImageView ladyBtnImg;
    private ImageView truckBtnImg;
    private ImageView bikeIcon;
    private AppCompatImageView addressIcon;
    /**
     * Socket event names whose extra listeners onRefresh removes.
     */
    String[] eventNames = { "taxi_arrived", "taxi_get_offline",
            "support_canceled_travel", "taxi_put_off_travel", "taxi_not_found",
            "taxi_canceled_travel", "travel_finished", "taxi_confirmed",
            "travel_started", "travel_is_paid", "taxi_tracking_activate" };
    String sourceName;
    /**
     * Pin for the second destination in the request and travel popups; it is removed and set to
     * null when that destination is cleared.
     */
    Marker routeMarker;
    Animation rotateAnimation;
    Picasso imageLoader;
    String requestId;

    /**
     * Shows a dialog asking the passenger to grant the required permissions, then requests them again.
     */
    @Override
    public void onPermissionsDenied() {
        // The base class reacts to the denial first; the shared dialog below comes after.
        super.onPermissionsDenied();
        if (permissionDialog != null) {
            permissionDialog.show();
        } else {
            // The dialog is built once and kept in permissionDialog, and later calls only show it
            // again. It is not cancelable, so its button is the only way to close it, and pressing
            // that button always asks for permissions again.
            permissionDialog = new AlertDialogHelper.Builder(this,
                    "\u0627\u0639\u0637\u0627\u06cc \u0645\u062c\u0648\u0632 \u0628\u0647 \u0628\u0631\u0646\u0627\u0645\u0647",
                    "\u0645\u0633\u0627\u0641\u0631 \u0639\u0632\u06cc\u0632 \u0628\u0631\u0627\u06cc \u0639\u0645\u0644\u06a9\u0631\u062f \u062f\u0631\u0633\u062a \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631\u060c \u0644\u0637\u0641\u0627 \u0645\u062c\u0648\u0632\u0647\u0627\u06cc \u0645\u0648\u0631\u062f \u0646\u06cc\u0627\u0632 \u0631\u0627 \u0628\u0631\u0627\u06cc \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631 \u0641\u0639\u0627\u0644 \u06a9\u0646\u06cc\u062f")
                    .setCancelable(false).setButtonText("\u0628\u0627\u0634\u0647").setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.dismiss();
                    // MainActivity.super reaches the base activity from inside the anonymous
                    // listener; a bare super there would refer to the listener's own superclass.
                    MainActivity.super.requestLocationPermissions();
                }
            }).build();
            permissionDialog.show();
        }

    }

    /**
     * Failures to start an activity, such as no activity matching the intent, are dropped here, so
     * the favorites, search and comment launches made through this two-argument method fail
     * without feedback.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception unused) {
        }
    }

    /**
     * Sets up UI elements, initializes map, loads user data, and sets up event listeners.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        // ScreenUtils receives the current configuration before the base class and any layout run.
        ScreenUtils.updateScreenMetrics(this, getResources().getConfiguration());
        super.onCreate(bundle);
        try {
            // A fixed default locale is set and pushed into the base context's resources before
            // setContentView, so the layout inflates under it; if any step throws, the device
            // configuration stays as it was.
            Locale locale = new Locale("fa_FA");
            Locale.setDefault(locale);
            Configuration configuration = new Configuration();
            configuration.locale = locale;
            getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception ignored) {
        }
        setContentView(R.layout.main_activity);
        // Created before fetchCurrentLocation and startLoading, since setLoadingMessage posts its
        // text changes through this handler.
        uiHandler = new Handler();
        // googleApiClient and mapController are still null here, so this call reaches
        // scheduleLocationFetch and tries again in 7 s; the loop keeps waiting until the map and
        // client are ready.
        fetchCurrentLocation();
        pendingQueue = new MainActivity.StringQueue<>();
        // Fields annotated with @BindView are null until this runs, and setupClickListeners below
        // uses them.
        ButterKnife.bind(this);
        // The Dagger component joins this activity's module with the application component; its
        // inject call comes after the animations are loaded.
        MainActivityComponent component = DaggerMainActivityComponent.builder().setModule(new MainActivityModule(this)).setApplicationComponent(teltenoApplication.getApp(this).appComponent).build();
        this.itemAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slideup);
        this.slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_anim);
        this.slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        // session and rideRequester are used right after this call and in the listeners
        // below. They are expected to be filled by this injection, so keep it ahead of those uses.
        component.inject(this);
        // isFestival decides the drawer's promotion row and therefore the item positions in
        // setupDrawerList.
        isFestival = session.isFestival();
        this.dialogHelper = new DialogManager2(this);
        // Refresh and end callbacks come to this activity; onDestroy and onRefresh set them back
        // to null.
        EventHub.getInstance().setRefreshListener(this);
        EventHub.getInstance().setEndListener(this);
        this.notificationHelper = new NotificationHelper(this);
        this.appInstance = (teltenoApplication) teltenoApplication.getAppContext();
        this.shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        this.bottomArrowAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_arrow_shake);
        this.searchAdapter = new AddressListAdapter(this, R.layout.search_row, new ArrayList<>());
        // Also builds locationRequest, so it has to run before onStart's connect and the
        // onConnected callback that starts location updates.
        setupClickListeners();
        // Needs rideRequester from the injection above, since it may call checkForUpdate.
        startLoading();
        // The client is only built here; onStart connects it, and onConnected then starts location
        // updates.
        this.googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        // Without Play services this shows an update dialog instead; otherwise onMapReady follows
        // asynchronously.
        initMap();
        EventHub.getInstance().setMessageListener(this);
        this.paymentLoadingDialog = new LoadingDialog(this);
        // The wait dialog is built non-cancelable; dismissLoadingDialog and the dismiss_loading
        // event close it.
        this.waitLoadingDialog = new LoadingDialog(this, 0).setCanBeCanceled(false);
        loadUserAvatar();


        // Each time the drawer opens it refreshes the avatar, wallet, name and profile, and the
        // profile's festival flag can change the drawer rows.
        this.mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                loadUserAvatar();
                rideRequester.requestWallet(1);
                drawer_user_name.setText(session.getName());
                rideRequester.fetchUserProfile(new ApiCallback() {
                    @Override
                    public void onSuccess(Object... objects) {
                        JsonObject response = (JsonObject) objects[0];
                        // The value is saved in session and copied into isFestival. The
                        // drawer list is then rebuilt so it shows the new value.
                        session.setFestival(response.get("festival").getAsBoolean());
                        isFestival = response.get("festival").getAsBoolean();
                        setupDrawerList();
                    }

                    @Override
                    public void onFailure(String error) {

                    }
                });
            }

            @Override
            public void onDrawerStateChanged(int state) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float offset) {

            }
        });
        setupDrawerList();
        // Socket listeners for travel events are registered here; onDestroy unregisters them.
        rideRequester.registerSocketEvents();
        loadSupportData();
        // the push player id of this device goes to the server whenever the screen is opened
        sendPushPlayerIdWhenSubscribed(OneSignal.getPermissionSubscriptionState());
    }

    /**
     * Stores the support phone number from support_data in session when the response's result is
     * true. Failures are ignored and the stored number stays.
     */
    private void loadSupportData() {
        rideRequester.fetchUserInfo(new ApiCallback() {
            @Override
            public void onSuccess(Object... objects) {
                JsonObject response = (JsonObject) objects[0];
                if (response.get("result").getAsBoolean()) {
                    JsonObject supportData = response.getAsJsonObject("support_data");
                    session.setSupportPhoneNumber(supportData.get("passenger_support").getAsString());
                }

            }

            @Override
            public void onFailure(String str) {

            }
        });

    }

    /**
     * Moves the map to an address picked from search or favorites. lat and lng center the camera
     * at zoom 12, name goes into addressText, and address is the place id kept for the current
     * step.
     */
    public void onAddressSelected(String name, double lat, double lng, String address) {
        // The soft keyboard is hidden first, using the focused view's window token.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // The search views may belong to a layout that was already removed; failures while
        // clearing them are ignored.
        try {
            this.searchInput.setText("");
            this.searchList.setAdapter(null);
        } catch (Exception e) {
        }
        setProgressVisible(true);

        removeDestinationPopup();
        try {
            mapController.moveCamera(new LatLng(lat, lng), 12);
            // addressTarget picks whether originCity or destinationCity receives the place id; at
            // step 2 neither changes, though the camera still moves.
            if (this.addressTarget == 0) {
                originCity = address;
                if (addressText != null) {
                    addressText.setText(name);
                }
            } else if (this.addressTarget == 1) {
                destinationCity = address;
                if (addressText != null) {
                    addressText.setText(name);
                }
            }
        } catch (Exception ignored2) {
        }
    }

    /**
     * Wires the request popup, search, cancel and share buttons and the center marker. It runs
     * once from onCreate, after ButterKnife.bind has filled the views.
     */
    private void setupClickListeners() {
        // The two pay-type buttons only restyle themselves and set paymentType locally; nothing
        // reaches the server until the travel is saved.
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
        // Offers cancellation while a travel id exists and the trip has not started.
        // showTravelInfo later replaces this listener with one that cancels the shown travel's id.
        ab_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.getTravelId() != null) {
                    if (!session.getTravelState().equalsIgnoreCase("travel_started")) {
                        showCancelDialogIfOnline(session.getTravelId());
                    }
                }
            }
        });
        // Shares a fixed text with shareLink appended through the system chooser; shareLink is
        // empty until server travel data fills it.
        ab_support_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "سفرینو");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "سلام، با نرم افزار سفرینو در حال سفر هستم، با لینک زیر میتونی وضعیت سفر منو ببینی:\n" + shareLink);
                sharingIntent.setType("text/plain");
                startActivity(Intent.createChooser(sharingIntent, "اشتراک گذاری با"));
            }
        });
        // Compared with the text requestCost writes while a price is pending, so taps during a
        // calculation only show a toast. Otherwise a free trip shows costDescription and other
        // trips toggle the discount row with its icon and text colour.
        request_travel_popup_discount_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (request_travel_popup_cost_txt.getText().toString().equals("در حال محاسبه قیمت")) {
                    showToast("تا محاسیه هزینه لطفا منتظر بمانید");
                } else {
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
                if (request_travel_popup_cost_txt.getText().toString().equals("در حال محاسبه قیمت")) {
                    showToast("در حال محاسبه هزینه");
                } else {
                    // The entered code must be non-blank after trimming. It is checked against the
                    // current cost, passed as a string, and the origin and destination place ids.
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
                    // With no second destination yet, the favorites screen is opened for a pick (type 1,
                    // request code 5). Otherwise the cost is requested again with option 0.
                    if (secondDestLatitude == 0) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("type", 1);
                        intent.setClass(MainActivity.this, FavoriteLocationViewerActivity.class);
                        // Request code 5 is not tested on return; onActivityResult handles this
                        // result through its resultCode 5 branch.
                        startActivityForResult(intent, 5);
                    } else {
                        if (new NetworkChecker(getApplicationContext()).isNetworkAvailable()) {
                            // requestCost(0, false, ...) clears the second destination in the
                            // popup before asking for a new price.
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
                // The network check sits inside the second-destination test, so with one set this tap
                // does nothing.
                if (secondDestLatitude == 0) {
                    if (new NetworkChecker(getApplicationContext()).isNetworkAvailable()) {
                        if (secondDestLatitude == 0) {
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
                    // Same call as in the chooser: option 0 with isAdd false removes the second
                    // destination and prices the trip again.
                    requestCost(0, false, "");
                } else {
                    showToast("اتصال به اینترنت برقرار نیست. لطفا مجددا تلاش نمایید");
                }
            }
        });
        request_travel_popup_stop_time_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delivery and truck services open PeykDetailsDialog from this button; other
                // services use it for the wait time.
                if (serviceType.getServiceTitle().equalsIgnoreCase("delivery") || serviceType.getServiceTitle().contains("truck")) {
                    if (dialogHelper != null) {
                        // The old dialog's listener is removed before dismissing it. Otherwise its
                        // onDismiss would fire and set peykDetailsDialog to null after the new dialog is
                        // assigned.
                        if (peykDetailsDialog != null) {
                            try {
                                peykDetailsDialog.setOnDismissListener(null);
                                peykDetailsDialog.dismiss();
                            } catch (Exception ignored) {
                            }
                            peykDetailsDialog = null;
                        }
                    }
                    // The dialog starts from the receiver fields and afterPay already stored, so
                    // reopening it shows the previous entries.
                    peykDetailsDialog = new PeykDetailsDialog(MainActivity.this, MainActivity.this, cost, receiverName, receiverPhone, receiverAddress, receiverInfo, afterPay);
                    peykDetailsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Clearing peykDetailsDialog on dismiss makes the next tap build a fresh dialog.
                            // Calling dismiss again here is on an already-dismissed dialog, and
                            // any exception is swallowed.
                            try {
                                peykDetailsDialog.setOnDismissListener(null);
                                peykDetailsDialog.dismiss();
                                peykDetailsDialog = null;
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    peykDetailsDialog.show();
                } else {
                    // With no wait time chosen, a picker dialog lets the user pick one; with one
                    // set, a tap clears it and prices the trip again.
                    if (stopTimeValue == 0) {
                        final Dialog dialog = new Dialog(MainActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.stop_timechooser_dialog);
                        FrameLayout stopTimeChooseBtn = (FrameLayout) dialog
                                .findViewById(R.id.stop_time_choose_btn);
                        final CustomNumberPicker numberPicker = (CustomNumberPicker) dialog
                                .findViewById(R.id.stop_time_number_picker);
                        // The picker's values are indexes 0 to 13 into both stopTimeLabels and
                        // stopTimeValues.
                        numberPicker.setMinValue(0);

                        numberPicker.setMaxValue(stopTimeLabels.length - 1);
                        numberPicker.setDisplayedValues(stopTimeLabels);
                        numberPicker.setWrapSelectorWheel(false);
                        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                        stopTimeChooseBtn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (new NetworkChecker(getApplicationContext()).isNetworkAvailable()) {
                                    if (request_travel_popup_cost_txt.getText().toString().equals("در حال محاسبه قیمت")) {
                                        showToast("لطفا تا محاسبه قیمت منتظر بمانید");
                                    } else {
                                        // For example, index 6 stores 45 minutes and the seventh
                                        // label, then requestCost(2, true, label) shows that label
                                        // and asks for a new price.
                                        stopTimeValue = stopTimeValues[numberPicker.getValue()];
                                        stopTime = stopTimeLabels[numberPicker.getValue()];
                                        requestCost(2, true, stopTimeLabels[numberPicker.getValue()]);
                                    }
                                } else {
                                    showToast("اتصال به اینترنت برقرار نیست. لطفا مجددا تلاش نمایید");
                                }

                                // The dialog closes in every case, including when a toast refuses
                                // the choice.
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    } else {
                        if (new NetworkChecker(getApplicationContext()).isNetworkAvailable()) {
                            // Option 2 with isAdd false resets stopTime and stopTimeValue to empty
                            // and 0 before the price request.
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
                    // A toggle: while off it asks to add the return trip, while on it asks to
                    // remove it; updatePopupOption sets isTwoWay before the price request goes
                    // out.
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


        // Runs before onStart connects googleApiClient, so locationRequest is ready when
        // onConnected starts updates.
        initLocationRequest();

        source_destination_chooser_marker_img.setVisibility(View.VISIBLE);

        // The request button and a tap on the center marker both advance the same three-step flow
        // in requestTravel.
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
     * Restyles the popup's two pay-type buttons and sets paymentType; unlike setPayType it touches
     * neither the travel popup label nor the pay button.
     */
    public void showPayTypeButtons(boolean isWallet) {
        if (isWallet) {
            paymentType = "wallet";
            request_travel_popup_online_pay_type_btn.setBackgroundResource(R.drawable.round_corner_btn_bg);
            request_travel_popup_cash_pay_type_btn.setBackgroundColor(Color.TRANSPARENT);
            request_travel_popup_online_pay_type_btn.setTextColor(Color.WHITE);
            request_travel_popup_cash_pay_type_btn.setTextColor(ContextCompat.getColor(this, R.color.textDark));
        } else {
            paymentType = "cash";
            request_travel_popup_cash_pay_type_btn.setBackgroundResource(R.drawable.round_corner_btn_bg);
            request_travel_popup_online_pay_type_btn.setBackgroundColor(Color.TRANSPARENT);
            request_travel_popup_online_pay_type_btn.setTextColor(ContextCompat.getColor(this, R.color.textDark));
            request_travel_popup_cash_pay_type_btn.setTextColor(Color.WHITE);
        }
    }

    /**
     * Updates paymentType and the travel popup's label. Only the cash branch refreshes the pay
     * button, parsing costText on the way, so costText must hold digits when cash is chosen.
     */
    public void setPayType(boolean isWallet) {
        if (isWallet) {
            paymentType = "wallet";
            if (paymentTypeLabel != null) {
                paymentTypeLabel.setText("آنلاین");
            }
        } else {
            paymentType = "cash";
            if (paymentTypeLabel != null) {
                paymentTypeLabel.setText("نقدی");
            }
            updatePaymentButton(session.getWallet(), paymentType, Integer.valueOf(costText).intValue(), discountAmount, isPaid);
        }
    }


    /**
     * Inflates a new full-screen search layout on each call and adds it over main_page_layout;
     * removeDestinationPopup takes it away again, and the back handler and an address pick both
     * call that.
     */
    private void initSearchLayout() {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        searchLayout = (RelativeLayout) inflater.inflate(R.layout.search_layout, null);
        favoriteAddressButton = (FrameLayout) searchLayout.findViewById(R.id.search_lay_choose_favorite_address_btn);
        progressView = (RadialProgressView) searchLayout.findViewById(R.id.search_autocomplete_loading);
        closeIcon = (AppCompatImageView) searchLayout.findViewById(R.id.search_autocomplete_back_btn);
        closeText = (BoldTextView) searchLayout.findViewById(R.id.search_layout_actionbar_txt);
        // The title depends on the step: origin search at addressTarget 0, destination search at
        // any other step.
        closeText.setText(addressTarget == 0 ? "جستجوی مبدا" : "جستجوی مقصد");
        clearButton = (ImageView) searchLayout.findViewById(R.id.search_autocomplete_clear_btn);
        searchInput = (CustomAutoCompleteTextView) searchLayout.findViewById(R.id.search_autocomplete);
        searchList = (ListView) searchLayout.findViewById(R.id.search_autocomplete_listview);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
                searchList.setAdapter(null);
            }
        });

        clearButton = (ImageView) searchLayout.findViewById(R.id.search_autocomplete_clear_btn);
        searchInput.setClickable(true);
        favoriteAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("from_search", true);
                intent.setClass(MainActivity.this, DrawerActivity.class);
                intent.putExtra("replaced_fragment", "favorite_list");
                // Request code 4 opens the favorites list from search; a result carrying
                // resultCode 4 returns through onAddressSelected.
                startActivityForResult(intent, 4);
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search action cancels earlier requests tagged auto_complete_search
                // and starts one for the current text.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    setProgressVisible(true);
                    teltenoApplication.getInstance().cancelPendingRequests("auto_complete_search");
                    rideRequester.autoCompleteSearch(searchInput.getText().toString());
                    return true;
                }
                return false;
            }
        });
        searchInput.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.travel_list_title_color));
        searchInput.setHintTextColor(ContextCompat.getColor(MainActivity.this, R.color.travel_list_title_color));
        searchInput.setDropDownBackgroundDrawable(null);
        // Suggestions may start after a single character.
        searchInput.setThreshold(1);
        searchAdapter = new AddressListAdapter(this, R.layout.search_row,
                new ArrayList<>());
        searchList.setAdapter(searchAdapter);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each text change cancels the tagged request before starting another; blank text
                // hides the progress and empties the list instead of searching.
                setProgressVisible(true);
                teltenoApplication.getInstance().cancelPendingRequests("auto_complete_search");
                if (!s.toString().trim().equals("")) {
                    rideRequester.autoCompleteSearch(s.toString());
                } else {
                    searchList.setAdapter(null);
                    setProgressVisible(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Focus goes to the input so typing can begin at once.
        searchInput.requestFocus();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        searchLayout.setLayoutParams(lp);
        main_page_layout.addView(searchLayout);
    }

    // Refreshes the travel info every 5 seconds until a taxi has been found.
    public void startTravelInfoPolling() {
        try {
            // The handler is created once and reused. A tick reposts itself while finishHandler is
            // non-null, and the stop test below also sets it to null; for example a stored state
            // of taxi_founded ends the loop on that tick without a request.
            if (finishHandler == null) {
                finishHandler = new Handler(Looper.getMainLooper());
            }
            if (finishHandler != null) {
                finishHandler.postDelayed(new Runnable() {

                    public void run() {
                        try {
                            if (session.getTravelId() == null || session.getTravelState() == null || session.getTravelState().equalsIgnoreCase("taxi_founded")) {
                                finishHandler = null;
                                return;
                            }
                            rideRequester.updateTravelInfo(false);
                            if (finishHandler != null) {
                                finishHandler.postDelayed(this, 5000);
                            }
                        } catch (Exception e) {
                        }
                    }
                }, 5000);
            }
        } catch (Exception e) {
        }
    }

    // Polls the travel state every 4 seconds while a taxi is assigned.
    public void startTaxiPolling() {
        try {
            // A new handler is made on each call, and the loop ends once the stored state is no
            // longer taxi_founded, setting searchHandler to null.
            searchHandler = new Handler(Looper.getMainLooper());
            if (searchHandler != null) {
                searchHandler.postDelayed(new Runnable() {

                    public void run() {
                        if (session.getTravelId() == null || session.getTravelState() == null || !session.getTravelState().equalsIgnoreCase("taxi_founded")) {
                            searchHandler = null;
                            return;
                        }
                        rideRequester.getSocketController().sendAppOpen(new ResponseCallback() {
                            @Override
                            public void onResponse(Object... results) {
                                JSONObject response = (JSONObject) results[0];
                                if (response != null) {
                                    try {
                                        JSONObject travelData = response.getJSONObject("travel_data");
                                        JSONObject taxiData = response.getJSONObject("taxi_data");
                                        String travelState = travelData.getString("state");
                                        // A server state of taxi_not_found goes to
                                        // notifyTaxiNotFound, which reacts only when the id
                                        // matches the stored travel.
                                        if (travelState.equalsIgnoreCase("taxi_not_found")) {
                                            try {
                                                notifyTaxiNotFound(travelData.getString("_id"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // Clearing the queue makes onAsyncEvents accept this
                                            // state even if it equals the last one it handled.
                                            if(pendingQueue!=null)
                                                pendingQueue.clear();
                                           onMessage(travelState, travelData, taxiData, true);
                                        }
                                    } catch (JSONException e) {

                                    }

                                }
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
                        // The next tick is scheduled here, whatever onResponse or onFailure later
                        // does. Ticks stay 4000 ms apart even when a fetch fails.
                        if (searchHandler != null)
                            searchHandler.postDelayed(this, 4000);

                    }
                }, 4000);
            }
        } catch (Exception e) {
        }
    }


    // Steps through choosing the source (0), choosing the destination (1) and sending the request (2).
    public void requestTravel() {

        // Until onMapReady sets isMapInitialized, every step is refused with a waiting message.
        if (isMapInitialized) {

            // Step 0 accepts the origin once its address has loaded, the driver count has arrived
            // and is not "0", and the place is inside the service area; each failed test shows its
            // own toast.
            if (addressTarget == 0) {
                clearMarkerMap();
                destinationChosen = false;
                // The address line holds one of two lookup texts while reverse geocoding runs, and
                // either one refuses the pick.
                if (!addressText.getText().toString().equals("در حال جستجو مبدأ")&&!addressText.getText().toString().equals("در حال جستجو مقصد")) {
                    if(availableCountText.getText().toString().equals("0")){
                        showToast("تمامی " +(serviceType.getServiceTitle().equalsIgnoreCase("delivery")?"پیک های":serviceType.getServiceTitle().contains("truck")?"وانت های":"خودروهای")+ " اطراف، مشغول هستند");
                    }
                    else if(loadingView.getVisibility()== View.VISIBLE){
                        showToast("تا گرفتن تعداد "+(serviceType.getServiceTitle().equalsIgnoreCase("delivery")?"پیک های":serviceType.getServiceTitle().contains("truck")?"وانت های":"خودروهای")+" موجود صبر کنید");
                    }

                    else if(!addressText.getText().toString().equals("خارج از محدوده")&&!addressText.getText().toString().equals("خارج از محدوده")) {
                        // With the origin chosen, the car row and count panel hide for the
                        // destination step.
                        if (carLay != null) {
                            carLay.setVisibility(View.GONE);
                            bottomPanel.setVisibility(View.GONE);
                        }

                        sourceAddress = addressText.getText().toString();
                        if (addressText != null) {
                            addressText.setText("در حال جستجو مقصد");
                        }

                        // The drawer icon becomes a back arrow and the drawer locks; drawer_icon's
                        // listener then runs handleBackPress instead of opening the drawer.
                        drawer_icon.setImageResource(R.drawable.ic_back);
                        setDrawerLocked(true);
                        // requestParams is emptied here, so each request starts from the new
                        // origin; destination keys are added later by onCameraIdle and step 1.
                        requestParams.clear();
                        addressTarget = 1;
                        ab_center_txt.setText("کجا می خوای بری؟");

                        // The origin pin is placed at the camera target, the same point written to
                        // source_lat and source_lan below.
                        sourceMarker = mapController.addMarker(mapController.getCameraTarget(), R.drawable.pin_home, 0f);

                        requestParams.put("source_lat", String.valueOf(mapController.getCameraTarget().latitude));
                        requestParams.put("source_lan", String.valueOf(mapController.getCameraTarget().longitude));
                        // The customer's own position comes from the last fix and is 0.0 if none
                        // has arrived.
                        requestParams.put("customer_lat", String.valueOf(currentLat));
                        requestParams.put("customer_lan", String.valueOf(currentLng));
                        requestParams.put("token", session.getToken());
                        // The center marker switches to the destination pin image and stays
                        // visible for step 1.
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

                // Step 1 needs a network connection; without it only a toast appears and the step
                // stays at 1.
                if(new NetworkChecker(getApplicationContext()).isNetworkAvailable()) {
                    clearMarkerMap();

                    // The destination lookup text still showing means the address has not arrived
                    // yet.
                    if (addressText.getText().toString().equals("در حال جستجو مقصد")) {
                        showToast("در حال دریافت آدرس از سرور");
                    }
                    else if(addressText.getText().toString().equals("خارج از محدوده")) {
                        showToast("مکان خارج از محدوده را نمی توان انتخاب نمود");
                    }
                    else {

                        // The destination name is taken from the address line as shown on screen.
                        destinationAddress = addressText.getText().toString();

                        // Search is hidden while the trip is priced; the back and dismiss paths
                        // show it again.
                        map_search_btn.setVisibility(View.GONE);
                        request_travel_popup_source_address.setText(sourceAddress);
                        request_travel_popup_destination_address.setText(destinationAddress);
                        ab_center_txt.setText(serviceType.getServiceTitle().equalsIgnoreCase("delivery") ? "درخواست پیک موتوری" : serviceType.getServiceTitle().equalsIgnoreCase("normal")?"درخواست خودرو اقتصادی": serviceType.getServiceTitle().equalsIgnoreCase("lady")?"درخواست خودرو بانوان":"درخواست وانت");
                        destinationChosen = true;
                        if (mapController != null && mapController.getMap() != null) {
                            mapController.getMap().stopAnimation();
                        }
                        // The car-type sheet is detached and its field nulled; showCarTypes builds
                        // a new one when the user steps back.
                        removeCarTypesPopup();

                        // Writing the pending text marks a price as in progress, which
                        // requestCost, step 2 and the discount buttons test.
                        request_travel_popup_cost_txt.setText("در حال محاسبه قیمت");
                        request_travel_popup_cost_unit.setVisibility(View.GONE);
                        // Overwrites the destination keys with the current camera target, which
                        // onCameraIdle also keeps current at step 1.
                        requestParams.put("destination_lat", String.valueOf(mapController.getCameraTarget().latitude));
                        requestParams.put("destination_lan", String.valueOf(mapController.getCameraTarget().longitude));
                        // Delivery and truck services are priced first and then open the details
                        // dialog; other services open the request popup and are priced inside it.
                        if(serviceType.getServiceTitle().equals("delivery")||serviceType.getServiceTitle().contains("truck")) {
                            rideRequester.requestCost(0, requestParams.get("source_lat"), requestParams.get("source_lan"), requestParams.get("destination_lat")
                                    , requestParams.get("destination_lan"),stopTimeValue,isTwoWay,"0","0",discountCode,discountAmount,serviceType.getServiceTitle(), new ApiCallback() {
                                        @Override
                                        public void onSuccess(Object... result) {
                                            // The destination pin is added only after the price
                                            // arrives; result[0] holds that price as an int.
                                            destinationMarker = mapController.addMarker(mapController.getCameraTarget(), R.drawable.pin_destination, 0f);
                                            int costValue = (int) result[0];
                                            if (MainActivity.this.peykDetailsDialog != null) {
                                                try {
                                                    MainActivity.this.peykDetailsDialog.setOnDismissListener(null);
                                                    MainActivity.this.peykDetailsDialog.dismiss();
                                                } catch (Exception e) {

                                                }
                                                 MainActivity.this.peykDetailsDialog = null;
                                            }
                                            MainActivity.this.peykDetailsDialog = new PeykDetailsDialog(MainActivity.this,MainActivity.this, costValue, true);
                                                // The user dismissing this dialog returns to the
                                                // destination step: popup hidden, destination pin
                                                // and keys removed, car sheet shown, options and
                                                // discount reset and addressTarget back to 1.
                                                MainActivity.this.peykDetailsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        try {
                                                            MainActivity.this.peykDetailsDialog.setOnDismissListener(null);
                                                            MainActivity.this.peykDetailsDialog.dismiss();
                                                            MainActivity.this.peykDetailsDialog = null;
                                                        } catch (Exception e) {

                                                        }
                                                        map_search_btn.setVisibility(View.VISIBLE);
                                                        request_travel_popup_source_address.setText("در حال جستجو مبدأ");
                                                        request_travel_popup_destination_address.setText("در حال جستجو مقصد");
                                                        request_travel_popup_discounted_txt.setVisibility(View.GONE);
                                                        ab_center_txt.setText("کجا می خوای بری؟");
                                                        request_travel_popup.setVisibility(View.GONE);

                                                        if (destinationMarker != null) {
                                                            destinationMarker.remove();
                                                        }
                                                        // Removing the destination keys lets the next
                                                        // onCameraIdle at step 1 write fresh ones.
                                                        requestParams.remove("destination_lat");
                                                        requestParams.remove("destination_lan");

                                                        source_destination_chooser_marker_img.setImageResource(R.drawable.pin_destination);
                                                        source_destination_chooser_marker_img.setVisibility(View.VISIBLE);
                                                        source_destination_chooser_marker_img.setEnabled(true);
                                                        addressTarget = 1;
                                                        if (mapController != null) {

                                                            // showCarTypes calls back synchronously; the
                                                            // callback clears driver markers, restores the map
                                                            // padding and reloads the address at the map center
                                                            // for the destination step.
                                                            MainActivity.this.showCarTypes(new ApiCallback() {
                                                                @Override
                                                                public void onSuccess(Object... result) {
                                                                    clearMarkerMap();
                                                                    mapController.setMyLocationButtonEnabled(true);
                                                                    mapController.setPadding(0, 160, 0, 160);
                                                                    if (addressText != null) {
                                                                        addressText.setText("در حال جستجو مقصد");
                                                                    }
                                                                    if (rideRequester != null) {
                                                                        rideRequester.loadCenterMarkerAddress(1,String.valueOf(mapController.getCameraTarget().latitude),String.valueOf(mapController.getCameraTarget().longitude));
                                                                    }
                                                                }

                                                                @Override
                                                                public void onFailure(String error) {
                                                                }
                                                            });
                                                        }
                                                        resetRequestOptions();
                                                        discountCode = "";
                                                        discountAmount = 0;
                                                        setDrawerLocked(true);
                                                    }
                                                });

                                                    MainActivity.this.peykDetailsDialog.show();
                                        }
                                        @Override
                                        public void onFailure(String error) {
                                            // This is also the text step 2 checks before asking
                                            // the user to choose the destination again.
                                            request_travel_popup_cost_txt.setText("مجددا مقصد را انتخاب نمایید");
                                            request_travel_popup_cost_unit.setVisibility(View.GONE);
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
                // The button is disabled first and each refusing branch enables it again; after a
                // send it stays disabled until save_travel_error, showTravelInfo or
                // clear_choose_level enables it.
                request_travel_popup_request_btn.setEnabled(false);
                destinationChosen = false;
                if (addressText != null && addressText.getText().toString().equals("خارج از محدوده")) {
                    request_travel_popup_request_btn.setEnabled(true);
                    showToast("مکان خارج از محدوده را نمی توان انتخاب نمود");
                }
                else {

                    // A cost of 0 counts as still calculating, like the pending text.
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
                                showMessage("خطا در برقراری اتصال.لطفا مجددا تلاش نمایید");
                            } else {
                                if (!request_travel_popup_cost_txt.getText().toString().equals("در حال محاسبه قیمت")) {
                                        // The center marker is disabled so its tap cannot send the
                                        // request a second time; save_travel_error and
                                        // clear_choose_level enable it again.
                                        source_destination_chooser_marker_img.setEnabled(false);
                                    // Only the exact titles "delivery" and "truck" use the longer
                                    // saveTravelWithDetails call that also sends receiverName, receiverPhone,
                                    // receiverAddress, receiverInfo and afterPay.
                                    if (serviceType.getServiceTitle()
                                            .equals("delivery") || serviceType.getServiceTitle().equals("truck")) {
                                        // Exactly "delivery" or "truck" also sends receiver name,
                                        // phone, address, info and afterPay; every other title
                                        // uses saveTravel.
                                        rideRequester.saveTravelWithDetails(session.getId(), requestParams.get("source_lat"), requestParams.get("source_lan"),
                                                requestParams.get("destination_lat"), requestParams.get("destination_lan"), requestParams.get("customer_lat"),
                                                requestParams.get("customer_lan"), String.valueOf(cost), paymentType, discountCode, serviceType, String.valueOf(secondDestLatitude),
                                                String.valueOf(secondDestLongitude), isTwoWay,stopTimeValue,stopTime,receiverName,receiverPhone,receiverAddress,receiverInfo,afterPay);
                                    }
                                    else {
                                        // The second destination goes as String.valueOf of the
                                        // stored doubles, so "0.0" when none was chosen.
                                        rideRequester.saveTravel(session.getId(), requestParams.get("source_lat"), requestParams.get("source_lan"),
                                                requestParams.get("destination_lat"), requestParams.get("destination_lan"), requestParams.get("customer_lat"),
                                                requestParams.get("customer_lan"), String.valueOf(cost), paymentType, discountCode, serviceType, String.valueOf(secondDestLatitude),
                                                String.valueOf(secondDestLongitude), isTwoWay,stopTimeValue,stopTime);
                                    }

                                }
                            }
                        }

                    }
                }
            }
        }
        else {
            showMessage("لطفا منتظر بمانید تا نقشه بارگزاری شود");
        }

    }

    /**
     * Opens the priced request popup and moves to step 2. With reqForCosts true it asks for a
     * price without a second destination, passing "0" for both coordinates; its success callback
     * is empty and a failure writes the retry text into the cost line.
     */
    private void showTravelRequest(boolean reqForCosts) {
        resetRequestPopup();

        if (reqForCosts) {
            rideRequester.requestCostWithPreview(0, requestParams.get("source_lat"), requestParams.get("source_lan"),
                requestParams.get("destination_lat"), requestParams.get("destination_lan"),
                stopTimeValue, isTwoWay, "0", "0", discountCode, discountAmount, serviceType.getServiceTitle(), new ApiCallback() {
                    @Override
                    public void onFailure(String message) {
                        request_travel_popup_cost_txt.setText("مجددا مقصد را انتخاب نمایید");
                        request_travel_popup_cost_unit.setVisibility(View.GONE);
                        request_travel_popup_cost_txt.setPaintFlags(request_travel_popup_cost_txt.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                        request_travel_popup_discounted_txt.setText("...");
                        request_travel_popup_discounted_txt.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(Object... responseObjects) {

                    }


                });


        }

        // From here addressTarget 2 stops camera moves from writing destination keys, and a back
        // press returns to step 1.
        addressTarget = 2;
        source_destination_chooser_marker_img.setVisibility(View.GONE);

        request_travel_popup_cost_txt.setPaintFlags(request_travel_popup_cost_txt.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        request_travel_popup_discounted_txt.setText("");

        // Each opening resets the pay-type choice to wallet.
        showPayTypeButtons(true);
        // requestWallet(2) refreshes the wallet balance with the same argument the
        // travel_started_emit case uses.
        rideRequester.requestWallet(2);
        request_travel_popup.setVisibility(View.VISIBLE);
        mapController.setMyLocationButtonEnabled(false);
    }

    /**
     * Any open peykDetailsDialog is dismissed before the route is applied. Its dismiss listener is cleared
     * first, so that listener does not run for this dismissal.
     */
    public void setRoute(String name, String phone, String address, String info, boolean payAfterTravel, boolean reqForCosts) {

        if (peykDetailsDialog != null && peykDetailsDialog.isShowing()) {
            peykDetailsDialog.setOnDismissListener(null);
            peykDetailsDialog.dismiss();
            peykDetailsDialog = null;
        }

        // The receiver fields are kept for saveTravelWithDetails and for refilling the details
        // dialog when it is opened again.
        receiverName = name;
        receiverPhone = phone;
        receiverAddress = address;
        receiverInfo = info;
        afterPay = payAfterTravel;
        showTravelRequest(reqForCosts);
    }

    /**
     * The cancel dialog is only offered when the network checker reports a connection. Otherwise the user
     * just gets a toast.
     */
    private void showCancelDialogIfOnline(String travelId) {

        if (teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable())
            dialogHelper.showCancelDialog(travelId);
        else
            showToast("لطفا از اتصال خود به اینترنت مطمئن شوید");


    }

    /**
     * The first call builds the adapter and click listener; later calls only switch the promotion
     * row when isFestival changed. The icon, header and credit listeners are set again on each
     * call.
     */
    private void setupDrawerList() {


        if (listView.getAdapter() != null) {
            if (((DrawerMenuAdapter) listView.getAdapter()).getPromotionEnabled() != isFestival) {
                ((DrawerMenuAdapter) listView.getAdapter()).setPromotionEnabled(isFestival);
                ((DrawerMenuAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        } else {

            listView.setAdapter(new DrawerMenuAdapter(MainActivity.this, isFestival));
            listView.setBackgroundColor(Color.WHITE);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setVerticalScrollBarEnabled(false);


            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // with the festival item shown, every other item moves one position down
                    if (isFestival) {

                        if (position == 0) {
                            if (dialogHelper != null)
                                dialogHelper.showFestivalDialog();
                        } else if (position == 1) {
                            openFragment("favorite_list", false);
                        } else if (position == 2) {
                            openFragment("travel_list_item", false);
                        } else if (position == 3) {
                            openFragment("transaction_list", false);
                        } else if (position == 4) {
                            openFragment("free_travel_item", false);
                        } else if (position == 5) {
                            openFragment("support_item", false);
                        } else if (position == 6) {
                            openFragment("aboutus_item", false);
                        }

                    } else {

                        if (position == 0) {
                            openFragment("favorite_list", false);
                        } else if (position == 1) {
                            openFragment("travel_list_item", false);
                        } else if (position == 2) {
                            openFragment("transaction_list", false);
                        } else if (position == 3) {
                            openFragment("free_travel_item", false);
                        } else if (position == 4) {
                            openFragment("support_item", false);
                        } else if (position == 5) {
                            openFragment("aboutus_item", false);
                        }


                    }
                }
            });
        }

        // At step 0 or above the icon acts as back; handleBackPress itself opens the drawer when
        // no trip, panel or dialog is in the way.
        drawer_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addressTarget >= 0)
                    handleBackPress();
                else {
                    loadUserAvatar();
                    openDrawer();
                }
            }
        });

        drawer_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment("edit_info", false);
            }
        });

        ab_add_credit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opened with false and 0 here, while the set_pay_to_wallet case passes true and
                // the missing amount.
                paymentManager = new PaymentAmountDialog(MainActivity.this, false, 0);
                paymentManager.show();
            }
        });
    }


    /**
     * Closes the right-hand drawer without animation and opens DrawerActivity with the fragment
     * name; addToBackStack is passed through as an extra.
     */
    public void openFragment(String fragmentName, boolean addToBackStack) {

        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
            mDrawerLayout.closeDrawer(Gravity.RIGHT, false);


        Intent intent = new Intent();

        // favorite_list opened from the drawer is marked as not coming from search, unlike the
        // search layout's favorites button.
        if (fragmentName.equalsIgnoreCase("favorite_list"))
            intent.putExtra("from_search", false);

        intent.setClass(this, DrawerActivity.class);
        intent.putExtra("replaced_fragment", fragmentName);
        intent.putExtra("addtobackstack", addToBackStack);
        startActivity(intent);
    }



    /**
     * Shows the start-up overlay with the version name and a wait text until dismiss_apploading or
     * the socket-connected event hides it. Offline, the text switches to the connecting message
     * straight away.
     */
    public void startLoading() {

        prepareMainPage();

        if (!connected)
            rideRequester.checkForUpdate();
        setLoadingMessage(true, false);
        app_start_loading_layout.setVisibility(View.VISIBLE);

        if (!teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable())
            setLoadingMessage(false, true);
    }


    /**
     * Shows the app's version name on the start-up loading layout.
     */
    private void prepareMainPage() {
        try {
            app_start_loading_layout_version_name.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    /**
     * Stores the wallet in session and shows it formatted, with a currency word, in the drawer.
     */
    public void setCredit(int creditValue) {

        session.setWallet(creditValue);

        am_drawer_credit.setText(am_drawer_credit.formatNumber(String.valueOf(creditValue)) + " تومان");

    }


    /**
     * Updates arrive at most every 7 s at balanced power; startLocationUpdates uses this request.
     */
    protected void initLocationRequest() {

        locationRequest = com.google.android.gms.location.LocationRequest.create();
        locationRequest.setInterval(7000L);
        locationRequest.setFastestInterval(7000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }


    /**
     * Changes the start-up text on the main thread. From the main thread the change is posted to
     * uiHandler; from another thread it goes through runOnUiThread and then uiHandler, so in both
     * cases the text changes on a later loop turn.
     */
    public void setLoadingMessage(final boolean showWaitText, final boolean showConnectingText) {

        if (showWaitText) {

            if (Looper.myLooper() == Looper.getMainLooper()) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        app_start_loading_layout_try_txt.setText("لطفا منتظر بمانید ...");
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                app_start_loading_layout_try_txt.setText("لطفا منتظر بمانید ...");
                            }
                        });
                    }
                });
            }
        } else {
            // With showWaitText false, showConnectingText decides everything. If it is false, nothing
            // changes.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Current Thread is Main Thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, (false, true) shows the connecting text, while (false,
                        // false) changes nothing.
                        if (showConnectingText)
                            app_start_loading_layout_try_txt.setText("در حال برقراری ارتباط با سرور...");
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (showConnectingText)
                                    app_start_loading_layout_try_txt.setText("در حال برقراری ارتباط با سرور...");
                            }
                        });
                    }
                });
            }
        }
    }


    /**
     * Hides the start-up overlay and puts back the wait text for its next appearance; errors are
     * ignored.
     */
    private void hideLoading() {

        try {
            app_start_loading_layout_try_txt.setText("لطفا منتظر بمانید ...");
            app_start_loading_layout.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * Closes the non-cancelable wait dialog if it is showing and the activity is not finishing;
     * errors are ignored.
     */
    public void dismissLoadingDialog() {

        try {
            if (!isFinishing() && waitLoadingDialog != null && waitLoadingDialog.isShowing()) {
                waitLoadingDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    public void showLoadingDialog() {

        try {
            if (!isFinishing() && waitLoadingDialog != null)
                waitLoadingDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the main thread for ListItem events, many posted from socket callbacks and
     * onAsyncEvents. With ThreadMode.MAIN, a post made on the main thread reaches this method
     * before post returns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUiEvents(final ListItem listItem) {

        switch (listItem.name) {

            case "dismiss_apploading":
                hideLoading();
                break;

            // The drawer shows the new value, and a value above the stored wallet also shows a
            // success toast. For example, stored 5000 and new 8000 toast; new 3000 is stored
            // without one.
            case "update_ui_with_wallet":
                am_drawer_credit.setText(am_drawer_credit.formatNumber(String.valueOf(listItem.value)) + " تومان");
                if (listItem.value > session.getWallet()) {
                    session.setWallet(listItem.value);
                    showToast("افزایش اعتبار شما موفقیت آمیز بود");
                } else {
                    session.setWallet(listItem.value);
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

            // Posted after the server accepts cash payment.
            case "set_pay_to_cash":
                setPayType(false);
                break;

            case "save_wallet":

                setCredit(listItem.value);

                break;

            // Posted by both payment-type reply handlers before they read the result, so the cost
            // dialog and wait dialog close whatever the answer.
            case "dismiss_pay_cost_dialog":

                try {

                    if (!isFinishing() && payCostDialog != null && payCostDialog.isShowing()) {
                        payCostDialog.dismiss();
                    }
                    dismissLoadingDialog();
                } catch (Exception ignored) {

                }
                break;

            // The dialog to close travels inside the item.
            case "dismiss_loading":
                listItem.dialog.dismiss();
                break;

            // Posted after the server accepts wallet payment. For example, costText "20000" with
            // discount 5000 needs 15000; a wallet of 9000 opens a top-up dialog for 6000 and the
            // pay text switches to its top-up wording.
            case "set_pay_to_wallet":
                setPayType(true);
                if (session.getWallet() < clampToZero(Integer.valueOf(costText) - discountAmount)) {
                    paymentManager = new PaymentAmountDialog(this, true, clampToZero(Integer.valueOf(costText) - discountAmount) - session.getWallet());
                    paymentManager.show();
                }
                if (session.getWallet() >= clampToZero(Integer.valueOf(costText) - discountAmount)) {
                    payBtnText.setText("تغییر نحوه پرداخت");

                } else {
                    payBtnText.setText("افزایش اعتبار / تغییر نحوه پرداخت");
                }

                break;

            // Shows index minus rank, clamped at 0, in the travel popup, or index alone when rank
            // is 0; for example 12000 and 2000 show 10000.
            case "bottom_travel_popup_change_value":
                if (priceText != null) {
                    if (listItem.rank == 0) {
                        priceText.setText(String.valueOf(listItem.index));
                    } else {
                        int value = clampToZero((listItem.index - listItem.rank));
                        priceText.setText(String.valueOf(value));
                    }

                }
                // A nonzero longitude places the second-destination pin and fits the camera around
                // origin, destination and that pin, which needs all four coordinate keys in
                // requestParams.
                if (listItem.longitude != 0) {


                    if (routeMarker != null)
                        routeMarker.remove();

                    routeMarker = mapController.addMarker(new LatLng(listItem.latitude, listItem.longitude), R.drawable.pin_destination_second, 0);


                    mapController.fitBounds(
                            new LatLng(Double.parseDouble(requestParams.get("source_lat")), Double.parseDouble(requestParams.get("source_lan"))),
                            new LatLng(Double.parseDouble(requestParams.get("destination_lat")), Double.parseDouble(requestParams.get("destination_lan"))),
                            new LatLng(listItem.latitude, listItem.longitude));

                } else {
                    // Otherwise the second-destination option in the request popup is cleared.
                    updatePopupOption(0, false, "");
                }


                break;

            case "remove_taxi_find_popup":


                removePickupPopup();
                break;

            // Posted when start-up sync or the socket finishes: with no trip and not at step 2 it
            // shows the car-type sheet and nudges the map, and it hides the start-up overlay in
            // every case.
            case "dismiss_apploading_on_socket_connected":

                if (session.getTravelId() == null && bottomSheetLayout2 == null && addressTarget != 2 && mapController != null)
                    showCarTypes(null);

                if (mapController != null && mapController.getMap() != null && session.getTravelId() == null && addressTarget != 2)
                    mapController.scrollBy(0, -5);

                hideLoading();
                break;

            // Resets the screen to the origin step: dialogs, markers, request keys, options,
            // discounts, cost, stored travel id and state, drawer and popups. clearChooseLevel
            // posts it so callers on any thread can trigger it.
            case "clear_choose_level":
                freeTravel = false;

                costDescription = "";
                if (dialogHelper != null) {
                    dialogHelper.dismissSharedDialog();
                    dialogHelper.clearPendingDialogs();
                    dialogHelper.currentDialog = null;
                }


                // Dropping the handler stops the travel-info loop after its pending tick.
                finishHandler = null;

                pendingTransactionId = "";

                if (sourceMarker != null)
                    sourceMarker.remove();

                if (destinationMarker != null)
                    destinationMarker.remove();

                if (marker != null) {
                    marker.remove();
                }
                if (requestParams != null){
                    requestParams.clear();
                }

                // Driver markers go before the map itself is cleared below.
                clearMarkerMap();

                sourceAddress = "";
                destinationAddress = "";
                request_travel_popup_free_travel.setVisibility(View.GONE);
                ab_center_txt.setText("کجا هستی؟");
                ab_support_btn.setVisibility(View.GONE);
                request_travel_popup_request_btn.setEnabled(true);
                addressTarget = 0;

                // The map is cleared, then the car-type sheet is shown or rebuilt, and its
                // callback reloads the origin address and nearby drivers at the camera target.
                if (mapController != null) {
                    mapController.clear();
                    showCarTypes(new ApiCallback() {
                        @Override
                        public void onSuccess(Object... array) {
                            if (addressLay != null)
                                addressLay.setVisibility(View.VISIBLE);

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
                        public void onFailure(String e) {

                        }
                    });
                }
                // carTypesLayout exists here whenever mapController did, because showCarTypes
                // builds it synchronously.
                carTypesLayout.setVisibility(View.VISIBLE);

                destinationChosen = false;

                if (routeMarker != null) {
                    routeMarker.remove();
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

                // The service goes back to the first travel option if options were loaded, else to
                // a new normal service.
                if (travelOptions != null)
                    serviceType = travelOptions.get(0);
                else
                    serviceType = new ServiceItem("normal", "");

                shareLink = "";
                ab_cancel_btn.setVisibility(View.GONE);
                map_search_btn.setVisibility(View.VISIBLE);

                // Forgetting the last state lets the next trip's first state pass the duplicate
                // check in onAsyncEvents.
                pendingQueue.clear();
                stopTimeValue = 0;
                stopTime = "";
                isTwoWay = false;
                secondDestAddress = "";

                secondDestLatitude = 0;
                secondDestLongitude = 0;
                resetRequestOptions();

                request_travel_popup_is_two_way_btn_img.setImageResource(R.drawable.ic_return);
                request_travel_popup_is_two_way_btn_txt.setTextColor(ContextCompat.getColor(this, R.color.textLight));
                request_travel_popup_is_two_way_btn_txt.setText(getResources().getString(R.string.two_way_chooser_txt));

                request_travel_popup_stop_time_btn_img.setImageResource(R.drawable.ic_wait_deactive);
                request_travel_popup_stop_time_btn_txt.setTextColor(ContextCompat.getColor(this, R.color.textLight));
                request_travel_popup_stop_time_btn_txt.setText(getResources().getString(R.string.stop_time_chooser_txt));

                requestParams.remove("second_destination_lat");
                requestParams.remove("second_destination_lan");

                source_destination_chooser_marker_img.setEnabled(true);

                originCity =
                        destinationCity = "";

                session.setTravelId(null);
                session.setTravelState(null);
                session.setTravelId(null);

                if (taxiFindLayout != null) {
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

                request_travel_popup_cost_txt.setPaintFlags(request_travel_popup_cost_txt.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

                request_travel_popup_discounted_txt.setText("");
                request_travel_popup_discounted_txt.setVisibility(View.GONE);
                setDrawerLocked(false);
                drawer_icon.setImageResource(R.drawable.ic_menu);

                // With inForeground false, the finished branch and openCommentPage can open the
                // comment screen for the next trip, since both act only while it is false.
                teltenoApplication.inForeground = false;
                if (mapController != null && mapController.getMap() != null) {
                    mapController.setPadding(0,160,0,160);
                       mapController.clear();
                }

                // Restarts the location loop, which keeps refreshing nearby drivers at the origin
                // step and ends while a trip exists.
                scheduleLocationFetch();
                break;

            // The drawer is locked and its icon hidden, then the travel popup is built or updated
            // from the item's TravelInfo.
            case "taxi_confirmed":

                updateDrawerIcon();

                drawer_icon.setVisibility(View.GONE);
                setDrawerLocked(true);

                showTravelInfo(listItem.travelInfo);
                break;

            // Both states show the searching layout if it is not already present and start the 4 s
            // state polling if it is not running.
            case "taxi_founded":
            case "customer_confirmed":
                // The search layout is built only once, while taxiFindLayout is still null.
                if (taxiFindLayout == null)
                    showTaxiFindLayout(new ApiCallback() {
                        @Override
                        public void onSuccess(Object... array) {
                            setSearchingState(true);

                        }

                        @Override
                        public void onFailure(String e) {

                        }
                    });


                if (searchHandler == null) {
                    startTaxiPolling();

                }
                break;

            case "period_update":
                startTravelInfoPolling();
                break;
            // The service title picks one of three nouns for the dialog and title bar: delivery,
            // any title containing truck, or the default.
            case "taxi_arrived":
                dialogHelper.showReceiveDialog((serviceType.getServiceTitle().equalsIgnoreCase("delivery") ? "پیک" : serviceType.getServiceTitle().contains("truck") ? "وانت" : "خودرو") + " شما منتظر شماست، تشریف ببرید");

                ab_center_txt.setText((serviceType.getServiceTitle().equalsIgnoreCase("delivery") ? "پیک" : serviceType.getServiceTitle().contains("truck") ? "وانت" : "خودرو") + " رسید");
                break;
            // Driver cancel, driver offline and support cancel clear the stored travel and remove
            // the travel popup; onTaxiCanceledTravel and onTaxiOffline post clear_choose_level
            // just before these events.
            case "taxi_canceled_travel":
            case "taxi_get_offline":
            case "support_canceled_travel":
                session.setTravelId(null);
                session.setTravelState(null);

                if (bottomSheetLayout != null)
                    removeTravelPopup();
                break;

            // Posted after the try button's confirmTravel succeeds: the layout returns to the
            // searching animation.
            case "try_btn_operations":
                setSearchingState(true);

                break;

            case "inTravelPrimaryOperation":
                hideMarkerImage();
                break;
            // The driver dropped the trip: the state becomes put_off_searching, the travel popup
            // goes and the searching layout comes back.
            case "taxi_put_off_travel":
                session.setTravelState("put_off_searching");
                if (bottomSheetLayout != null)
                    removeTravelPopup();

                if (taxiFindLayout == null) {
                    showTaxiFindLayout(new ApiCallback() {
                        @Override
                        public void onSuccess(Object... array) {
                            setSearchingState(true);

                        }

                        @Override
                        public void onFailure(String e) {

                        }
                    });
                }


                // The notice is shown only while sessionActive is false.
                if (!teltenoApplication.sessionActive)
                    showNoticeOnce("کنسل", "راننده شما، سفر را کنسل کرد");

                break;

            // Also posted by save_travel_error with type 1 and by the try button when the server
            // answers false.
            case "server_error_dialog":
                dialogHelper.showServerErrorDialog();
                break;


            // Posted by onTaxiFound after the request is saved: driver markers are cleared and the
            // searching layout is added.
            case "customer_confirm_travel":

                clearMarkerMap();
                showTaxiFindLayout(new ApiCallback() {
                    @Override
                    public void onSuccess(Object... array) {

                        setSearchingState(true);

                    }

                    @Override
                    public void onFailure(String e) {

                    }
                });
                break;

            // Removes the tracked driver marker and clears the map when both exist, then drops the
            // travel popup.
            case "removeTaxiTrackMarker":
                if (marker != null && mapController != null && mapController.getMap() != null) {
                    marker.remove();
                    mapController.clear();
                }
                if (bottomSheetLayout != null)
                    removeTravelPopup();
                break;

            case "dismiss_all_dialogs":
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                break;

            // The driver marker is replaced at each update; its icon follows the service title,
            // with the lady icon for titles that match none of the others.
            case "track_taxi":
                try {
                    String lat = listItem.json.getString("location_lat");
                    String lon = listItem.json.getString("location_lan");

                    String time = String.valueOf(listItem.json.getInt("remaining_time")) + "\n دقیقه";

                    if (marker != null) {
                        marker.remove();
                        marker = null;
                    }
                    marker = mapController.addMarker(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)),
                            serviceType.getServiceTitle().equalsIgnoreCase("normal") ? R.drawable.map_marker_normal : serviceType.getServiceTitle().equalsIgnoreCase("truck") || serviceType.getServiceTitle().equals("tank_truck") ? R.drawable.map_marker_truck : serviceType.getServiceTitle().equals("delivery") ? R.drawable.map_marker_delivery : R.drawable.map_marker_lady, 0);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            // enabled carries taxiArrived from notifyTaxiConfirmed and picks the arrived text or
            // the on-the-way text.
            case "taxi_confirmed_operations":
                if (listItem.enabled) {
                    ab_center_txt.setText((serviceType.getServiceTitle().equalsIgnoreCase("delivery") ? "پیک رسید" : serviceType.getServiceTitle().contains("truck") ? "وانت رسید" : "خودرو رسید"));
                } else {
                    ab_center_txt.setText((serviceType.getServiceTitle().equalsIgnoreCase("delivery") ? "پیک" : serviceType.getServiceTitle().contains("truck") ? "وانت" : "خودرو") + " در راه مبدا");
                }


                break;

            // Like taxi_confirmed, but also hides the cancel button and shows the share button for
            // a started trip.
            case "travel_started":
                ab_cancel_btn.setVisibility(View.GONE);
                ab_support_btn.setVisibility(View.VISIBLE);

                updateDrawerIcon();

                drawer_icon.setVisibility(View.GONE);
                setDrawerLocked(true);

                showTravelInfo(listItem.travelInfo);

                break;

            case "travel_started_operations":
                drawer_icon.setVisibility(View.GONE);
                ab_center_txt.setText("سفر خوش");
                ab_cancel_btn.setVisibility(View.GONE);
                break;


            // Clears the stored travel, shows the arrival notice once, and removes the driver
            // marker and travel popup.
            case "finished_operations":

                session.setTravelId(null);
                session.setTravelState(null);

                // The arrival notice is shown only when not in driverMode.
                if (!teltenoApplication.driverMode)
                    showNoticeOnce("رسیدن به مقصد", "شما به مقصد رسیدید، با آروزی بهترین ها");

                if (marker != null) {
                    marker.remove();
                }

                if (bottomSheetLayout != null)
                    removeTravelPopup();

                break;
            case "customer_canceled_operations":

                if (bottomSheetLayout != null)
                    removeTravelPopup();
                break;

            case "showOptionsResult":
                // A longitude of 0 means no second destination was chosen, so no pin is placed.
                if (secondDestLongitude != 0) {
                    if (routeMarker != null)
                        routeMarker.remove();

                    routeMarker = mapController.addMarker(new LatLng(secondDestLatitude, secondDestLongitude), R.drawable.pin_destination_second, 0);
                }
                break;

            case "taxi_not_found":
                // Shows the not-found view with its try button; the queue is then emptied so a
                // retry's states are processed.
                setSearchingState(false);

                // The null check keeps this safe before the queue is created.
                if (pendingQueue != null)
                    pendingQueue.clear();

                session.setTravelState("taxi_not_found");


                if (!teltenoApplication.sessionActive) {
                    showNoticeOnce("تلاش مجدد", "لطفا مجددا تلاش کنید، " + (serviceType.getServiceTitle().equalsIgnoreCase("delivery") ? "پیک های" : serviceType.getServiceTitle().contains("truck") ? "وانت های" : "خودروهای") + " اطراف مبدا انتخابی، در حال حاضر مشغول هستند");
                }
                break;


            case "travel_finished_emit":

                // finishHandler is dropped so travel-info polling stops; with inForeground true
                // nothing more happens.
                finishHandler = null;
                if (!teltenoApplication.inForeground) {

                    // For a non-empty queue, "finished" is added only if absent, and it replaces
                    // everything else. An empty queue gets "finished" added directly.
                    if (pendingQueue.hasItems() && pendingQueue.size() != 0) {
                        if (!pendingQueue.contains("finished")) {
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

                // The queue is cleared so this confirmation passes onAsyncEvents even if it
                // repeats the last state.
                if (pendingQueue != null) {
                    pendingQueue.clear();
                }

                onMessage(listItem.title, listItem.data, listItem.extra, true);
                break;
            case "travel_started_emit":
                try {

                    // If is_paid is true, the wallet is requested with 2 first. A missing is_paid
                    // counts as not paid.
                    if (listItem.data.optBoolean("is_paid")) {
                        getTaxiRequester().requestWallet(2);
                    }


                    onMessage(listItem.title, listItem.data, listItem.extra, true);


                } catch (Exception ignored) {

                }
                break;

            case "save_travel_error":

                // Re-enables the request button and center marker that step 2 disabled, then
                // reports by type.
                request_travel_popup_request_btn.setEnabled(true);
                source_destination_chooser_marker_img.setEnabled(true);
                // Type 0 shows the given label, type 1 posts a "server_error_dialog" event handled
                // by the case above, type 2 shows a connection toast, and any other type shows
                // nothing.
                if (listItem.type == 0) {
                    dialogHelper.showBlockDialog(listItem.label);
                } else if (listItem.type == 1) {

                    EventBus.getDefault().post(new ListItem("server_error_dialog"));
                } else if (listItem.type == 2) {
                    showToast("خطا در برقراری اتصال.لطفا مجددا تلاش فرمایید");
                }

                break;

            default:

                break;

        }


    }

    /**
     * INVISIBLE keeps the hidden view's space, so the driver count and the spinner swap in place.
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
     * Runs on an EventBus background thread. Travel data is parsed into fields here; view changes
     * go back as ListItem events, and the state branches that draw directly first check for the
     * main looper.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onAsyncEvents(final ResponseData res) {
        switch (res.url) {
            // Posted by onMessage with the state name in message, travel fields in data and driver
            // fields in meta.
            case "call_back_function":
                try {
                    // Ignore a state that was already handled
                    if (res.success) {
                        // Duplicate check: with "taxi_confirmed" remembered, another successful
                        // "taxi_confirmed" stops here, while "travel_started" replaces it and
                        // continues. A message without success skips the check and is processed.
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
                    // The center marker is hidden before parsing, whatever the state.
                    EventBus.getDefault().post(new ListItem("inTravelPrimaryOperation"));
                    rate = 1;
                    // A missing key from here on throws JSONException, which the catch at the end
                    // swallows, so the rest of the handling for that message is skipped.
                    costText = String.valueOf(res.data.getInt("cost"));
                    cost = res.data.getInt("cost");

                    String serviceTitle = res.data.getString("service_type");
                    serviceType.setServiceTitle(serviceTitle);
                    teltenoApplication.getInstance().getSessionManager().setDelivery(serviceTitle.equalsIgnoreCase("delivery"));

                    // Driver, car and receiver fields are read only for states other than
                    // taxi_not_found, none and support_canceled.
                    if (!res.message.equalsIgnoreCase("taxi_not_found") && !res.message.equalsIgnoreCase("none") && !res.message.equalsIgnoreCase("support_canceled")) {
                        carModel = res.meta.getString("model") + " " + res.meta.getString("car_color");
                        carCode = res.meta.getString("car_code");
                        carBase = res.meta.getString("car_code_base");
                        driverName = res.meta.getString("driver_name");
                        driverPhone = res.meta.getString("driver_phone_number");
                        driverAvatar = res.meta.getString("driver_avatar");
                        rate = res.data.getInt("driver_rate");
                        remainingTime = String.valueOf(res.data.getInt("remaning_time"));
                        JSONObject receiver = res.data.getJSONObject("receiver");
                        receiverName = receiver.getString("full_name");
                        receiverPhone = receiver.getString("phone_number");
                        receiverAddress = receiver.getString("address");
                        receiverInfo = receiver.getString("info");
                        afterPay = receiver.getBoolean("afterpay");
                    }

                    shareLink = res.data.getString("share_link");
                    final double slat = res.data.getDouble("source_lat");
                    final double slng = res.data.getDouble("source_lan");
                    final boolean taxiArrived = res.data.getBoolean("is_arrived");

                    // Server coordinates replace the request keys, so bounds fitting and later
                    // pricing use the saved trip.
                    requestParams.put("source_lat", String.valueOf(slat));
                    requestParams.put("source_lan", String.valueOf(slng));

                    isTwoWay = res.data.getBoolean("is_two_way");
                    stopTime = res.data.getString("stop_time");
                    stopTimeValue = res.data.getInt("stop_time_value");

                    freeTravel = res.data.getBoolean("is_free");

                    secondLatitude = res.data.getDouble("second_destination_lat");
                    secondLongitude = res.data.getDouble("second_destination_lan");
                    secondDestAddress = res.data.getString("second_destination_place");

                    originCity = res.data.getString("source_place_id");
                    destinationCity = res.data.getString("destination_place_id");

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
                    // Readable date and time joined by a fixed word, shown on the comment screen.
                    dateTime = res.data.getString("readable_date") + " ساعت " + res.data.getString("time");

                    discountAmount = res.data.getInt("discount_amount");
                    discountCode = res.data.getString("discount_code");
                    // This local shadows the travelId field. TravelInfo and notifyTaxiNotFound get
                    // the server id, while the field changes only in the taxi_founded branch, from
                    // session.
                    final String travelId = res.data.getString("_id");

                    // session must already be set when this runs. The state is written
                    // through the current instance, and then a new AppPreferences replaces the
                    // field before the travel id is saved.
                    session.setTravelState(res.message);

                        session = new AppPreferences(MainActivity.this);
                        session.setTravelId(travelId);

                    // The start-up overlay is dismissed before the state branch runs.
                    EventBus.getDefault().post(new ListItem("dismiss_apploading_on_socket_connected"));

                    if (res.message.equals("customer_confirmed")) {
                        onCustomerConfirmed();
                    } else if (res.message.equals("taxi_founded")) {
                        this.travelId = session.getTravelId();
                        EventBus.getDefault().post(new ListItem("taxi_founded"));
                    } else if (res.message.equals("taxi_confirmed")) {
                        // Delivered by EventBus in ASYNC mode this runs off the main thread, so
                        // the posting branch is the one taken and onUiEvents draws the popup.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            updateDrawerIcon();
                            setDrawerLocked(true);
                            showTravelInfo(new TravelInfo(discountAmount, isPaid, costText, remainingTime, travelId, carModel, driverName, driverPhone, slat, slng, destLat, destLng, paymentType, sourcePlaceName, destinationPlaceName, driverAvatar, carCode, carBase, rate, taxiArrived));
                        } else {
                            EventBus.getDefault().post(new ListItem("taxi_confirmed", new TravelInfo(discountAmount, isPaid, costText, remainingTime, travelId, carModel, driverName, driverPhone, slat, slng, destLat, destLng, paymentType, sourcePlaceName, destinationPlaceName, driverAvatar, carCode, carBase, rate, taxiArrived)));
                        }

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
                        // A not-found result only notifies while the taxi-find layout is visible;
                        // otherwise the choose step is reset silently.
                        if (taxiFindLayout != null && taxiFindLayout.getVisibility() == View.VISIBLE) {
                            notifyTaxiNotFound(travelId);
                        } else {
                            clearChooseLevel();
                            break;
                        }
                    } else if (res.message.equals("none")) {
                        clearChooseLevel();
                    } else if (res.message.equals("finished")) {
                        // finished: travel-info polling stops; with inForeground true nothing else
                        // happens, with an inactive session the comment screen waits for onResume,
                        // and otherwise dialogs and marker go and the comment screen opens.
                        finishHandler = null;

                        if (teltenoApplication.inForeground)
                            break;

                        if (!teltenoApplication.sessionActive) {
                            commentPending = true;
                            break;
                        }

                        EventBus.getDefault().post(new ListItem("dismiss_all_dialogs"));
                        EventBus.getDefault().post(new ListItem("removeTaxiTrackMarker"));

                        if (!teltenoApplication.inForeground) {
                            Intent intent = new Intent();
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
                            // total_cost is costText parsed and printed again, so "15000" stays
                            // "15000"; a non-numeric costText would throw here.
                            intent.putExtra("total_cost", "" + Integer.valueOf(costText));
                            intent.putExtra("driver_avatar", driverAvatar);
                            intent.setClass(MainActivity.this, CommentActivity.class);
                            commentPending = false;
                            // Request code 3; the comment screen's resultCode 3 later resets the
                            // screen to the origin step.
                            MainActivity.this.startActivityForResult(intent, 3);
                        }
                    }
                } catch (JSONException e2) {

                }
                break;
            case "Loading_fragment_update_state":
                // Asks the server only when a travel id is stored and the network checker is connected.
                // When disconnected, a loading message is shown instead. When connected with no
                // stored travel id, the app loading is dismissed.
                if (session.getTravelId() != null && teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()) {
                    rideRequester.getSocketController().sendAppOpen(new ResponseCallback() {
                        @Override
                        public void onResponse(Object... args) {
                            if (args[0] != null) {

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
                } else if (!teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()) {
                    setLoadingMessage(false, true);
                } else {
                    EventBus.getDefault().post(new ListItem("dismiss_apploading_on_socket_connected"));
                }
                break;
        }
    }


    /**
     * Counts readiness steps from onMapReady and onResume and posts the state sync when the count
     * hits exactly 2. For example, resume then map ready gives 1 and then 2, posting once; a third
     * call makes 3 and posts nothing.
     */
    public void incrementLoading() {
        callbackLevel++;

        if (callbackLevel == 2) {

            EventBus.getDefault().post(new ResponseData("Loading_fragment_update_state"));
        }
    }

    /**
     * Checks run in a fixed order, and only the first match acts on a press: drawer, search, info
     * panel, dialog, peykDetailsDialog, address step, then exit. All but the last branches require
     * backStackedEntry to be 0.
     */
    @Override
    public void onBackPressed() {
        // An open drawer closes first and consumes the press.
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            int backStackedEntry = getSupportFragmentManager().getBackStackEntryCount();

            // The search layout closes together with its keyboard, text, results and progress.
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
            } else if (backStackedEntry == 0 && peykDetailsDialog != null) {
                try {
                    // The listener is removed first so that this dismissal does not run its
                    // dismiss callback. If either call throws, peykDetailsDialog stays set, and the next
                    // press comes back into this branch.
                    peykDetailsDialog.setOnDismissListener(null);
                    peykDetailsDialog.dismiss();
                    peykDetailsDialog = null;
                } catch (Exception e1) {
                }

                // The rest returns to the destination step, as the details dialog's own dismiss
                // listener in requestTravel does.
                map_search_btn.setVisibility(View.VISIBLE);

                request_travel_popup_source_address.setText("در حال جستجو مبدأ");
                request_travel_popup_destination_address.setText("در حال جستجو مقصد");
                request_travel_popup_discounted_txt.setVisibility(View.GONE);
                ab_center_txt.setText("کجا می خوای بری؟");
                request_travel_popup.setVisibility(View.GONE);

                if (destinationMarker != null)
                    destinationMarker.remove();

                requestParams.remove("destination_lat");
                requestParams.remove("destination_lan");
                source_destination_chooser_marker_img.setImageResource(R.drawable.pin_destination);
                source_destination_chooser_marker_img.setVisibility(View.VISIBLE);
                source_destination_chooser_marker_img.setEnabled(true);
                addressTarget = 1;

                if (mapController != null) {
                    showCarTypes(new ApiCallback() {
                        @Override
                        public void onSuccess(Object... args) {
                            clearMarkerMap();
                            mapController.setMyLocationButtonEnabled(true);
                            mapController.setPadding(0, 160, 0, 160);

                            if (addressText != null)
                                addressText.setText("در حال جستجو مقصد");

                            if (rideRequester != null) {
                                rideRequester.loadCenterMarkerAddress(1, String.valueOf(mapController.getCameraTarget().latitude), String.valueOf(mapController.getCameraTarget().longitude));
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                        }
                    });
                }


                resetRequestOptions();
                discountCode = "";
                discountAmount = 0;
                setDrawerLocked(true);
            } else if (backStackedEntry == 0 && addressTarget != 0) {
                // Stepping back is allowed only before any travel exists. With a taxi-find layout or
                // a stored travel id, back goes to the exit handling instead. Values other than 1
                // and 2 do nothing.
                if (taxiFindLayout == null && session.getTravelId() == null) {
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
                                destinationMarker.remove();

                            requestParams.remove("destination_lat");
                            requestParams.remove("destination_lan");
                            source_destination_chooser_marker_img.setImageResource(R.drawable.pin_destination);
                            source_destination_chooser_marker_img.setVisibility(View.VISIBLE);
                            addressTarget = 1;

                            if (mapController != null) {
                                showCarTypes(new ApiCallback() {
                                    @Override
                                    public void onSuccess(Object... args) {
                                        clearMarkerMap();
                                        mapController.setMyLocationButtonEnabled(true);
                                        mapController.setPadding(0, 160, 0, 160);

                                        if (addressText != null)
                                            addressText.setText("در حال جستجو مقصد");

                                        if (rideRequester != null) {
                                            rideRequester.loadCenterMarkerAddress(1, String.valueOf(mapController.getCameraTarget().latitude), String.valueOf(mapController.getCameraTarget().longitude));
                                        }
                                    }

                                    @Override
                                    public void onFailure(String error) {
                                    }
                                });
                            }


                            resetRequestOptions();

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

            } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // With fragments on the back stack, the top entry's name is matched against
                // fragmentTags and that fragment's onShow runs; the entry itself is not popped
                // here.
                for (int i = 0; i < fragmentTags.length; ++i) {
                    if (getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(fragmentTags[i])) {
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
     * Double-press exit: the first call warns, the second moves the task to the back without
     * finishing the activity.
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

    /**
     * Marks the item checked and closes the drawers; returning true keeps the item shown as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        item.setChecked(true);
        mDrawerLayout.closeDrawers();
        item.getItemId();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.END);
        return true;
    }

    /**
     * Location updates stop when the client is connected; endSession and disableDriverMode pair
     * with the start and enable calls in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (googleApiClient.isConnected())
            stopLocationUpdates();
        teltenoApplication.endSession();
        teltenoApplication.disableDriverMode();
    }

    /**
     * Installs a downloaded APK when one exists at the fixed path with a length equal to the
     * stored update size, so a file of 1048576 bytes matches "1048576". Otherwise any old file is
     * deleted and a new download starts; offline only a toast appears.
     */
    public void downloadAndInstallApk(String url) {
        if (teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()) {
            File apk = new File("/sdcard/sampleapp/apk/app.apk");
            if (apk.exists() &&
                    String.valueOf(apk.length()).equals(session.getUpdateSize())) {
                Uri uri = Uri.parse("file://" + "/sdcard/sampleapp/apk/app.apk");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                startActivity(intent);
            } else {

                if (apk.exists())
                    apk.delete();

                new ApkDownloadTask(MainActivity.this, "app.apk").execute(url);
            }
        } else {
            showToast("دستگاه به اینترنت متصل نمی باشد");
        }
    }

    /**
     * Counts a readiness step unless the count is already 2, restarts location updates, opens a
     * comment screen held back by commentPending, restores the session flags, shows queued
     * dialogs, refreshes the wallet and verifies a pending payment.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (callbackLevel != 2) {
            incrementLoading();
        }

        if (googleApiClient.isConnected())
            startLocationUpdates();
        if (commentPending) {
            commentPending = false;
            // costText must be non-empty, and numeric for total_cost, before the comment intent is
            // built.
            if (!teltenoApplication.inForeground && !costText.equalsIgnoreCase("")) {

                EventBus.getDefault().post(new ListItem("removeTaxiTrackMarker"));
                EventBus.getDefault().post(new ListItem("dismiss_all_dialogs"));
                Intent commentIntent = new Intent();
                commentIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                commentIntent.putExtra("driver_name", driverName);
                commentIntent.putExtra("driver_car_model", carModel);

                commentIntent.putExtra("car_base", carBase);

                commentIntent.putExtra("car_code", carCode);

                commentIntent.putExtra("cost", costText);
                commentIntent.putExtra("is_paid", isPaid);
                commentIntent.putExtra("rate", rate);

                commentIntent.putExtra("is_two_way", isTwoWay);
                commentIntent.putExtra("stop_time", stopTime);
                commentIntent.putExtra("stop_time_value", stopTimeValue);
                commentIntent.putExtra("share_link", shareLink);

                commentIntent.putExtra("discount_amount", discountAmount);
                commentIntent.putExtra("date_time", dateTime);
                commentIntent.putExtra("pay_type", paymentType);

                commentIntent.putExtra("total_cost", "" + Integer.valueOf(costText));
                commentIntent.putExtra("driver_avatar", driverAvatar);
                commentIntent.setClass(this, CommentActivity.class);
                startActivityForResult(commentIntent, 3);
            }
        }

        // startSession and enableDriverMode are undone in onPause, and all three calls in
        // onDestroy.
        teltenoApplication.startSession();

        teltenoApplication.enableDriverMode();

        teltenoApplication.enableForeground();

        if (dialogHelper != null)
            dialogHelper.showPendingDialogs();

        // The wallet balance is refreshed each time the screen returns.
        rideRequester.requestWallet(1);


        // A payment left in progress when the activity paused is verified now, behind the payment
        // loading dialog.
        if (!pendingTransactionId.equals("")) {
            paymentLoadingDialog.show();
            rideRequester.verifyPayment(pendingTransactionId);
        }

    }

    @Override
    protected void onDestroy() {
        // Nulling finishHandler and searchHandler stops those two polling loops from posting
        // again; listeners, socket events, the requester and bus registration are released after
        // the base class.
        finishHandler = null;
        searchHandler = null;
        timeoutHandler = null;
        delayHandler = null;
        super.onDestroy();

        EventHub.getInstance().setRefreshListener(null);
        EventHub.getInstance().setEndListener(null);
        EventHub.getInstance().setMessageListener(null);

        rideRequester.getSocketController().activity = null;

        rideRequester.getSocketController().unregisterEvents();
        rideRequester.socketController = null;

        rideRequester.session = null;
        rideRequester = null;
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        teltenoApplication.endSession();

        teltenoApplication.disableDriverMode();

        teltenoApplication.disableForeground();

    }

    /**
     * LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and blocks swipe opening while a step or trip
     * is active.
     */
    public void setDrawerLocked(boolean shouldLock) {
        if (shouldLock) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Opens the right-hand drawer and refreshes the wallet shown in it.
     */
    public void openDrawer() {
        mDrawerLayout.openDrawer(Gravity.RIGHT);
        rideRequester.requestWallet(1);

    }

    /**
     * After a top-up the wallet is saved, the payment dialog closed and the pending id cleared;
     * the current travel state is then fetched and reprocessed with the queue emptied, so it is
     * not skipped as a repeat.
     */
    public void onWalletCharged(int amount) {
        showToast("موجودی شما افزایش یافت");
        session.setWallet(amount);
        paymentLoadingDialog.dismiss();
        pendingTransactionId = "";
        rideRequester.getSocketController()
                .sendAppOpen(new ResponseCallback() {
                    @Override
                    public void onResponse(Object... args) {
                        if (args[0] != null) {
                            try {
                                final JSONObject travelData = ((JSONObject) args[0]).getJSONObject("travel_data");

                                final JSONObject taxiData = ((JSONObject) args[0]).getJSONObject("taxi_data");
                                String state = travelData.getString("state");

                                pendingQueue.clear();

                                onMessage(state, travelData, taxiData, true);

                            } catch (JSONException ignored) {

                            }
                        }

                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }

    /**
     * Abandons a pending payment so onResume stops verifying it.
     */
    public void clearPendingTravel() {
        pendingTransactionId = "";
        paymentLoadingDialog.dismiss();
    }

    public void dismissLoading() {
        paymentLoadingDialog.dismiss();
    }

    /**
     * Both wallet methods end in update_ui_with_wallet, which also stores the value in session.
     */
    public void refreshWallet(int wallet) {
        postWalletUpdate(wallet);
    }

    public void postWalletUpdate(int wallet) {
        EventBus.getDefault().post(new ListItem("update_ui_with_wallet", wallet));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 with resultCode 2 carries a discount; other results are told apart by
        // resultCode alone: 3 comment sent, 4 address picked, 5 second destination picked.
        if (requestCode == 2) {
            if (resultCode == 2) {
                if (dialog != null) {
                    // With the options dialog open, it gets the price minus discount_value and the
                    // code.
                    dialog.updatePrice(String.valueOf(dialog.cost), dialog.cost - data.getIntExtra("discount_value", 0), data.getStringExtra("discount_code"), data.getIntExtra("discount_value", 0));
                } else if (session.getTravelId() != null) {


                    // During a trip the discount applies to the travel popup's price; for example
                    // cost 20000 and discount_value 3000 show 17000.
                    discountAmount = data.getIntExtra("discount_value", 0);
                    discountCode = data.getStringExtra("discount_code");
                    if (discountAmount != 0) {
                        priceText.setText(String.valueOf(clampToZero(cost - discountAmount)));
                    } else {
                        priceText.setText(request_travel_popup_cost_txt.formatNumber(String.valueOf(cost)));
                    }
                } else {

                    // Before a trip the request popup shows the discounted price beside the
                    // struck-through full cost, or the plain formatted cost when the discount is
                    // 0.
                    discountAmount = data.getIntExtra("discount_value", 0);
                    discountCode = data.getStringExtra("discount_code");
                    if (discountAmount != 0) {
                        request_travel_popup_discounted_txt.setText(String.valueOf(clampToZero((cost - discountAmount))));
                        request_travel_popup_discounted_txt.setVisibility(View.VISIBLE);
                        request_travel_popup_cost_txt.setPaintFlags(request_travel_popup_cost_txt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        request_travel_popup_cost_txt.setText(String.valueOf(cost));
                        request_travel_popup_cost_unit.setVisibility(View.VISIBLE);
                    } else {

                        request_travel_popup_cost_txt.setText(request_travel_popup_cost_txt.formatNumber(String.valueOf(cost)));

                        request_travel_popup_cost_unit.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (resultCode == 3) {
            showToast("نظر شما با موفقیت ارسال شد");
            // A sent comment resets the whole screen to the origin step.
            clearChooseLevel();

        } else if (resultCode == 4) {
            // busy makes the coming onCameraIdle keep the picked name instead of looking up the
            // new center.
            busy = true;
            onAddressSelected(data.getStringExtra("address"), data.getDoubleExtra("place_lat", 0.0), data.getDoubleExtra("place_lan", 0.0), data.getStringExtra("place_id"));

        } else if (resultCode == 5) {

            // With the options dialog open, it stores the second destination and prices the trip
            // itself.
            if (dialog != null) {
                dialog.secondLat = data.getDoubleExtra("second_destination_lat", 0.0);
                dialog.secondLng = data.getDoubleExtra("second_destination_lan", 0.0);
                dialog.secondAddress = data.getStringExtra("second_destination_place_name");
                dialog.calculatePrice(0, true, data.getStringExtra("second_destination_place_name"));

            } else {
                // Without the options dialog the popup stores the second destination and writes
                // its request keys; updatePopupOption then pins it at these coordinates.
                secondDestAddress = data.getStringExtra("second_destination_place_name");

                secondDestLatitude = data.getDoubleExtra("second_destination_lat", 0.0);
                secondDestLongitude = data.getDoubleExtra("second_destination_lan", 0.0);
                requestParams.put("second_destination_lat", String.valueOf(data.getDoubleExtra("second_destination_lat", 0.0)));
                requestParams.put("second_destination_lan", String.valueOf(data.getDoubleExtra("second_destination_lan", 0.0)));

                // Option 0 with isAdd true shows the address, places the pin and prices the trip
                // with the second destination.
                requestCost(0, true, secondDestAddress);
            }
        }
    }

    /**
     * Looks the fragment up by the top back-stack entry's name; callers must have checked that the
     * stack is not empty.
     */
    private Fragment getCurrentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        return fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The base class handles the result first; only request code 0 is examined here.
        if (requestCode != 0) {
            return;
        }
        if (grantResults.length > 0) {
            int result = grantResults[0];
        }
    }

    /**
     * Disconnects the location client and removes the requests tagged for nearby drivers, price
     * and center address.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        rideRequester.removeRequest("get_Around_taxies");

        rideRequester.removeRequest("costreq");

        rideRequester.removeRequest("centermarkeraddress");
    }

    /**
     * Reconnecting the client leads to onConnected, which restarts updates; the bus registration
     * is guarded so a second onStart does not register twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }


    /**
     * Loads the user picture from serverUrl plus "/" plus the stored path, cropped, with a grey
     * placeholder; a blank path leaves the image as it is.
     */
    public void loadUserAvatar() {
        if (!session.getUserPic().trim().equals(""))
            picasso.load(teltenoApplication.serverUrl + "/" + session.getUserPic()).fit().centerCrop().config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.grey_circle).into(drawer_user_img);
    }

    private boolean isPlayServicesAvailable() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Posting instead of resetting directly lets background callbacks trigger the reset on the
     * main thread.
     */
    public void clearChooseLevel() {
        EventBus.getDefault().post(new ListItem("clear_choose_level"));
    }

    public void hideMarkerImage() {
        source_destination_chooser_marker_img.setVisibility(View.GONE);
    }

    /**
     * Removes each driver marker, drops the map and sets driverCount to 0; an empty map is left in
     * place.
     */
    public void clearMarkerMap() {
        if ((markers != null)) {
            if (markers != null) {
                int size = markers.size();
                for (int i = 0; i <= size - 1; i++) {
                    ((MarkerAnimator) markers.values().toArray()[i]).remove();
                    if (i == size - 1) {
                        markers.clear();
                        markers = null;
                    }
                }
                driverCount = 0;

            }
        }
    }

    /**
     * With a stored trip the drawer is locked and its icon hidden; without one the menu icon comes
     * back.
     */
    public void updateDrawerIcon() {
        if (session.getTravelId() != null) {
            setDrawerLocked(true);
            drawer_icon.setVisibility(View.GONE);
        } else {

            drawer_icon.setImageResource(R.drawable.ic_menu);
            drawer_icon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The drawer icon's back action. Nothing happens while the searching layout exists; a stored
     * trip offers cancellation, then the info panel and details dialog close as in onBackPressed,
     * and the step decides the rest.
     */
    public void handleBackPress() {
        if (taxiFindLayout == null) {
            if (session.getTravelId() != null) {
                showCancelDialogIfOnline(session.getTravelId());
            } else if (infoPanel != null && infoPanel.getVisibility() == View.VISIBLE) {
                infoPanel.setVisibility(View.GONE);
                carTypesLayout.setVisibility(View.VISIBLE);
            } else if (peykDetailsDialog != null) {
                try {
                    peykDetailsDialog.setOnDismissListener(null);
                    peykDetailsDialog.dismiss();
                    peykDetailsDialog = null;
                } catch (Exception ignored) {

                }

                map_search_btn.setVisibility(View.VISIBLE);
                request_travel_popup_source_address.setText("در حال جستجو مبدأ");
                request_travel_popup_destination_address.setText("در حال جستجو مقصد");

                request_travel_popup_discounted_txt.setVisibility(View.GONE);

                map_search_btn.setVisibility(View.VISIBLE);
                ab_center_txt.setText("کجا می خوای بری؟");
                source_destination_chooser_marker_img.setEnabled(true);

                mapController.setPadding(0, 160, 0, 160);

                request_travel_popup.setVisibility(View.GONE);


                if (destinationMarker != null)
                    destinationMarker.remove();
                requestParams.remove("destination_lat");
                requestParams.remove("destination_lan");

                source_destination_chooser_marker_img.setImageResource(R.drawable.pin_destination);
                source_destination_chooser_marker_img.setVisibility(View.VISIBLE);

                source_destination_chooser_marker_img.setEnabled(true);
                addressTarget = 1;
                if (mapController != null) {
                    showCarTypes(new ApiCallback() {
                        @Override
                        public void onSuccess(Object... args) {
                            clearMarkerMap();


                            mapController.setMyLocationButtonEnabled(true);
                            mapController.setPadding(0, 160, 0, 160);
                            if (addressText != null)
                                addressText.setText("در حال جستجو مقصد");
                            if (rideRequester != null)
                                rideRequester.loadCenterMarkerAddress(1,
                                        String.valueOf(mapController.getCameraTarget().latitude),
                                        String.valueOf(mapController.getCameraTarget().longitude));

                        }

                        @Override
                        public void onFailure(String message) {

                        }
                    });
                }
                discountCode = "";


                resetRequestOptions();
                discountAmount = 0;
                setDrawerLocked(true);

            } else {
                // Step 1 returns to the origin step, step 2 returns to the destination step, and
                // any other value opens the drawer.
                switch (addressTarget) {
                    case 1: {
                        ab_center_txt.setText("کجا هستی؟");

                        if (carTypesLayout != null) {
                            carLay.setVisibility(View.VISIBLE);
                            bottomPanel.setVisibility(View.VISIBLE);
                        }

                        clearChooseLevel();
                        break;

                    }
                    case 2: {
                        freeTravel = false;
                        map_search_btn.setVisibility(View.VISIBLE);
                        request_travel_popup_source_address.setText("در حال جستجو مبدأ");
                        request_travel_popup_destination_address.setText("در حال جستجو مقصد");

                        request_travel_popup_discounted_txt.setVisibility(View.GONE);

                        map_search_btn.setVisibility(View.VISIBLE);
                        ab_center_txt.setText("کجا می خوای بری؟");
                        source_destination_chooser_marker_img.setEnabled(true);

                        mapController.setPadding(0, 160, 0, 160);

                        request_travel_popup.setVisibility(View.GONE);


                        if (destinationMarker != null)
                            destinationMarker.remove();
                        requestParams.remove("destination_lat");
                        requestParams.remove("destination_lan");

                        source_destination_chooser_marker_img.setImageResource(R.drawable.pin_destination);
                        source_destination_chooser_marker_img.setVisibility(View.VISIBLE);

                        addressTarget = 1;
                        if (mapController != null) {
                            showCarTypes(new ApiCallback() {
                                @Override
                                public void onSuccess(Object... args) {
                                    clearMarkerMap();


                                    mapController.setMyLocationButtonEnabled(true);
                                    mapController.setPadding(0, 160, 0, 160);
                                    if (addressText != null)
                                        addressText.setText("در حال جستجو مقصد");
                                    if (rideRequester != null)
                                        rideRequester.loadCenterMarkerAddress(1,
                                                String.valueOf(mapController.getCameraTarget().latitude),
                                                String.valueOf(mapController.getCameraTarget().longitude));

                                }

                                @Override
                                public void onFailure(String message) {

                                }
                            });
                        }
                        discountCode = "";


                        resetRequestOptions();
                        discountAmount = 0;
                        setDrawerLocked(true);
                        break;
                    }
                    default:
                        openDrawer();
                        break;
                }
            }
        }
    }

    /**
     * Routed through the bus so it works from background threads; the show_toast case displays it.
     */
    public void showToast(String message) {
        EventBus.getDefault().post(new ListItem("show_toast", message));
    }

    protected void stopLocationUpdates() {
        if (googleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    /**
     * Without fine or coarse permission it asks for them; otherwise fused updates start with
     * locationRequest.
     */
    protected void startLocationUpdates() {
        if (googleApiClient != null && locationRequest != null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermissions();
            } else {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
        }
    }

    /**
     * With location off the camera goes to a fixed default point at zoom 17; otherwise, with a
     * connected client and permission, it moves to the last known location at zoom 15.
     */
    public void moveToUserLocation() {
        if (mapController == null || mapController.getMap() == null) return;

        if (!isLocationEnabled()) {
            // Default camera position when location is turned off
            LatLng latlong = new LatLng(35.6892, 51.389);
            mapController.getMap().moveCamera(CameraUpdateFactory.newLatLng(latlong));
            mapController.getMap().animateCamera(CameraUpdateFactory.zoomTo(17.0F), 300, null);
            return;
        }

        // Validate map and API client
        if (mapController == null || mapController.getMap() == null || googleApiClient == null || !googleApiClient.isConnected()) {
            return;
        }

        // Check for location permissions
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermissions();
            return;
        }

        // Get last known location
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (lastLocation != null) {
            double latitude = lastLocation.getLatitude();
            double longitude = lastLocation.getLongitude();

            if (mapController != null && mapController.getMap() != null) {
                mapController.moveCamera(new LatLng(latitude, longitude), 15);
            }
        }
    }

    /**
     * Wraps the map, marks it ready and counts a readiness step. Online with Play services it
     * checks that location is on and shows the GPS dialog if not; offline it shows the connecting
     * text.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapController = new MapController(this, googleMap, getResources());
        if (mapController.getMap() == null) return;
        isMapInitialized = true;
        incrementLoading();

        if (teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()) {
            if (isPlayServicesAvailable()) {
                locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                ensureLocationEnabled();
            }
        } else {
            setLoadingMessage(false, true);
        }
    }


    /**
     * Called after onStart's connect; begins fused location updates.
     */
    @Override
    public void onConnected(Bundle bundle) {
        startLocationUpdates();
    }

    /**
     * Reacts only when the id matches the stored travel; with no stored id equalsIgnoreCase
     * returns false.
     */
    public void notifyTaxiNotFound(String travelId) {
        if (travelId.equalsIgnoreCase(session.getTravelId()))
            EventBus.getDefault().post(new ListItem("taxi_not_found", travelId));
    }

    public void notifyTaxiPutOffTravel() {
        EventBus.getDefault().post(new ListItem("taxi_put_off_travel"));
    }

    /**
     * Builds one favorite item per result from place_name, element 1 and then element 0 of loc,
     * and _id, and swaps in a new adapter.
     */
    public void showSearchResults(JsonArray resultArray) {
        ArrayList<FavoriteItem> itemArrayList = new ArrayList<>();
        for (int i = 0; i < resultArray.size(); i++) {
            FavoriteItem item = null;
            try {
                item = new FavoriteItem(((JsonObject) resultArray.get(i)).get("place_name").getAsString()
                        , ((JsonObject) resultArray.get(i)).getAsJsonArray("loc").get(1).getAsDouble()
                        , ((JsonObject) resultArray.get(i)).getAsJsonArray("loc").get(0).getAsDouble()
                        , ((JsonObject) resultArray.get(i)).get("_id").getAsString());
            } catch (JsonParseException e) {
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

    /**
     * Applies TravelInfo for a confirmed or started trip. The travel popup and its markers are
     * built only while bottomSheetLayout is null; later calls refresh the price, pay type and pay
     * button, and replace the cancel and call listeners.
     */
    public void showTravelInfo(TravelInfo travelDetails) {
        if (payCostDialog != null && payCostDialog.isShowing()) {
            // The amount still to charge comes from the new travel info. The wallet is subtracted
            // after clampToZero, and updateCosts clamps the result at 0. For example, cost
            // "12000", discount 2000 and wallet 4000 give 10000 - 4000 = 6000.
            payCostDialog.updateCosts(Integer.valueOf(travelDetails.cost).intValue(), travelDetails.discount, session.getWallet(),
                    clampToZero(Integer.valueOf(travelDetails.cost).intValue() - travelDetails.discount) - session.getWallet());
        }
        // Starts travel-info polling if no loop is running.
        if (finishHandler == null) {
            EventBus.getDefault().post(new ListItem("period_update"));
        }
        map_search_btn.setVisibility(View.GONE);
        request_travel_popup_request_btn.setEnabled(true);

        // travelDetails.cost must parse as an integer.
        cost = Integer.valueOf(travelDetails.cost);
        discountAmount = travelDetails.discount;

        if (taxiFindLayout != null) {
            removePickupPopup();
        }

        ab_cancel_btn.setVisibility(View.VISIBLE);

        paymentType = travelDetails.paymentType;
        if (bottomSheetLayout == null) {
            createTravelPopup();
            if (carBaseText != null)
                carBaseText.setText("" + carBase);
            if (carCodeText != null) {
                // A delivery shows the code and base in the bike layout; other services show the
                // plate layout.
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
            // A server second destination replaces any old pin; without one the popup option is
            // cleared.
            if (secondLatitude != 0.0) {
                if (secondDestinationMarker != null) {
                    secondDestinationMarker.remove();
                    secondDestinationMarker = null;
                }
                if (secondDestinationMarker == null)
                    secondDestinationMarker = mapController.addMarker(new LatLng(secondLatitude, secondLongitude), R.drawable.pin_destination_second, 0.0F);
            } else {
                updatePopupOption(0, false, "");
            }
            mapController.setMyLocationButtonEnabled(true);

            // The camera fits origin, destination and, when present, the second destination.
            mapController.fitBounds(new LatLng(travelDetails.sourceLatitude, travelDetails.sourceLongitude), new LatLng(travelDetails.destinationLatitude, travelDetails.destinationLongitude)
                    , secondLatitude != 0.0 ? new LatLng(secondLatitude, secondLongitude) : null);

            detailTextView.setText(travelDetails.detailText);
            driverNameText.setText(driverName);
            travelId = travelDetails.travelId;
        }
        // The pay type follows the server value, with anything other than wallet treated as cash.
        setPayType(paymentType.equalsIgnoreCase("wallet"));

        // The price shown is the net amount; for example "12000" with a 2000 discount shows 10000.
        if (priceText != null)
            priceText.setText(String.valueOf(clampToZero(Integer.valueOf(travelDetails.cost).intValue() - travelDetails.discount)));

        updatePaymentButton(session.getWallet(), paymentType, Integer.valueOf(travelDetails.cost).intValue(), travelDetails.discount, isPaid);
        if (driverImage != null)
            picasso.load(teltenoApplication.serverUrl + "/" + travelDetails.driverImagePath).fit().centerCrop()
                    .config(Bitmap.Config.RGB_565).placeholder(R.drawable.grey_circle).into(driverImage);
        // Replaces the listener set in setupClickListeners and cancels this trip's id.
        ab_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (session.getTravelId() != null && !session.getTravelState().equalsIgnoreCase("travel_started")) {
                    showCancelDialogIfOnline(travelDetails.travelId);
                }
            }
        });


        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                String driverPhoneLocal = travelDetails.driverPhone;
                // Numbers starting with the country code get a leading plus
                if (travelDetails.driverPhone.startsWith("98") && travelDetails.driverPhone.length() >= 10)
                    driverPhoneLocal = "+" + travelDetails.driverPhone;
                intent.setData(Uri.parse("tel:" + driverPhoneLocal));
                startActivity(intent);
            }
        });

        source_destination_chooser_marker_img.setVisibility(View.GONE);
        request_travel_popup.setVisibility(View.GONE);
    }

    /**
     * Shows the wait dialog and asks the socket to cancel; a true answer runs the customer-cancel
     * reset. Each outcome posts dismiss_wait_loading so the dialog closes on the main thread.
     */
    public void cancelTravel(String travelId) {
        showLoadingDialog();
        rideRequester.getSocketController().cancelTravel(travelId, new ResponseCallback() {
            @Override
            public void onResponse(Object... response) {
                if ((Boolean) response[0]) {
                    EventBus.getDefault().post(new ListItem("dismiss_wait_loading"));
                    onCustomerCanceled();
                } else {
                    EventBus.getDefault().post(new ListItem("dismiss_wait_loading"));
                }
            }

            @Override
            public void onFailure() {
                showToast("خطایی رخ داده است");
                EventBus.getDefault().post(new ListItem("dismiss_wait_loading"));
            }
        });
    }

    public void showMessage(String message) {
        teltenoApplication.getInstance().showMessage(message, this);
    }

    /**
     * Entry point for travel states. Before both readiness steps the state is dropped, and the
     * Loading_fragment_update_state case fetches it again.
     */
    @Override
    public void onMessage(String state, JSONObject travelData, JSONObject taxiData, boolean passPermissionError) {
        if (callbackLevel >= 2) {
            EventBus.getDefault().post(new ResponseData("call_back_function", state, travelData, taxiData, passPermissionError));
        }
    }

    /**
     * The UI event is posted before the state is saved.
     */
    public void onCustomerConfirmed() {
        EventBus.getDefault().post(new ListItem("customer_confirmed"));
        session.setTravelState("customer_confirmed");
    }

    /**
     * Saves the state, updates the title bar through an event, and with the session inactive shows
     * a notification whose noun follows the service title.
     */
    public void notifyTaxiConfirmed(boolean taxiArrived) {
        session.setTravelState("taxi_confirmed");
        EventBus.getDefault().post(new ListItem("taxi_confirmed_operations", taxiArrived));
        if (!teltenoApplication.sessionActive) {
            notificationHelper.showNotification("تایید " + (serviceType.getServiceTitle().equalsIgnoreCase("delivery") ? "پیک" : (serviceType.getServiceTitle().contains("truck") ? "وانت" : "خودرو")), (serviceType.getServiceTitle().equalsIgnoreCase("delivery") ? "پیک" : (serviceType.getServiceTitle().contains("truck") ? "وانت" : "خودرو")) + " شما در حال رسیدن به مکان شماست");
        }
    }

    public void onTravelStarted(String state, JSONObject travelData, JSONObject taxiData) {
        session.setTravelState("travel_started");
        EventBus.getDefault().post(new ListItem("travel_started_operations"));
        if (!teltenoApplication.sessionActive) {
            notificationHelper.showNotification("سفر خوش", "ممنون از انتخاب رهسپار، سفر بخیر");
        }
    }

    /**
     * The finished operations run, then the whole screen resets to the origin step.
     */
    public void onTravelFinished() {
        EventBus.getDefault().post(new ListItem("finished_operations"));
        clearChooseLevel();
    }

    /**
     * The reset is posted first, then taxi_canceled_travel clears the stored travel and removes
     * the travel popup.
     */
    public void onTaxiCanceledTravel() {
        clearChooseLevel();
        EventBus.getDefault().post(new ListItem("taxi_canceled_travel"));
    }

    public void onTaxiOffline() {
        clearChooseLevel();
        EventBus.getDefault().post(new ListItem("taxi_get_offline"));

    }

    /**
     * The stored travel is cleared here before the reset event is posted.
     */
    public void onCustomerCanceled() {
        session.setTravelId(null);
        session.setTravelState(null);
        clearChooseLevel();
        EventBus.getDefault().post(new ListItem("customer_canceled_operations"));

    }

    /**
     * Inflates a new searching layout, wires its try and cancel buttons, adds it full-screen and
     * calls callBack at once.
     */
    private void showTaxiFindLayout(ApiCallback callBack) {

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
                // confirmTravel sends the request again; the wait dialog closes through
                // dismiss_loading on each outcome, and a true result.result restarts the searching
                // view.
                waitLoadingDialog.show();
                rideRequester.getSocketController().confirmTravel(new ResponseCallback() {
                    @Override
                    public void onResponse(Object... response) {
                        EventBus.getDefault().post(new ListItem("dismiss_loading", waitLoadingDialog));
                        if (response[0] != null) {
                            try {
                                boolean result = ((JSONObject) response[0]).getJSONObject("result").getBoolean("result");
                                if (result) {
                                    EventBus.getDefault().post(new ListItem("try_btn_operations"));
                                } else {
                                    EventBus.getDefault().post(new ListItem("server_error_dialog"));
                                }
                            } catch (JSONException ignored) {
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        EventBus.getDefault().post(new ListItem("dismiss_loading", waitLoadingDialog));
                        showToast("خطایی رخ داده است");
                    }
                });
            }
        });

        cancelButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A visible try button means the search already failed, so cancel resets locally;
                // otherwise the server cancel needs a network and a socket connection.
                if (tryButtonLayout.getVisibility() == View.VISIBLE) {
                    clearChooseLevel();
                } else if (new NetworkChecker(getApplicationContext()).isNetworkAvailable() && teltenoApplication.connected)
                    dialogHelper.showCancelDialog(session.getTravelId());
                else
                    showToast("لطفا از اتصال خود به اینترنت مطمئن شوید");

            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        taxiFindLayout.setLayoutParams(params);
        main_page_layout.addView(taxiFindLayout);
        callBack.onSuccess();
    }

    public void setPaymentType(boolean isInWallet) {
        // Both the active network checker and the connected flag are required; without either, only the
        // connection error event is posted.
        if (teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable() && teltenoApplication.connected) {
            showLoadingDialog();
            // The two branches differ only in the type sent and the success event posted:
            // set_pay_to_wallet or set_pay_to_cash.
            if (isInWallet) {
                getTaxiRequester().getSocketController().changePaymentType("wallet", new ResponseCallback() {
                    @Override
                    public void onResponse(Object... response) {
                        EventBus.getDefault().post(new ListItem("dismiss_pay_cost_dialog"));
                        JSONObject responseBody = (JSONObject) response[0];
                        boolean isSuccess = false;
                        try {
                            isSuccess = responseBody.getBoolean("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (isSuccess)
                            EventBus.getDefault().post(new ListItem("set_pay_to_wallet"));
                        else
                            EventBus.getDefault().post(new ListItem("change_pay_type_error", true, "خطا در تغییر روش پرداخت"));
                    }

                    @Override
                    public void onFailure() {
                        EventBus.getDefault().post(new ListItem("change_pay_type_error", true, "خطایی رخ داده است لطفا مجددا تلاش نمایید"));
                    }
                });
            } else {
                getTaxiRequester().getSocketController().changePaymentType("cash", new ResponseCallback() {
                    @Override
                    public void onResponse(Object... response) {
                        EventBus.getDefault().post(new ListItem("dismiss_pay_cost_dialog"));
                        JSONObject responseBody = (JSONObject) response[0];
                        boolean isSuccess = false;
                        try {
                            isSuccess = responseBody.getBoolean("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (isSuccess)
                            EventBus.getDefault().post(new ListItem("set_pay_to_cash"));
                        else
                            EventBus.getDefault().post(new ListItem("change_pay_type_error", true, "خطا در تغییر روش پرداخت"));

                    }

                    @Override
                    public void onFailure() {
                        EventBus.getDefault().post(new ListItem("change_pay_type_error", true, "خطایی رخ داده است لطفا مجددا تلاش نمایید"));
                    }
                });
            }
        } else {
            EventBus.getDefault().post(new ListItem("change_pay_type_error", true, "خطا در برقراری اتصال.لطفا مجددا تلاش نمایید"));
        }
    }

    /**
     * Builds the travel popup shown during a confirmed or started trip and adds it to
     * main_page_layout. Its pay button chooses between the receipt, the cost dialog or nothing by
     * state, service, afterPay and isPaid.
     */
    private void createTravelPopup() {
        bottomSheetLayout = (RelativeLayout) ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.travel_popup_top_layout, null);
        payBtn = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_pay_btn);
        stateIcon = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_upadte_info_btn);
        payBtnText = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_pay_btn_txt);

        stateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual refresh of travel info while a trip is stored.
                if (session.getTravelId() != null)
                    rideRequester.updateTravelInfo(true);
            }
        });
        carCodeText = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_car_code_txt);
        carBaseText = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_car_base_txt);
        paymentTypeLabel = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_payment_type);
        callBtn = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_call_btn);
        moreBtn = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_more_btn);
        myLocationBtn = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_my_location_btn);
        plateLayout = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_plak_lay);
        carBaseLay = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_car_base_lay);
        carBaseLinePelak = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_car_base_line_pelak);
        carBikeText = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_car_base_bike);
        changePayBtn = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_change_pay_btn);
        changePayBtnTitle = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_change_pay_btn_title);
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started trip: delivery or truck shows a receipt unless the receiver pays; other
                // services show the cost dialog until paid and the receipt after. Before the
                // start, delivery and truck open the cost dialog only for wallet payment.
                if (session.getTravelState() != null && session.getTravelState().equalsIgnoreCase("travel_started")) {
                    if (serviceType.getServiceTitle().equals("delivery") || serviceType.getServiceTitle().equals("truck")) {
                        if (!afterPay) {
                            if (confirmDialog == null || (confirmDialog != null && !confirmDialog.isShowing())) {
                                confirmDialog = new TravelReceiptDialog(MainActivity.this, costText + " تومان", discountAmount + " تومان", clampToZero(Integer.valueOf(costText) - discountAmount) + " تومان", paymentType);
                                confirmDialog.show();
                            }
                        }
                    } else {
                        if (!isPaid) {
                            payBtn.setEnabled(true);
                            // The amount to top up is the net price minus the wallet; for example
                            // costText "30000", discount 0 and wallet 10000 give 20000.
                            payCostDialog = new TravelCostDialog(MainActivity.this, Integer.valueOf(costText),
                                    discountAmount, (clampToZero((Integer.valueOf(costText) - discountAmount)))
                                    - session.getWallet(), paymentType.equalsIgnoreCase("wallet"),
                                    session.getWallet());
                            payCostDialog.show();
                        } else {
                            if (confirmDialog == null || (confirmDialog != null && !confirmDialog.isShowing())) {
                                confirmDialog = new TravelReceiptDialog(MainActivity.this, costText + " تومان", discountAmount + " تومان", clampToZero(Integer.valueOf(costText) - discountAmount) + " تومان", paymentType);
                                confirmDialog.show();
                            }
                        }
                    }
                } else {
                    if (serviceType.getServiceTitle().equals("delivery") || serviceType.getServiceTitle().equals("truck")) {
                        if (paymentType.equalsIgnoreCase("wallet")) {
                            payCostDialog = new TravelCostDialog(MainActivity.this, Integer.valueOf(costText),
                                    discountAmount, (clampToZero((Integer.valueOf(costText) - discountAmount))) - session.getWallet(), paymentType.equalsIgnoreCase("wallet"),
                                    session.getWallet());
                            payCostDialog.show();
                        }
                    } else {
                        payCostDialog = new TravelCostDialog(MainActivity.this, Integer.valueOf(costText),
                                discountAmount, (clampToZero((Integer.valueOf(costText) - discountAmount))) - session.getWallet(),
                                paymentType.equalsIgnoreCase("wallet"),
                                session.getWallet());
                        payCostDialog.show();
                    }


                }
            }
        });
        // Runs after payBtn, payBtnText and the change-pay views are found, since the cash path
        // calls updatePaymentButton, which uses them.
        if (paymentType.equalsIgnoreCase("wallet")) {

            setPayType(true);
        } else {
            setPayType(false);
        }
        // Centers the map on the last location at zoom 15; with location off the GPS dialog
        // appears instead.
        myLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLocationEnabled()) {
                    dialogHelper.showGpsDialog();
                } else {
                    // Both the map and googleApiClient.isConnected() must be ready. Otherwise the tap is
                    // ignored silently.
                    if (mapController != null && mapController.getMap() != null)
                        if (googleApiClient != null && googleApiClient.isConnected()) {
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
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!serviceType.getServiceTitle().equalsIgnoreCase("delivery")) {
                    // The travel status is read only for titles containing "truck"; no status yet
                    // counts as not started.
                    if ((!serviceType.getServiceTitle().contains("truck")) || session.getTravelState() == null || !session.getTravelState().equalsIgnoreCase("travel_started") || afterPay) {
                        if (!isPaid) {
                            // The options dialog starts from the current cost, options, second
                            // destination and discount.
                            dialog = new TravelOptionsDialog(MainActivity.this, cost, isTwoWay, stopTimeValue, stopTime, secondDestLatitude, secondDestLongitude, secondDestAddress, discountCode, discountAmount);
                            dialog.show();
                        } else
                            showToast("پرداخت انجام شده است، امکان تغییر گزینه ها نیست");
                    } else
                        showToast("پرداخت انجام شده است، امکان تغییر گزینه ها نیست");

                } else
                    showToast("پرداخت انجام شده است، امکان تغییر گزینه ها نیست");
            }
        });
        // slideUpAnimation and slideDownAnimation must already be assigned before this method runs. Their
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
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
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
        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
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
        // showTravelInfo reads these views right after this method returns.
        driverImage = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_driver_img);
        priceText = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_cost_txt);
        driverNameText = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_driver_name);
        detailTextView = bottomSheetLayout.findViewById(R.id.bottom_travel_popup_driver_car_model);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomSheetLayout.setLayoutParams(params);
        // Children animate in with itemAnimation when the popup is added.
        LayoutAnimationController controller = new LayoutAnimationController(itemAnimation);
        bottomSheetLayout.setLayoutAnimation(controller);
        main_page_layout.addView(bottomSheetLayout);
    }

    /**
     * This and the next three remove methods detach their layout if it is attached and set the
     * field to null, so the next show builds a new one.
     */
    public void removePickupPopup() {
        if (taxiFindLayout != null) {
            ViewGroup parent = (ViewGroup) taxiFindLayout.getParent();
            if (parent != null) {
                try {
                    parent.removeView(taxiFindLayout);
                } catch (Exception ignored) {
                }
            }
        }
        taxiFindLayout = null;
    }

    public void removeDestinationPopup() {
        if (searchLayout != null) {
            ViewGroup parent = (ViewGroup) searchLayout.getParent();
            if (parent != null) {
                try {
                    parent.removeView(searchLayout);
                } catch (Exception ignored) {
                }
            }
        }
        searchLayout = null;
    }

    public void removeTravelPopup() {
        if (bottomSheetLayout != null) {
            ViewGroup parent = (ViewGroup) bottomSheetLayout.getParent();
            if (parent != null) {
                try {
                    parent.removeView(bottomSheetLayout);
                } catch (Exception ignored) {
                }
            }
        }
        bottomSheetLayout = null;
    }

    public void removeCarTypesPopup() {
        if (carTypesLayout != null) {
            ViewGroup parent = (ViewGroup) carTypesLayout.getParent();
            if (parent != null) {
                try {
                    parent.removeView(carTypesLayout);
                } catch (Exception ignored) {
                }
            }
        }
        carTypesLayout = null;
    }

    /**
     * Shows the car-type sheet, building it once. A new sheet goes at child index 2 of
     * main_page_layout, hides its car and count rows at steps 1 and 2, and resets the service to
     * normal unless at step 1. It is hidden while a trip is stored, and the callback runs
     * synchronously.
     */
    private void showCarTypes(ApiCallback responseCallback) {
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
            ladyBtn = carTypesLayout.findViewById(R.id.car_types_bottomsheet_lady_btn);
            ladyBtnImg = carTypesLayout.findViewById(R.id.car_types_bottomsheet_lady_btn_img);
            truckBtn = carTypesLayout.findViewById(R.id.car_types_bottomsheet_truck_btn);
            truckBtnImg = carTypesLayout.findViewById(R.id.car_types_bottomsheet_truck_btn_img);
            deliveryBtn = carTypesLayout.findViewById(R.id.car_types_bottomsheet_delivery_btn);
            bikeIcon = carTypesLayout.findViewById(R.id.car_types_bottomsheet_delivery_btn_img);

            // The buttons map to selectServiceType keys 0 normal, 1 lady, 2 truck and 3 delivery.
            economicBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectServiceType(0);
                }
            });
            ladyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectServiceType(1);
                }
            });
            truckBtn.setOnClickListener(new View.OnClickListener() {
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
            // Same centering as the travel popup's location button.
            addressMyLocationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isLocationEnabled()) {
                        dialogHelper.showGpsDialog();
                    } else {
                        if (mapController != null && mapController.getMap() != null)
                            if (googleApiClient != null && googleApiClient.isConnected()) {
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
            if (addressTarget == 1) {
                carLay.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.GONE);
            } else {
                serviceType.setServiceTitle("normal");
            }
            economicBtnImg.setImageResource(R.drawable.ic_economy_active);
            ladyBtnImg.setImageResource(R.drawable.ic_lady_deactive);
            truckBtnImg.setImageResource(R.drawable.ic_truck_deactive);
            bikeIcon.setImageResource(R.drawable.ic_bike_deactive);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            carTypesLayout.setLayoutParams(params);
            LayoutAnimationController controller = new LayoutAnimationController(itemAnimation);
            carTypesLayout.setLayoutAnimation(controller);
            if (addressTarget == 2) {
                carLay.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.GONE);
            }
            main_page_layout.addView(carTypesLayout, 2);
            if (session.getTravelId() != null) {
                carTypesLayout.setVisibility(View.GONE);
            } else {
                carTypesLayout.setVisibility(View.VISIBLE);
            }
            if (responseCallback != null) {
                responseCallback.onSuccess();
            }
        } else {
            if (carTypesLayout != null) {
                // An existing sheet toggles its rows by step; at step 0 the service also returns
                // to normal with its icon active.
                if (addressTarget == 1) {
                    carLay.setVisibility(View.GONE);
                    bottomPanel.setVisibility(View.GONE);
                } else if (addressTarget == 0) {
                    carLay.setVisibility(View.VISIBLE);
                    bottomPanel.setVisibility(View.VISIBLE);
                    economicBtnImg.setImageResource(R.drawable.ic_economy_active);
                    ladyBtnImg.setImageResource(R.drawable.ic_lady_deactive);
                    truckBtnImg.setImageResource(R.drawable.ic_truck_deactive);
                    bikeIcon.setImageResource(R.drawable.ic_bike_deactive);
                    serviceType.setServiceTitle("normal");
                }
                if (session.getTravelId() != null) {
                    carTypesLayout.setVisibility(View.GONE);
                } else {
                    carTypesLayout.setVisibility(View.VISIBLE);
                }
                if (responseCallback != null) {
                    responseCallback.onSuccess();
                }

            }
        }
    }


    /**
     * Camera stopped: with no trip and not at step 2 the address line and car sheet show; the
     * center is looked up unless busy; step 0 refreshes nearby drivers and step 1 stores the
     * center as the destination.
     */
    @Override
    public void onCameraIdle() {

        if (addressTarget != 2) {
            if (addressLay != null) {
                if (session.getTravelId() == null) {
                    addressLay.setVisibility(View.VISIBLE);
                }
            }
        }

        if (carTypesLayout != null) {
            if (session.getTravelId() == null && addressTarget != 2) {
                carTypesLayout.setVisibility(View.VISIBLE);
            }
        }

        // busy skips one lookup after a move to a picked address and is then reset.
        if (!busy) {

            if (session.getTravelId() == null) {

                if (addressTarget == 0) {

                    if (addressText != null) {
                        addressText.setText("در حال جستجو مبدأ");
                    }

                    if (mapController != null && mapController.getMap() != null) {

                        // look up the address at the map center
                        rideRequester.loadCenterMarkerAddress(0, String.valueOf(mapController.getCameraTarget().latitude), String.valueOf(mapController.getCameraTarget().longitude));
                    }

                } else if (addressTarget == 1) {

                    if (addressText != null) {
                        addressText.setText("در حال جستجو مقصد");
                    }

                    if (mapController != null && mapController.getMap() != null) {

                        // look up the address at the map center
                        rideRequester.loadCenterMarkerAddress(1, String.valueOf(mapController.getCameraTarget().latitude), String.valueOf(mapController.getCameraTarget().longitude));
                    }
                }
            }

        } else {
            busy = false;
        }

        if (session.getTravelId() == null) {

            if (addressTarget == 0) {

                if (mapController.getMap() != null) {

                    rideRequester.getAroundTaxies(String.valueOf(mapController.getCameraTarget().latitude), String.valueOf(mapController.getCameraTarget().longitude), serviceType.getServiceTitle());
                }

            } else if (addressTarget == 1) {

                if (mapController.getMap() != null) {

                    // The destination keys are always rewritten from the current camera target.
                    // The customer id and token are refreshed from session on every call.
                    requestParams.remove("destination_lat");
                    requestParams.remove("destination_lan");
                    requestParams.put("customer_id", session.getId());
                    requestParams.put("token", session.getToken());
                    requestParams.put("destination_lat", String.valueOf(mapController.getCameraTarget().latitude));
                    requestParams.put("destination_lan", String.valueOf(mapController.getCameraTarget().longitude));

                }
            }

        }
    }

    /**
     * Camera starting to move: the car sheet hides after start-up, step 0 drops the nearby-driver
     * request, and step 1 drops the price and address requests and shows the lookup text.
     */
    @Override
    public void onCameraMoveStarted(int reason) {

        if (addressTarget != 2) {
            if (carTypesLayout != null) {
                if (app_start_loading_layout.getVisibility() == View.GONE) {
                    carTypesLayout.setVisibility(View.GONE);
                }
            }
        }

        if (addressTarget == 0) {
            rideRequester.removeRequest("get_Around_taxies");
        }

        if (addressTarget == 1 && session.getTravelId() == null) {

            rideRequester.removeRequest("costreq");

            rideRequester.removeRequest("centermarkeraddress");
            if (addressText != null) {
                addressText.setText("در حال جستجو مقصد");
            }
        }
    }

    /**
     * Logs out from this screen: detaches from the bus and EventHub, stops socket events, clears
     * session, opens the intro screen with clear-top and new-task flags, and finishes.
     */
    @Override
    public void onRefresh() {

        // unregister from the event bus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventHub.getInstance().setRefreshListener(null);
        EventHub.getInstance().setEndListener(null);
        EventHub.getInstance().setMessageListener(null);

        // The activity is cleared before unregisterEvents() so the stopped socket controller does not
        // call back into this activity.
        rideRequester.getSocketController().activity = null;
        rideRequester.getSocketController().unregisterEvents();

        rideRequester.session = null;

        // clear session
        session.clear();

        // open the intro screen
        Intent activityIntent = new Intent();
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(activityIntent.setClass(this, Intro.class));
        EventHub.getInstance().notifyRefresh();

        // remove the socket listeners, keeping the first one of each event
        for ( int i = 0 ; i < eventNames.length ; ++i ) {
            teltenoApplication.getInstance().getSocket().listeners(eventNames[i]);
            boolean firstSkipped = false;
            for (Emitter.Listener listener : teltenoApplication.getInstance().getSocket().listeners(eventNames[i])) {
                if (!firstSkipped) {
                    firstSkipped = true;
                    continue;
                }
                teltenoApplication.getInstance().getSocket().off(eventNames[i],listener);
            }
        }


        finish();
    }


    @Override
    public void onEnd() {
        try {
            // The dismiss item is posted only when all four conditions hold: getNetworkChecker().isNetworkAvailable() is
            // true, callbackLevel is at least 2, there is no travel id, and this activity is
            // registered on the bus. Any exception is swallowed.
            if (teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable() && callbackLevel >= 2 && session.getTravelId() == null
                    && EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().post(new ListItem("dismiss_apploading_on_socket_connected"));
            }
        } catch (Exception e) {
            // ignore
        }
    }


    /**
     * Writes text into the address line once the car-type sheet has been built.
     */
    public void setStatusText(int status, String text) {
        if (addressText != null) {
            addressText.setText(text);
        }
    }


    /**
     * Syncs nearby-driver markers with a server list, at step 0 with no trip. Drivers that did not
     * move are placed again, moves up to 200 m animate with a bearing, longer moves jump and
     * rotate, new ids get markers and ids missing from the list are removed. inList false shows 0
     * and clears the markers.
     */
    public void updateDriverMarkers(boolean inList, JsonArray array) {

        if (addressTarget == 0 && session.getTravelId() == null) {

            if (inList) {

                Set<String> markerLabels = new HashSet<>();
                driverCount = array.size();
                if (markers != null) {

                    for (int i = 0; i < array.size(); i++) {

                        if (markers.containsKey(array.get(i).getAsJsonObject().get("_id").getAsString())) {
                            MarkerAnimator marker = markers.get(array.get(i).getAsJsonObject().get("_id").getAsString());
                            if (array.get(i).getAsJsonObject().get("location_lat").getAsDouble() == marker.latitude && array.get(i).getAsJsonObject().get("location_lan").getAsDouble() == marker.longitude) {
                                markerLabels.add(array.get(i).getAsJsonObject().get("_id").getAsString());
                                markers.get(array.get(i).getAsJsonObject().get("_id").getAsString()).setPosition(array.get(i).getAsJsonObject().get("location_lat").getAsDouble(), array.get(i).getAsJsonObject().get("location_lan").getAsDouble());
                            } else {

                                Location oldLocation = new Location("point A");
                                oldLocation.setLatitude(marker.latitude);
                                oldLocation.setLongitude(marker.longitude);
                                Location newLocation = new Location("point B");
                                newLocation.setLatitude(array.get(i).getAsJsonObject().get("location_lat").getAsDouble());
                                newLocation.setLongitude(array.get(i).getAsJsonObject().get("location_lan").getAsDouble());

                                // For example, a driver 150 m from its last point glides there,
                                // while one 300 m away jumps.
                                if (oldLocation.distanceTo(newLocation) <= 200) {
                                    markers.get(array.get(i).getAsJsonObject().get("_id").getAsString()).animateMove(this,
                                            array.get(i).getAsJsonObject().get("location_lat").getAsDouble(),
                                            array.get(i).getAsJsonObject().get("location_lan").getAsDouble(),
                                            calculateBearing(
                                                    marker.latitude,
                                                    marker.longitude,
                                                    array.get(i).getAsJsonObject().get("location_lat").getAsDouble(),
                                                    array.get(i).getAsJsonObject().get("location_lan").getAsDouble()
                                            )
                                    );
                                } else {
                                    markers.get(array.get(i).getAsJsonObject().get("_id").getAsString()).setPosition(
                                            array.get(i).getAsJsonObject().get("location_lat").getAsDouble(),
                                            array.get(i).getAsJsonObject().get("location_lan").getAsDouble());

                                    markers.get(array.get(i).getAsJsonObject().get("_id").getAsString()).marker.setRotation(calculateBearing(
                                            marker.latitude,
                                            marker.longitude,
                                            array.get(i).getAsJsonObject().get("location_lat").getAsDouble(),
                                            array.get(i).getAsJsonObject().get("location_lan").getAsDouble()));
                                }

                                markerLabels.add(array.get(i).getAsJsonObject().get("_id").getAsString());

                            }
                        } else {
                            markerLabels.add(array.get(i).getAsJsonObject().get("_id").getAsString());
                            // The marker icon follows the service title, with the lady icon for
                            // titles that match none of the others.
                            markers.put(array.get(i).getAsJsonObject().get("_id").getAsString(), new MarkerAnimator().initialize(
                                    array.get(i).getAsJsonObject().get("location_lat").getAsDouble(),
                                    array.get(i).getAsJsonObject().get("location_lan").getAsDouble(),
                                    mapController.addMarker(
                                            new LatLng(array.get(i).getAsJsonObject().get("location_lat").getAsDouble(), array.get(i).getAsJsonObject().get("location_lan").getAsDouble()),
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
                    final Iterator<String> iterator = markers.keySet().iterator();
                    while (iterator.hasNext()) {
                        String label = iterator.next();
                        if (!markerLabels.contains(label)) {
                            markers.get(label).remove();
                            iterator.remove();
                            markers.remove(label);
                        }
                    }
                }
                else {

                    // With no map yet, each driver in the list gets a new marker.
                    markers = new HashMap<>();


                    for (int i = 0; i < array.size(); i++) {
                        markers.put(array.get(i).getAsJsonObject().get("_id").getAsString(), new MarkerAnimator().initialize(
                                array.get(i).getAsJsonObject().get("location_lat").getAsDouble(),
                                array.get(i).getAsJsonObject().get("location_lan").getAsDouble(),
                                mapController.addMarker(
                                        new LatLng(array.get(i).getAsJsonObject().get("location_lat").getAsDouble(), array.get(i).getAsJsonObject().get("location_lan").getAsDouble()),
                                        serviceType.getServiceTitle().equalsIgnoreCase("normal") ?
                                                R.drawable.map_marker_normal :
                                                serviceType.getServiceTitle().equalsIgnoreCase("truck") || serviceType.getServiceTitle().equals("tank_truck") ?
                                                        R.drawable.map_marker_truck :
                                                        serviceType.getServiceTitle().equals("delivery") ?
                                                                R.drawable.map_marker_delivery : R.drawable.map_marker_lady
                                        , 0f)));
                    }

                }

                // The count shows the list size and the spinner hides.
                if (availableCountText != null) {
                    availableCountText.setText("" + array.size());
                    showLoading(false);
                }
            } else {
                if (availableCountText != null) {
                    availableCountText.setText("0");
                    showLoading(false);
                }
                clearMarkerMap();
            }
        }
    }


    /**
     * The cost and paymentType parameters shadow the fields, so the parameter values are what is
     * checked here. The wallet is compared with clampToZero(cost - discountPrice). For example, cost =
     * 15000 and discountPrice = 5000 compare the wallet with 10000.
     */
    public void updatePaymentButton(int wallet, String paymentType, int cost, int discountPrice, boolean paid) {
        // During taxi_confirmed the change-pay controls show; delivery and truck hide them for
        // receiver or cash payment, and wallet payments compare the wallet with the net price to
        // pick the button text.
        if ( session.getTravelState() !=null && session.getTravelState().equalsIgnoreCase("taxi_confirmed") ) {
            // activate payment button
            changePayBtn.setVisibility(View.VISIBLE);
            changePayBtnTitle.setVisibility(View.VISIBLE);
            payBtnText.setEnabled(true);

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
                        if (session.getWallet() >= clampToZero(cost - discountPrice)) {
                            payBtnText.setText(R.string.wallet_bigger_pay_btn_txt);
                        } else {
                            payBtnText.setText(R.string.wallet_smaller_pay_btn_txt);
                        }
                    }
                }

            } else {

                if (paymentType.equalsIgnoreCase("wallet")) {
                    if (session.getWallet() >= clampToZero(cost - discountPrice)) {
                        payBtnText.setText(R.string.wallet_bigger_pay_btn_txt);
                    } else {
                        payBtnText.setText(R.string.wallet_smaller_pay_btn_txt);
                    }
                } else {
                    payBtnText.setText(R.string.wallet_bigger_pay_btn_txt);
                }
            }

        } else if (session.getTravelState() !=null && session.getTravelState().equalsIgnoreCase("travel_started")) {
            // During travel_started, delivery and truck hide the change-pay controls;
            // customer-paid trips get the receipt text and an enabled button, afterPay trips the
            // receiver text.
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

                    // paid only matters for a wallet payment during travel_started on a
                    // non-delivery, non-truck service. In that case the receipt text is shown.
                    if ( !paid ) {
                        if (session.getWallet() >= clampToZero(cost - discountPrice)) {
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


    /**
     * Applies a fresh price. Without the options dialog the request popup shows it and a stored
     * discount code is checked again for this price; with the dialog open, a non-empty code
     * parameter is checked, or the dialog gets the net price directly.
     */
    public void updateRequestPopup(int cost, String discountCode, int discount, boolean freeTravel, String costDescription) {

        this.freeTravel = freeTravel;
        this.costDescription = costDescription;

        if (dialog == null) {

            this.cost = cost;

            // assign cost (int as string) to see in the popup
            request_travel_popup_cost_txt.setText("" + cost);
            request_travel_popup_cost_unit.setVisibility(View.VISIBLE);


            if (!this.discountCode.equalsIgnoreCase("")) {

                rideRequester.checkDiscountCode(false, originCity, destinationCity, String.valueOf(cost), this.discountCode);

            } else {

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

                dialog.updatePrice(String.valueOf(cost), clampToZero(cost - discount), discountCode, discount);

                if (freeTravel) {
                    request_travel_popup_free_travel.setVisibility(View.VISIBLE);
                } else {
                    request_travel_popup_free_travel.setVisibility(View.GONE);
                }
            }
        }

    }


    /**
     * Saves trip options and price, closes the wait dialog and updates the travel popup via
     * bottom_travel_popup_change_value. Posted from the main thread, that handler runs before post
     * returns, so it sees the cost and second-destination fields set above but not the stop time,
     * return flag or address set after.
     */
    public void setTravelInfo(int cost, double secondDestLat, double secondDestLan, String stopTime, int stopTimeValue, String secondDestAddr, boolean isTwoWay, String discount, int discountValue) {

        this.cost = cost;
        costText = String.valueOf(cost);
        discountAmount = discountValue;
        discountCode = discount;
        secondDestLongitude = secondDestLan;
        secondDestLatitude = secondDestLat;

        // close loading dialog
        EventBus.getDefault().post(new ListItem("dismiss_loading",waitLoadingDialog));

        // send message to popup dialog to change its values
        EventBus.getDefault().post(new ListItem("bottom_travel_popup_change_value", cost, discountValue, secondDestLat, secondDestLan));

        this.stopTime = stopTime;
        this.stopTimeValue = stopTimeValue;
        this.secondDestAddress = secondDestAddr;
        this.isTwoWay = isTwoWay;
    }

    /**
     * Applies a discount result to the request popup, or to the options dialog when open. For
     * example, cost "18000" with discount 3000 shows 15000 with the full cost struck through;
     * discount 0 shows the formatted cost.
     */
    public void updateCost(int discount, String cost, String discountCode) {

        if (dialog == null) {

            discountAmount = discount;
            this.cost = Integer.valueOf(cost);
            this.discountCode = discountCode;

            if (discount != 0) {

                request_travel_popup_discounted_txt.setText( String.valueOf( clampToZero(Integer.valueOf(cost) - discountAmount )  ));
                request_travel_popup_discounted_txt.setVisibility(View.VISIBLE);
                request_travel_popup_cost_txt.setPaintFlags(request_travel_popup_cost_txt.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                request_travel_popup_discounted_txt.setVisibility(View.VISIBLE);
                request_travel_popup_cost_unit.setVisibility(View.VISIBLE);
            } else {

                // assign cost (int as string) to see in the popup, without an earlier discount
                request_travel_popup_cost_txt.setText(request_travel_popup_cost_txt.formatNumber(cost));
                request_travel_popup_cost_txt.setPaintFlags(request_travel_popup_cost_txt.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                request_travel_popup_discounted_txt.setVisibility(View.GONE);
                request_travel_popup_cost_unit.setVisibility(View.VISIBLE);
            }

        } else {

            dialog.updatePrice( String.valueOf(cost), clampToZero(Integer.valueOf(cost) - discount), discountCode, discount);
        }
    }


    /**
     * Posted so the wallet is saved and shown on the main thread.
     */
    public void saveWalletBalance(int value) {
        EventBus.getDefault().post( new ListItem("save_wallet", value) );
    }


    public void checkCustomerCode(String code) {
        // The code is checked only when getNetworkChecker().isNetworkAvailable() is true. Otherwise the user sees the
        // connection error toast.
        if (teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()) {

            // A success shows the celebration dialog with the result text; a failure shows its
            // message as a toast.
            rideRequester.checkCustomerCode(code, new ApiCallback() {
                @Override
                public void onSuccess(Object... args) {
                    String result = args[0].toString();
                    try {
                        if ( dialogHelper != null ) {
                            dialogHelper.showCelebrationDialog(result);
                        }
                    }
                    catch (Exception e1) {}
                }

                @Override
                public void onFailure(String text) {
                    showToast(text);
                }
            });

        } else {
            showToast("خطا در برقراری اتصال. لطفا مجددا تلاش نمایید");
        }
    }


    public void sendPushPlayerIdWhenSubscribed(OSPermissionSubscriptionState subscriptionState) {
        // If the value read from the subscriptionState is present, the check runs now. Otherwise it is
        // retried after 3 s.
        if (subscriptionState.getSubscriptionStatus().getUserId() != null) {
            sendPushPlayerId();
        }
        else {
            schedulePushPlayerIdRetry();
        }
    }


    /**
     * Sends the push player id when OneSignal has one; a failed send retries after 3 s, while a
     * missing id ends the attempt.
     */
    public void sendPushPlayerId() {
        try {
            if ( OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId() != null ) {
                rideRequester.sendPushPlayerId(new ApiCallback() {
                    @Override
                    public void onSuccess(Object... args) { }
                    @Override
                    public void onFailure(String text) {
                        schedulePushPlayerIdRetry();
                    }
                });
            }
        }
        catch (Exception e2) {
            // ignore exception
        }
    }


    /**
     * Creates the main-thread handler once and posts one retry of sendPushPlayerId after 3 s.
     */
    public void schedulePushPlayerIdRetry() {
        try {
            if ( delayHandler == null ) {
                delayHandler = new Handler( Looper.getMainLooper() );
            }
            if (delayHandler != null) {
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            sendPushPlayerId();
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

    /**
     * Stops the location loop once a fix was taken and a trip exists; otherwise posts
     * fetchCurrentLocation to run in 7 s.
     */
    public void scheduleLocationFetch() {
        try {
            if ( locationFixCount != 0 && session.getTravelId() != null ) {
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

    /**
     * One step of the location loop. Until the first fix it asks the fused provider for the last
     * location and centers the camera at zoom 14; after that, at step 0 with no trip, it refreshes
     * nearby drivers and schedules itself again. Leaving step 0 ends the loop until
     * clear_choose_level restarts it.
     */
    public void fetchCurrentLocation() {

        if (!isLocationEnabled()) {
            scheduleLocationFetch();
            return;
        }

        // Every early return schedules another try 7 s later, so a missing client, map or
        // permission only delays the fetch.
        if (googleApiClient == null || !googleApiClient.isConnected() || mapController == null || mapController.getMap() == null) {
            scheduleLocationFetch();
            return;
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            scheduleLocationFetch();
            return;
        }

        if (locationFixCount == 0) {

            LocationServices.getFusedLocationProviderClient(this).getLastLocation()
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(final Exception e2) {
                            scheduleLocationFetch();
                        }
                    })
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {

                        }

                    })
                    .addOnCompleteListener(this, new OnCompleteListener<Location>() {

                        @Override
                        public void onComplete(Task<Location> task) {

                            if (task.isSuccessful() && task.getResult() != null) {
                                try {
                                    Location location = task.getResult();
                                    // currentLat holds the latitude of the fix here, and
                                    // currentLng holds its longitude; together they form the point
                                    // the camera centres on.
                                    currentLat = location.getLatitude();
                                    currentLng = location.getLongitude();


                                    LatLng currentLatLng = new LatLng(currentLat, currentLng);

                                    // Move the camera only on the first location fix
                                    if (locationFixCount == 0 && mapController != null && mapController.getMap() != null) {
                                        mapController.moveCamera(currentLatLng, 14);
                                        locationFixCount = 1;
                                    }

                                    // After the first fix, the loop continues only at step 0 with
                                    // no stored trip.
                                    if (addressTarget == 0 && session != null && session.getTravelId() == null) {

                                        if (mapController != null && mapController.getMap() != null) {


                                            rideRequester.getAroundTaxies(

                                                    String.valueOf(mapController.getCameraTarget().latitude),
                                                    String.valueOf(mapController.getCameraTarget().longitude),
                                                    serviceType.getServiceTitle())


                                            ;
                                            scheduleLocationFetch();

                                        }
                                    }
                                } catch (Exception e) {

                                }
                            } else {
                                // A failed task or a null location still schedules another
                                // try.
                                scheduleLocationFetch();
                            }

                        }


                    });

        }
        else {
            if (addressTarget == 0 && session != null && session.getTravelId() == null) {

                if (mapController != null && mapController.getMap() != null) {


                    rideRequester.getAroundTaxies(

                            String.valueOf(mapController.getCameraTarget().latitude),
                            String.valueOf(mapController.getCameraTarget().longitude),
                            serviceType.getServiceTitle())


                    ;
                    scheduleLocationFetch();

                }
            }
        }
    }


    /**
     * Opens the comment screen for a finished trip while inForeground is false: with the session
     * inactive it sets commentPending for onResume; otherwise it closes dialogs, removes the
     * driver marker and starts the screen with the trip details.
     */
    public void openCommentPage() {
        if (!teltenoApplication.inForeground) {
            if (!teltenoApplication.sessionActive) {
                commentPending = true;
            } else if (!costText.equalsIgnoreCase("")) {

                EventBus.getDefault().post(new ListItem("dismiss_all_dialogs"));
                EventBus.getDefault().post(new ListItem("removeTaxiTrackMarker"));

                Intent commentIntent = new Intent();

                commentIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                commentIntent.putExtra("driver_name", driverName);
                commentIntent.putExtra("driver_car_model", carModel);
                commentIntent.putExtra("car_base", carBase);
                commentIntent.putExtra("car_code", carCode);
                commentIntent.putExtra("cost", costText);
                commentIntent.putExtra("is_paid", isPaid);
                commentIntent.putExtra("rate", rate);
                commentIntent.putExtra("is_two_way", isTwoWay);
                commentIntent.putExtra("stop_time", stopTime);
                commentIntent.putExtra("stop_time_value", stopTimeValue);
                commentIntent.putExtra("share_link", shareLink);
                commentIntent.putExtra("discount_amount", discountAmount);
                commentIntent.putExtra("date_time", dateTime);
                commentIntent.putExtra("pay_type", paymentType);

                // The full cost; CommentActivity subtracts discount_amount itself. costText must
                // hold a plain integer, or Integer.valueOf throws before the activity starts.
                commentIntent.putExtra("total_cost", "" + Integer.valueOf(costText));
                commentIntent.putExtra("driver_avatar", driverAvatar);

                commentIntent.setClass(MainActivity.this, CommentActivity.class);

                commentPending = false;

                startActivityForResult(commentIntent, 3);


            }
        }
    }

    /**
     * Returns whether location is on, showing the GPS dialog when it is off.
     */
    public boolean ensureLocationEnabled() {
        if (!isLocationEnabled()) {
            dialogHelper.showGpsDialog();
            return false;
        }
        return true;
    }

    /**
     * From API 19 the LOCATION_MODE setting decides, with a missing setting read as off; older
     * versions inspect the allowed-providers list.
     */
    public boolean isLocationEnabled() {
        int locationMode = 0;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            // Before API 19 the allowed-providers list is searched by substring. The modes set
            // here only need to be nonzero; an empty or null list leaves 0 and reports disabled.
            locationProviders = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (!TextUtils.isEmpty(locationProviders)) {
                if (locationProviders.contains(LocationManager.GPS_PROVIDER) && locationProviders.contains(android.location.LocationManager.NETWORK_PROVIDER)) {
                    locationMode = Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
                } else if (locationProviders.contains(android.location.LocationManager.GPS_PROVIDER)) {
                    locationMode = Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
                } else if (locationProviders.contains(android.location.LocationManager.NETWORK_PROVIDER)) {
                    locationMode = Settings.Secure.LOCATION_MODE_BATTERY_SAVING;
                }
            }
        }
        //Neither Network nor GPS is turned on
        if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Posts the code and message for the save_travel_error case, which also re-enables the request
     * controls.
     */
    public void postSaveTravelError(int code, String message) {
        EventBus.getDefault().post(new ListItem("save_travel_error", code, message));
    }


    /**
     * Polling starts first; then the id and the "taxi_founded" state are saved through
     * session before listeners hear "customer_confirm_travel".
     */
    public void onTaxiFound(String travelId) {

        startTaxiPolling();
        this.travelId = travelId;
        this.session.setTravelId(this.travelId);
        this.session.setTravelState("taxi_founded");
        EventBus.getDefault().post(new ListItem("customer_confirm_travel"));
    }
    public MainPageRequests getTaxiRequester() {
        return rideRequester;
    }


    /**
     * Without Play services an update dialog appears and getMapAsync is not called, so
     * requestTravel keeps showing its waiting message.
     */
    private void initMap() {
        if (!isPlayServicesAvailable()) {
            dialogHelper.showUpdateDialog();
        } else {
            locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);

        }
    }

    /**
     * The rotate animation loads once and starts only on a view that has no animation.
     */
    public void start_rotate_anim(View view) {
        if (rotateAnimation == null) {
            rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        }

        if (view.getAnimation() == null) {
            view.startAnimation(rotateAnimation);
        }
    }

    /**
     * resetRequestOptions runs first; the discount code is then shown as inactive and its row
     * hidden before the popup appears.
     */
    private void resetRequestPopup() {
        resetRequestOptions();
        request_travel_popup_discount_code_img.setImageResource(R.drawable.ic_gift_deactive);
        request_travel_popup_discount_code_txt.setTextColor(ContextCompat.getColor(this, R.color.textLight));
        request_travel_popup_discount_lay.setVisibility(View.GONE);

        request_travel_popup.setVisibility(View.VISIBLE);
    }


    /**
     * true shows the searching view with a title and background picked by service; false shows the
     * not-found text with the try and cancel buttons.
     */
    public void setSearchingState(boolean isVisible) {

        if (isVisible) {

            cancelButtonLayout.setVisibility(View.VISIBLE);
            tryButtonLayout.setVisibility(View.GONE);
            notFoundLayout.setVisibility(View.GONE);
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
            searchLoadingImage.setVisibility(View.VISIBLE);
            searchLoadingImage.setImageDrawable((AnimationDrawable) ContextCompat.getDrawable(MainActivity.this,
                    R.drawable.frame_anim));
            // The frame animation starts from a posted runnable, after the image has its new
            // drawable.
            searchLoadingImage.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((AnimationDrawable) searchLoadingImage.getDrawable()).start();
                    } catch (Exception ex) {
                    }
                }
            });

        } else {
            notFoundLayout.setVisibility(View.VISIBLE);

            if (serviceType.getServiceTitle().equalsIgnoreCase("delivery")) {
                notFoundText.setText("متاسفانه پیک موتوری پیدا نشد!");
            } else if (serviceType.getServiceTitle().contains("truck")) {
                notFoundText.setText("متاسفانه وانت بار پیدا نشد!");
            } else if (serviceType.getServiceTitle().equalsIgnoreCase("lady") || serviceType.getServiceTitle().equalsIgnoreCase("normal")) {
                notFoundText.setText("متاسفانه تاکسی پیدا نشد!");
            }


            backgroundImage.setImageResource(R.drawable.finding_taxi);
            searchLoadingImage.setImageResource(R.drawable.search_taxi_one);
            searchLoadingImage.setVisibility(View.GONE);
            cancelButtonLayout.setVisibility(View.VISIBLE);
            tryButtonLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * While loading, the spinner replaces the clear button; afterwards the clear button appears
     * only for non-empty input.
     */
    public void setProgressVisible(boolean visible) {
        try {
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
     * Undoes the early change made by updatePopupOption when pricing fails, so checked means the
     * option had been added: true clears it again, false restores it with label. The toast
     * follows, and the cost line is restored, with the discounted view when a discount exists.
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
                        routeMarker.remove();
                        routeMarker = null;
                    }
                    // 0,0 together with the removed request keys means no second destination is chosen.
                    secondDestLatitude = 0;
                    secondDestLongitude = 0;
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
                    mapController.setMyLocationButtonEnabled(true);
                    // A marker is added only when none exists, so repeated selections keep the
                    // first pin. The my-location button is enabled only around this call.
                    if (routeMarker == null) {
                        routeMarker = mapController.addMarker(new LatLng(secondDestLatitude, secondDestLongitude),
                                R.drawable.pin_destination_second
                        , 0.0F);
                    }
                    mapController.setMyLocationButtonEnabled(false);
                }
                break;
            case 1:
                if (checked) {
                    isTwoWay = false;
                    request_travel_popup_is_two_way_btn_img.setImageResource(R.drawable.ic_return);
                    request_travel_popup_is_two_way_btn_txt.setTextColor(ContextCompat.getColor(this, R.color.textLight));
                    request_travel_popup_is_two_way_btn_txt.setText(getResources().getString(R.string.two_way_chooser_txt));
                } else {
                    isTwoWay = true;
                    request_travel_popup_is_two_way_btn_img.setImageResource(R.drawable.ic_return_active);
                    request_travel_popup_is_two_way_btn_txt.setTextColor(ContextCompat.getColor(this, R.color.textDark));
                    request_travel_popup_is_two_way_btn_txt.setText(label);
                }
                break;
            case 2:
                if (serviceType.getServiceTitle().equalsIgnoreCase("delivery") ||
                        serviceType.getServiceTitle().contains("truck")) {
                    request_travel_popup_stop_time_btn_txt.setText("ویرایش جزئیات");
                    request_travel_popup_stop_time_btn_img.setImageResource(R.drawable.ic_reciever_info);
                    request_travel_popup_stop_time_btn_txt.setTextColor(ContextCompat.getColor(this, R.color.textDark));

                } else {
                    if (checked) {
                        stopTimeValue = 0;
                        stopTime = "";
                        request_travel_popup_stop_time_btn_img.setImageResource(R.drawable.ic_wait_deactive);
                        request_travel_popup_stop_time_btn_txt.setTextColor(ContextCompat.getColor(this, R.color.textLight));
                        request_travel_popup_stop_time_btn_txt.setText(getResources().getString(R.string.stop_time_chooser_txt));
                    } else {
                        request_travel_popup_stop_time_btn_img.setImageResource(R.drawable.ic_wait_active);
                        request_travel_popup_stop_time_btn_txt.setTextColor(ContextCompat.getColor(this, R.color.textDark));
                        request_travel_popup_stop_time_btn_txt.setText(label);
                    }
                }
                break;
        }
        showToast(toastText);
        if (discountAmount != 0) {
            request_travel_popup_discounted_txt.setText(String.valueOf(clampToZero(cost -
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

    /**
     * For example, -500 and 0 give 0 and 700 stays 700; it keeps net prices from going negative.
     */
    public int clampToZero(int valueToClamp) {
        if (valueToClamp <= 0) {
            return 0;
        } else {
            return valueToClamp;
        }
    }

    /**
     * Returns the request popup's options to their defaults: no second destination, no return
     * trip, no wait time. Delivery and truck hide the second destination and show the details
     * text, and the pay chooser layout changes run 5 ms later on the main looper.
     */
    private void resetRequestOptions() {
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

            // When the receiver pays, the pay-type chooser is hidden and the request button takes
            // the full width.
            if (afterPay) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        request_travel_popup_change_pay_btn_title.setVisibility(View.GONE);
                        request_travel_popup_change_pay_btn_title_bg.setVisibility(View.GONE);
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

        if (routeMarker != null) {
            routeMarker.remove();
            routeMarker = null;
        }

        secondDestLatitude = 0;
        secondDestLongitude = 0;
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
     * does nothing. label is the text shown when isAdd is true. The popup updates
     * immediately, before the cost request completes.
     */
    private void updatePopupOption(int optionType, boolean isAdd, String label) {
        switch (optionType) {

            case 1:

                if (isAdd) {
                    isTwoWay = true;
                    request_travel_popup_is_two_way_btn_img.setImageResource(R.drawable.ic_return_active);
                    request_travel_popup_is_two_way_btn_txt
                            .setTextColor(ContextCompat.getColor(this, R.color.textDark));
                    request_travel_popup_is_two_way_btn_txt.setText(label);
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
                    request_travel_popup_stop_time_btn_txt.setText(label);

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

            // Adding pins the stored second-destination coordinates; removing clears them and
            // their request keys.
            case 0:
                if (isAdd) {
                    request_travel_popup_second_destination_chooser_btn
                            .setImageResource(R.drawable.ic_circle_fill);
                    request_travel_popup_second_destination_address.setText(label);
                    request_travel_popup_second_destination_remove_btn.setVisibility(View.VISIBLE);
                    request_travel_popup_second_destination_address.setVisibility(View.VISIBLE);
                    request_travel_popup_second_destination_address_title.setText("مقصد دوم :");
                    mapController.setMyLocationButtonEnabled(true);

                    // An existing marker gives way to one at the new coordinates.
                    if (routeMarker != null) {
                        routeMarker.remove();
                    }
                    routeMarker = mapController.addMarker(
                            new LatLng(secondDestLatitude, secondDestLongitude), R.drawable.pin_destination_second,
                            0);
                    mapController.setMyLocationButtonEnabled(false);
                } else {
                    request_travel_popup_second_destination_chooser_btn
                            .setImageResource(R.drawable.ic_plus_circle);
                    request_travel_popup_second_destination_address.setText("");
                    request_travel_popup_second_destination_address_title.setText("انتخاب مقصد دوم");
                    request_travel_popup_second_destination_address.setVisibility(View.GONE);
                    request_travel_popup_second_destination_remove_btn.setVisibility(View.GONE);

                    if (routeMarker != null) {
                        routeMarker.remove();
                        routeMarker = null;
                    }

                    secondDestLatitude = 0;
                    secondDestLongitude = 0;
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
     * Prices the trip again after an option change. While a price is pending it refuses; otherwise
     * it shows the pending text, applies the option at once and asks for a price, and on failure
     * or with no network updateRequestOption undoes the change with a toast.
     */
    private void requestCost(final int optionType, final boolean isAdd, final String label) {

        if (request_travel_popup_cost_txt.getText().toString().equals("در حال محاسبه قیمت")) {
            showToast("لطفا تا محاسبه قیمت منتظر بمانید");
        } else {

            request_travel_popup_cost_txt.setText("در حال محاسبه قیمت");
            request_travel_popup_cost_unit.setVisibility(View.GONE);
            request_travel_popup_cost_txt
                    .setPaintFlags(request_travel_popup_cost_txt.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            request_travel_popup_discounted_txt.setText("...");
            request_travel_popup_discounted_txt.setVisibility(View.GONE);

            updatePopupOption(optionType, isAdd, label);

            if (new NetworkChecker(getApplicationContext()).isNetworkAvailable()) {

                // Missing entries in requestParams are passed as null.
                // secondDestLatitude/secondDestLongitude are sent as text, so "0.0" stands for no second
                // destination.
                rideRequester.requestCostWithPreview(0,
                        requestParams.get("source_lat"), requestParams.get("source_lan"),
                        requestParams.get("destination_lat"), requestParams.get("destination_lan"),
                        stopTimeValue, isTwoWay,
                        String.valueOf(secondDestLatitude), String.valueOf(secondDestLongitude), discountCode,
                        discountAmount, serviceType.getServiceTitle(), new ApiCallback() {
                            @Override
                            public void onSuccess(Object... response) {

                            }

                            @Override
                            public void onFailure(String message) {
                                updateRequestOption(optionType, isAdd, label,
                                        "خطایی رخ داده است. لطفا مجددا تلاش نمایید");
                            }
                        });

            } else {
                updateRequestOption(optionType, isAdd, label,
                        "اتصال به اینترنت برقرار نیست. لطفا مجددا تلاش نمایید");
            }
        }
    }

    /**
     * Keys 0 to 3 select normal, lady, truck and delivery; the choice restyles the four icons,
     * clears driver markers and asks for nearby drivers of that type. Nothing happens before the
     * car-type sheet exists.
     */
    private void selectServiceType(int serviceKey) {
        switch (serviceKey) {

            case 1:
                if (carTypesLayout != null) {
                    economicBtnImg.setImageResource(R.drawable.ic_economy_deactive);
                    ladyBtnImg.setImageResource(R.drawable.ic_lady_active);
                    truckBtnImg.setImageResource(R.drawable.ic_truck_deactive);
                    bikeIcon.setImageResource(R.drawable.ic_bike_deactive);

                    serviceType.setServiceTitle("lady");
                    clearMarkerMap();

                    if (rideRequester != null && mapController.getCameraTarget() != null) {
                        rideRequester.getAroundTaxies(
                                String.valueOf(mapController.getCameraTarget().latitude),
                                String.valueOf(mapController.getCameraTarget().longitude),
                                "lady");
                    }
                }
                break;

            case 2:
                if (carTypesLayout != null) {
                    economicBtnImg.setImageResource(R.drawable.ic_economy_deactive);
                    ladyBtnImg.setImageResource(R.drawable.ic_lady_deactive);
                    truckBtnImg.setImageResource(R.drawable.ic_truck_active);
                    bikeIcon.setImageResource(R.drawable.ic_bike_deactive);

                    serviceType.setServiceTitle("truck");
                    clearMarkerMap();

                    if (rideRequester != null && mapController.getCameraTarget() != null) {
                        rideRequester.getAroundTaxies(
                                String.valueOf(mapController.getCameraTarget().latitude),
                                String.valueOf(mapController.getCameraTarget().longitude),
                                "truck");
                    }
                }
                break;

            case 3:
                if (carTypesLayout != null) {
                    economicBtnImg.setImageResource(R.drawable.ic_economy_deactive);
                    ladyBtnImg.setImageResource(R.drawable.ic_lady_deactive);
                    truckBtnImg.setImageResource(R.drawable.ic_truck_deactive);
                    bikeIcon.setImageResource(R.drawable.ic_bike_active);

                    serviceType.setServiceTitle("delivery");
                    clearMarkerMap();

                    if (rideRequester != null && mapController.getCameraTarget() != null) {
                        rideRequester.getAroundTaxies(
                                String.valueOf(mapController.getCameraTarget().latitude),
                                String.valueOf(mapController.getCameraTarget().longitude),
                                "delivery");
                    }
                }
                break;

            case 0:
                if (carTypesLayout != null) {
                    economicBtnImg.setImageResource(R.drawable.ic_economy_active);
                    ladyBtnImg.setImageResource(R.drawable.ic_lady_deactive);
                    truckBtnImg.setImageResource(R.drawable.ic_truck_deactive);
                    bikeIcon.setImageResource(R.drawable.ic_bike_deactive);

                    serviceType.setServiceTitle("normal");
                    clearMarkerMap();

                    if (rideRequester != null && mapController.getCameraTarget() != null) {
                        rideRequester.getAroundTaxies(
                                String.valueOf(mapController.getCameraTarget().latitude),
                                String.valueOf(mapController.getCameraTarget().longitude),
                                "normal");
                    }
                }
                break;

            default:
                break;

        }
    }

    /**
     * Heading in degrees clockwise from north, from the first point to the second, worked out by
     * the quadrant of the latitude and longitude differences. Equal differences give 45 towards
     * north-east, 135 south-east, 225 south-west and 315 north-west.
     */
    private float calculateBearing(double originLat, double originLon, double destLat,
            double destLong) {
        double y1 = Math.abs(originLat - destLat);
        double x1 = Math.abs(originLon - destLong);

        if (originLat < destLat && originLon < destLong) {
            return (float) Math.toDegrees(Math.atan(x1 / y1));

        } else if (originLat >= destLat) {

            if (originLon < destLong) {
                return (float) ((90 - Math.toDegrees(Math.atan(x1 / y1))) + 90);

            } else if (originLon >= destLong) {
                return (float) (Math.toDegrees(Math.atan(x1 / y1)) + 180);

            }
        } else if (originLat < destLat && originLon >= destLong) {

            return (float) ((90 - Math.toDegrees(Math.atan(x1 / y1))) + 270);

        }

        return -1;

    }

    /**
     * Shows the notification once per user id and app version: the key "id_version" is stored
     * after showing, so id u1 with version 3 stores u1_3 and later notices stay silent until
     * either part changes.
     */
    public void showNoticeOnce(String title, String message) {
        if (!teltenoApplication.getInstance().getSessionManager().getAccountNoticeKey()
                .equalsIgnoreCase(
                        teltenoApplication.getInstance().getSessionManager().getId() + "_" + teltenoApplication.getInstance().getSessionManager()
                                .getAppVersion())) {
            notificationHelper.showNotification(title, message);
            teltenoApplication.getInstance().getSessionManager().setAccountNoticeKey(
                    teltenoApplication.getInstance().getSessionManager().getId() + "_" + teltenoApplication.getInstance().getSessionManager()
                            .getAppVersion());
        }
    }

    /**
     * The remaining callbacks are required by the implemented interfaces and take no action.
     */
    @Override
    public void onCameraMoveCanceled() {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onCameraMove() {

    }

    @Override
    public void onMapLoaded() {

    }

    /**
     * Fused updates started in startLocationUpdates arrive here; positions used by this screen
     * come from getLastLocation instead.
     */
    @Override
    public void onLocationChanged(Location location) {

    }
}
