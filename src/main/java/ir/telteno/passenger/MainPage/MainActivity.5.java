package ir.telteno.passenger.MainPage;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import ir.telteno.passenger.BaseActivity;
import ir.telteno.passenger.Drawer.DrawerActivity;
import ir.telteno.passenger.Drawer.DrawerMenuAdapter;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.callback.ResponseCallback;
import ir.telteno.passenger.events.EventHub;
import ir.telteno.passenger.map.MapController;
import ir.telteno.passenger.payment.PaymentAmountDialog;
import ir.telteno.passenger.payment.TravelCostDialog;
import ir.telteno.passenger.response.ServiceItem;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.DialogManager2;
import ir.telteno.passenger.utils.RialTextView;
import java.util.HashMap;
import java.util.LinkedList;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
    GoogleApiClient.b_2, GoogleApiClient.c_2, com.google.android.gms.location.e,
    com.google.android.gms.maps.c_2.b_2, com.google.android.gms.maps.c_2.c_3, com.google.android.gms.maps.c_2.d_2,
    com.google.android.gms.maps.c_2.e, com.google.android.gms.maps.c_2.f, com.google.android.gms.maps.e,
    EventHub.RefreshListener, EventHub.MessageListener, EventHub.EndListener {

    @BindView
    DrawerLayout mDrawerLayout;

    @BindView
    RelativeLayout request_travel_popup;

    @BindView
    RialTextView request_travel_popup_cost_txt;

    @BindView
    RialTextView request_travel_popup_discounted_txt;

    @BindView
    BoldTextView request_travel_popup_cost_unit;

    @BindView
    ListView listView;

    @BindView
    AppCompatImageView drawer_icon;

    @BindView
    ImageView source_destination_chooser_marker_img;

    @BindView
    RialTextView am_drawer_credit;

    @BindView
    LinearLayout ab_add_credit_btn;

    @BindView
    FrameLayout app_start_loading_layout;

    @BindView
    BoldTextView app_start_loading_layout_try_txt;

    @BindView
    LinearLayout drawer_header;

    public DialogManager2 dialogHelper;

    public String sourceLat;

    public String destinationTitle;

    public String destLat;

    public String destLng;

    com.google.android.gms.maps.model.d_2 marker;

    MapController mapController;

    PaymentAmountDialog paymentManager;

    TravelCostDialog payCostDialog;

    AppPreferences travelManager;

    Handler uiHandler;

    RelativeLayout carTypesLayout;

    LocationRequest locationRequest;

    double originLatitude = 0d;

    String travelId = "";

    public MainPageRequests rideRequester;

    public int addressTarget = 0;

    HashMap<String, String> requestParams = new HashMap<>();

    String discountCode = "";

    String carModel = "";

    String carBase;

    String costText = "0";

    int discountAmount = 0;

    String searchText;

    public boolean connected = false;

    private PopupDialog dialog2;

    private boolean isTwoWay = false;

    private int stopTimeValue = 0;

    public boolean isFestival = false;

    private boolean afterPay = false;

    public ServiceItem serviceType = new ServiceItem("normal", "");


    private ir.telteno.passenger.utils.Components.LoadingDialog loadingDialog2;

    /**
     * Rebuilds the fare popup and shows it. The popup becomes visible right away, while any cost
     * request is still running.
     */
    private void showTravelRequest(boolean reqForCosts) {
        // Reset first, so nothing from an earlier trip stays in the popup while the new cost
        // loads.
        resetRequestPopup();

        if (reqForCosts) {
            // The coordinates come from requestParams under these exact keys. A key that was never
            // put yields null and is passed on as is.
            rideRequester.requestCostWithPreview(0, requestParams.get("source_lat"), requestParams.get("source_lan"),
                requestParams.get("destination_lat"), requestParams.get("destination_lan"),
                stopTimeValue, isTwoWay, "0", "0", discountCode, discountAmount, serviceType.getServiceTitle(), new ResponseCallback() {
                    @Override
                    public void onError(String message) {
                        // On failure the popup shows the error text in place of a price, with no
                        // unit, no strike-through and no discounted line.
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

        // A value of 2 marks the fare popup stage. Any addressTarget of 0 or more makes the drawer
        // icon act as back.
        addressTarget = 2;
        source_destination_chooser_marker_img.setVisibility(View.GONE);

        // No discount is known yet, so the full price must not look struck through.
        request_travel_popup_cost_txt.setPaintFlags(request_travel_popup_cost_txt.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        request_travel_popup_discounted_txt.setText("");

        showPayTypeButtons(true);
        rideRequester.requestWallet(2);
        request_travel_popup.setVisibility(View.VISIBLE);
        // The my-location button stays off while the popup covers the map.
        mapController.setMyLocationButtonEnabled(false);
    }

    /**
     * Any open dialog2 is dismissed before the route is applied. Its dismiss listener is cleared
     * first, so that listener does not run for this dismissal.
     */
    public void setRoute(String srcAddress, String destAddress, String srcLat, String srcLng, boolean paidTravel, boolean isSend) {

        if (dialog2 != null && dialog2.isShowing()) {
            dialog2.setOnDismissListener(null);
            dialog2.dismiss();
            dialog2 = null;
        }

        sourceLat = srcAddress;
        destinationTitle = destAddress;
        destLat = srcLat;
        destLng = srcLng;
        afterPay = paidTravel;
        showTravelRequest(isSend);
    }

    /**
     * The cancel dialog is only offered when the tracker reports a connection. Otherwise the user
     * just gets a toast.
     */
    private void sendMessageIfOnline(String notExist) {

        if (teltenoApplication.getInstance().getTracker().isOnline())
            dialogHelper.showCancelDialog(notExist);
        else
            showToast("لطفا از اتصال خود به اینترنت مطمئن شوید");


    }

    /**
     * Safe to call again. An existing adapter is reused and only refreshed when the festival flag
     * has changed.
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


            // These positions must match the item order in DrawerMenuAdapter. The festival item
            // takes position 0 and moves every other item down by one.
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

        drawer_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While an address or fare step is active, the icon goes back a step instead of
                // acting on the drawer.
                if (addressTarget >= 0)
                    handleBackPress();
                else {
                    loadUserAvatar();
                    closeDrawer();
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

                // A new dialog is created on every click, with arguments false and 0.
                paymentManager = new PaymentAmountDialog(MainActivity.this, false, 0);
                paymentManager.show();
            }
        });
    }


    /**
     * Every drawer page opens in DrawerActivity. The extras tell it which fragment to show and
     * whether to add it to the back stack.
     */
    public void openFragment(String fragmentName, boolean addToBackStack) {

        if (mDrawerLayout.g(5))
            mDrawerLayout.b(5, false);


        Intent intent = new Intent();

        // Only the favorites page gets from_search, set to false, so it opens as a plain list.
        if (fragmentName.equalsIgnoreCase("favorite_list"))
            intent.putExtra("from_search", false);

        intent.setClass(this, DrawerActivity.class);
        intent.putExtra("replaced_fragment", fragmentName);
        intent.putExtra("addtobackstack", addToBackStack);
        startActivity(intent);
    }



    /**
     * The update check only runs while the activity is not yet connected.
     */
    public void startLoading() {

        prepareMainPage();

        if (!connected)
            rideRequester.checkForUpdate();
        // The wait text is posted first. When offline, the server-connecting text is posted after
        // it on the same handler, so it replaces the wait text.
        setLoadingMessage(true, false);
        app_start_loading_layout.setVisibility(View.VISIBLE);

        if (!teltenoApplication.getInstance().getTracker().isOnline())
            setLoadingMessage(false, true);
    }


    public void setCredit(int creditValue) {

        travelManager.setWallet(creditValue);

        am_drawer_credit.setText(am_drawer_credit.formatNumber(String.valueOf(creditValue)) + " تومان");

    }


    protected void initLocationRequest() {

        locationRequest = com.google.android.gms.location.LocationRequest.a();
        locationRequest.a(7000L);
        locationRequest.c(7000L);
        locationRequest.a(102);
    }


    /**
     * The text always changes through uiHandler.post, so the change is deferred even on the main
     * thread. Off the main thread the call first moves to the UI thread and then posts.
     */
    public void setLoadingMessage(final boolean is_log, final boolean show_reminder) {

        if (is_log) {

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
            // With is_log false, show_reminder decides everything. If it is false, nothing
            // changes.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Current Thread is Main Thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (show_reminder)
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
                                if (show_reminder)
                                    app_start_loading_layout_try_txt.setText("در حال برقراری ارتباط با سرور...");
                            }
                        });
                    }
                });
            }
        }
    }


    /**
     * The wait text is restored so the overlay starts with it the next time it is shown. Errors
     * from the views are ignored.
     */
    private void hideLoading() {

        try {
            app_start_loading_layout_try_txt.setText("لطفا منتظر بمانید ...");
            app_start_loading_layout.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing while the activity is finishing or when no dialog has been assigned.
     */
    public void dismissLoadingDialog() {

        try {
            if (!isFinishing() && loadingDialog2 != null && loadingDialog2.isShowing()) {
                loadingDialog2.dismiss();
            }
        } catch (Exception e) {

        }
    }

    public void showLoadingDialog() {

        try {
            if (!isFinishing() && loadingDialog2 != null)
                loadingDialog2.show();
        } catch (Exception e) {
        }
    }


    /**
     * Items are kept in insertion order and added only at the end. The element type is generic
     * despite the class name. contains2 scans every item, so it costs O(n).
     */
    class StringQueue<E> {

        private LinkedList<E> items = new LinkedList<>();

        public void clear() {

            items.clear();
        }

        public boolean contains2(E e) {

            return items.contains(e);
        }

        public void add(E e) {

            items.addLast(e);
        }

        public boolean isNotEmpty() {

            return !items.isEmpty();
        }

        public int size() {

            return items.size();
        }
    }

}
