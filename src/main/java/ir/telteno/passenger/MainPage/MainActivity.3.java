package ir.telteno.passenger.MainPage;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.android.gms.common.api.GoogleApiClient;
import ir.telteno.passenger.Drawer.DrawerActivity;
import ir.telteno.passenger.LocationPermissionActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.events.EventHub;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.AddressListAdapter;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.Components.RadialProgressView;
import ir.telteno.passenger.utils.CustomAutoCompleteTextView;
import ir.telteno.passenger.utils.callback.ResponseCallback;
import java.util.ArrayList;
import java.util.LinkedList;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends LocationPermissionActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.b,
        GoogleApiClient.c,
        com.google.android.gms.location.e,
        com.google.android.gms.maps.c.b, com.google.android.gms.maps.c.c, com.google.android.gms.maps.c.d,
        com.google.android.gms.maps.c.e, com.google.android.gms.maps.c.f,
        com.google.android.gms.maps.e, EventHub.RefreshListener, EventHub.MessageListener, EventHub.EndListener {

    public MainPageRequests rideRequester;
    Handler searchHandler;
    @BindView(R.id.main_page_layout)
    RelativeLayout main_page_layout;
    //Search layout
    RelativeLayout searchLayout;
    private AutoCompleteTextView searchInput;
    private ListView searchList;
    public boolean busy = false;
    private ImageView clearButton;
    AddressListAdapter searchAdapter;
    private RadialProgressView progressView;
    public int addressTarget = 0;
    private AppCompatImageView closeIcon;
    private BoldTextView closeText;
    private FrameLayout favoriteAddressButton;
    Handler finishHandler;
    AppPreferences travelManager;
    String discountCode = "";
    StringQueue<String> pendingQueue;
    String statusText;
    int retryCount2 = 0;

    /**
     * This is a FIFO list: add appends at the tail. The only way to remove entries is clear().
     */
    class StringQueue<E> {
        private LinkedList<E> items = new LinkedList<>();

        public void clear() {
            this.items.clear();
        }

        public boolean contains2(E element) {
            return this.items.contains(element);
        }

        public void add(E element) {
            this.items.addLast(element);
        }

        public boolean hasItems() {
            return !this.items.isEmpty();
        }

        public int size() {
            return this.items.size();
        }
    }


    private void initSearchLayout() {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so the root's layout attributes are not applied.
        // That is why layout params are set explicitly before it is added as a full-size overlay.
        searchLayout = (RelativeLayout) inflater.inflate(R.layout.search_layout, null);
        favoriteAddressButton = (FrameLayout) searchLayout.findViewById(R.id.search_lay_choose_favorite_address_btn);
        progressView = (RadialProgressView) searchLayout.findViewById(R.id.search_autocomplete_loading);
        closeIcon = (AppCompatImageView) searchLayout.findViewById(R.id.search_autocomplete_back_btn);
        closeText = (BoldTextView) searchLayout.findViewById(R.id.search_layout_actionbar_txt);
        // The title is fixed when the layout is built. addressTarget must be set before this call:
        // 0 picks the first title, and any other value picks the second.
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
                // Request code 4 identifies this result when DrawerActivity returns. The extras
                // select the favorite list fragment and mark that it was opened from search.
                startActivityForResult(intent, 4);
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Unlike the text watcher, the search key queries with the current text even when
                // it is blank.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    setProgressVisible(true);
                    teltenoApplication.getInstance().logEvent("auto_complete_search");
                    rideRequester.autoCompleteSearch(searchInput.getText().toString());
                    return true;
                }
                return false;
            }
        });
        searchInput.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.travel_list_title_color));
        searchInput.setHintTextColor(ContextCompat.getColor(MainActivity.this, R.color.travel_list_title_color));
        searchInput.setDropDownBackgroundDrawable(null);
        searchInput.setThreshold(1);
        searchAdapter = new AddressListAdapter(this, R.layout.search_row,
                new ArrayList<>());
        searchList.setAdapter(searchAdapter);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                setProgressVisible(true);
                teltenoApplication.getInstance().logEvent("auto_complete_search");
                // Blank or whitespace-only text clears the list and hides the progress shown just
                // above. Any other text starts a query on every change.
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
        searchInput.requestFocus();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        searchLayout.setLayoutParams(lp);
        // Each call inflates and adds another search layout. The view fields always point at the
        // newest one.
        main_page_layout.addView(searchLayout);
    }

    // Refreshes the travel info every 5 seconds until a taxi has been found.
    public void startTravelInfoPolling() {
        try {
            if (finishHandler == null) {
                // The handler is bound to the main looper, so ticks run on the UI thread whichever
                // thread starts polling.
                finishHandler = new Handler(Looper.getMainLooper());
            }
            if (finishHandler != null) {
                // The first tick comes after 5000 ms, not immediately.
                finishHandler.postDelayed(new Runnable() {

                    public void run() {
                        try {
                            // Polling stops when there is no travel id, no state, or the state is
                            // "taxi_founded". Nulling finishHandler lets the next
                            // startTravelInfoPolling call create a fresh handler instead of
                            // reusing the finished one.
                            if (travelManager.getTravelId() == null || travelManager.getTravelState() == null || travelManager.getTravelState().toString().equalsIgnoreCase("taxi_founded")) {
                                finishHandler = null;
                                return;
                            }
                            rideRequester.updateTravelInfo(false);
                            // Rescheduling goes through the field, so setting finishHandler to
                            // null elsewhere ends the loop after the current tick.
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
            // Each call replaces searchHandler and starts its own loop. Every loop reposts through
            // the field, so nulling it stops all of them at their next tick.
            searchHandler = new Handler(Looper.getMainLooper());
            if (searchHandler != null) {
                searchHandler.postDelayed(new Runnable() {

                    public void run() {
                        // This is the opposite condition to the travel-info loop: this one runs
                        // only while the state is "taxi_founded". The two loops therefore hand
                        // over at that state rather than overlap.
                        if (travelManager.getTravelId() == null || travelManager.getTravelState() == null || !travelManager.getTravelState().toString().equalsIgnoreCase("taxi_founded")) {
                            searchHandler = null;
                            return;
                        }
                        rideRequester.getTaxiMarkerManager().fetchTravelState(new ResponseCallback() {
                            @Override
                            public void onResult(Object... results) {
                                // A null response is ignored, and the loop keeps polling.
                                JSONObject response = (JSONObject) results[0];
                                if (response != null) {
                                    try {
                                        // Both "travel_data" and "taxi_data" are required. If
                                        // either is missing, a JSONException is thrown and this
                                        // tick delivers nothing, but polling continues.
                                        JSONObject travelData = response.getJSONObject("travel_data");
                                        JSONObject taxiData = response.getJSONObject("taxi_data");
                                        String travelState = travelData.getString("state");
                                        // A "taxi_not_found" state is reported with the travel's
                                        // "_id" instead of going through onMessage.
                                        if (travelState.equalsIgnoreCase("taxi_not_found")) {
                                            try {
                                                notifyTaxiNotFound(travelData.getString("_id"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // Queued entries are dropped before the fresh server
                                            // state is delivered, so stale ones are not handled
                                            // after it.
                                            if(pendingQueue!=null)
                                                pendingQueue.clear();
                                           onMessage(travelState, travelData, taxiData, true);
                                        }
                                    } catch (JSONException e) {

                                    }

                                }
                            }

                            @Override
                            public void onError() {

                            }
                        });
                        // The next tick is scheduled here, whatever onResult or onError later
                        // does. Ticks stay 4000 ms apart even when a fetch fails.
                        if (searchHandler != null)
                            searchHandler.postDelayed(this, 4000);

                    }
                }, 4000);
            }
        } catch (Exception e) {
        }
    }

}
