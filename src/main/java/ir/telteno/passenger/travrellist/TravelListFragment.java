/*
 * Screen that shows travels in a pull-to-refresh ListView and drives loading through
 * TravelListAdapter. onAttach injects picasso, session and apiService. onActivityCreated then
 * binds the views, registers for dismiss events, checks connectivity and installs the refresh and
 * load-more handlers. Every load builds a new adapter: page 1 replaces the displayed adapter and
 * clears the shared travel list, while later pages build an adapter only to fetch more rows. The
 * adapter reports back through onLoadSucceeded, finishLoadMore, onRequestFailed and
 * setEmptyListVisible, and onDismiss re-arms row taps when the details screen closes.
 */
package ir.telteno.passenger.travrellist;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import ir.telteno.passenger.Drawer.DrawerActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.events.EventHub;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.BaseFragment;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.NetworkChecker;
import ir.telteno.passenger.utils.RefreshLayoutCustom.SmartRefreshLayout;
import ir.telteno.passenger.utils.RefreshLayoutCustom.api.RefreshController;
import ir.telteno.passenger.utils.RefreshLayoutCustom.footer.RefreshFooter;
import ir.telteno.passenger.utils.RefreshLayoutCustom.header.RefreshHeader;
import ir.telteno.passenger.utils.RefreshLayoutCustom.listener.OnLoadMoreListener;
import ir.telteno.passenger.utils.RefreshLayoutCustom.listener.OnRefreshListener;

public class TravelListFragment extends BaseFragment implements EventHub.DismissListener {


    @BindView(R.id.tl_listView)
    ListView listview;
    @BindView(R.id.relative_network)
    LinearLayout relative_network;
    @BindView(R.id.refresh_layout)
    SmartRefreshLayout refresh_layout;
    @BindView(R.id.travels_empty)
    RelativeLayout empty_list_message;
    @BindView(R.id.travels_list_details_success_travel_number_value)
    BoldTextView travels_list_details_success_travel_number_value;
    @BindView(R.id.travels_list_details_count_travel_container_lay)
    RelativeLayout travels_list_details_count_travel_container_lay;
    @BindView(R.id.tl_loding)
    AVLoadingIndicatorView loadingIndicator;

    private View rootView;
    Picasso picasso;


    /**
     * This is the last page requested. onRefresh resets it to 1, and onLoadMore increments it
     * before each request.
     */
    private int page = 1;
    /**
     * This stays true until the first success or failure after a load or refresh, so the loading
     * indicator is hidden only once per cycle.
     */
    private boolean firstLoad = true;

    private DrawerActivity drawerActivity;
    private NetworkChecker networkChecker;
    AppPreferences session;
    private Unbinder unbinder;

    ApiService apiService;

    /**
     * Injection runs here so that picasso, session and apiService are set before
     * onActivityCreated builds any adapter.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is stored so that getDrawerActivity still works when getActivity() returns
        // null. The cast throws ClassCastException if the host is any other activity.
        drawerActivity = (DrawerActivity) activity;
        TravelListComponentImpl.builder()
                .setModule(new TravelListBinder(this))
                .setAppComponent(teltenoApplication.getApp(activity).appComponent)
                .build()
                .inject(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.travel_list_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound first, because checkNetworkAndLoad and setupRefreshLayout use the
        // bound fields right after.
        unbinder = ButterKnife.bind(this, rootView);
        EventHub.getInstance().setDismissListener(this);


        // networkChecker must exist before checkNetworkAndLoad and the refresh handlers call
        // isNetworkAvailable.
        initNetworkChecker();
        checkNetworkAndLoad();
        setupRefreshLayout();
    }

    private void initNetworkChecker() {
        networkChecker = new NetworkChecker(getDrawerActivity());
    }

    private void checkNetworkAndLoad() {
        boolean isNetworkAvailable = networkChecker.isNetworkAvailable();
        // Any exception from these view calls is caught and ignored, so the retry listener below
        // is still attached.
        try {
            if (isNetworkAvailable) {
                relative_network.setVisibility(View.GONE);
                loadingIndicator.smoothToShow();
                loadTravelList();
            } else {
                relative_network.setVisibility(View.VISIBLE);
                loadingIndicator.smoothToHide();
            }
        } catch (Exception e) {

        }

        // Tapping the offline banner retries only once the network is back; otherwise the banner
        // stays and nothing happens.
        relative_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (networkChecker.isNetworkAvailable()) {
                    relative_network.setVisibility(View.GONE);
                    loadingIndicator.smoothToShow();
                    loadTravelList();
                }
            }
        });
    }

    private void loadTravelList() {
        // Page "1" makes the adapter clear the shared list before it fetches, so this replaces
        // what is shown rather than adding to it.
        listview.setAdapter(new TravelListAdapter(getDrawerActivity(), picasso, this, listview, "1"));
    }

    private void setupRefreshLayout() {

        RefreshHeader refreshHeader = new RefreshHeader(getDrawerActivity());
        refreshHeader.setPrimaryColor(getDrawerActivity().getResources().getColor(R.color.secondaryColor));
        refreshHeader.setAccentColor(getDrawerActivity().getResources().getColor(R.color.white));
        refresh_layout.setRefreshHeader(refreshHeader);

        RefreshFooter refreshFooter = new RefreshFooter(getDrawerActivity());
        refreshFooter.setPrimaryColor(getDrawerActivity().getResources().getColor(R.color.secondaryColor));
        refreshFooter.setAccentColor(getDrawerActivity().getResources().getColor(R.color.white));
        refresh_layout.setRefreshFooter(refreshFooter);

        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshController refreshlayout) {
                try {
                    // Re-arming firstLoad and hiding the empty view lets the next success or
                    // failure treat this as a fresh load.
                    firstLoad = true;
                    setEmptyListVisible(false);
                    if (networkChecker.isNetworkAvailable()) {
                        page = 1;
                        relative_network.setVisibility(View.GONE);
                        listview.setAdapter(new TravelListAdapter(getDrawerActivity(), picasso, TravelListFragment.this, listview, "1"));
                    } else {
                        // When offline, both animations are stopped so the header and footer do
                        // not keep spinning; page stays as it was.
                        refreshlayout.finishRefresh();
                        refreshlayout.finishLoadMore();
                    }
                } catch (Exception e) {

                }
            }
        });
        refresh_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshController refreshlayout) {
                try {
                    // The prefix increment updates page before it becomes a string, so with page
                    // at 1 the request is for "2". When offline the increment is skipped, and page
                    // does not advance.
                    if (networkChecker.isNetworkAvailable()) {
                        // the new adapter requests the next page into the shared travel list
                        new TravelListAdapter(getDrawerActivity(), picasso, TravelListFragment.this, listview, ++page + "");
                    } else {
                        refreshlayout.finishRefresh();
                        refreshlayout.finishLoadMore();
                    }
                } catch (Exception e) {

                }
            }
        });
    }


    //======================View==========================

    public void showTravelCount(SpannableString message) {
        try {
            // The null checks cover calls that arrive after onDestroyView has cleared these views.
            if (travels_list_details_count_travel_container_lay != null)
                travels_list_details_count_travel_container_lay.setVisibility(View.VISIBLE);
            if (travels_list_details_success_travel_number_value != null)
                travels_list_details_success_travel_number_value.setText(message);
        } catch (Exception e) {

        }
    }

    public void showNetworkError() {

        try {
            relative_network.setVisibility(View.VISIBLE);
            loadingIndicator.smoothToHide();
        } catch (Exception e) {

        }
    }

    public void onLoadSucceeded() {
        try {
            if (firstLoad) {
                loadingIndicator.smoothToHide();
                firstLoad = false;
            }
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();
            // Clearing the no-more-data flag reopens load-more after an earlier
            // finishLoadMoreWithNoMoreData, so a later page can still be requested.
            refresh_layout.setNoMoreData(false);

        } catch (Exception e) {

        }

    }

    public void finishLoadMore() {
        try {
            // Ends the load-more animation and marks the footer as having no more data, until a
            // later onLoadSucceeded clears the flag.
            refresh_layout.finishLoadMoreWithNoMoreData();
        } catch (Exception e) {

        }
    }

    public void onRequestFailed() {
        try {
            if (firstLoad) {
                loadingIndicator.smoothToHide();
                firstLoad = false;
            }
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadMore();
            // Pull-to-refresh and load-more stay disabled after this, and no method here turns
            // them back on.
            refresh_layout.setEnableRefresh(false);
            refresh_layout.setEnableLoadMore(false);
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // This runs on every return to the screen. It restores the action bar content, cancels
            // pending requests under three tags, sets the title and hides the favorite search
            // button, all in one try, so an exception stops the remaining steps silently.
            getDrawerActivity().findViewById(R.id.actionbar_rel_content).setVisibility(View.VISIBLE);
            teltenoApplication.getInstance().cancelPendingRequests("get_Around_taxies");
            teltenoApplication.getInstance().cancelPendingRequests("costreq");
            teltenoApplication.getInstance().cancelPendingRequests("centermarkeraddress");
            getDrawerActivity().setToolbarTitle("لیست سفرها");
            getDrawerActivity().findViewById(R.id.favorite_search_btn).setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    public void setEmptyListVisible(boolean visible) {
        try {
            empty_list_message.setVisibility(visible ? View.VISIBLE : View.GONE);
        } catch (Exception e) {

        }
    }

    @Override
    public void onShow() {
        super.onShow();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dismiss listener is cleared before the views are unbound, so no onDismiss call
        // reaches the list view after this. unbinder is still null if onActivityCreated never ran.
        EventHub.getInstance().setDismissListener(null);
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    public DrawerActivity getDrawerActivity() {
        // Falls back to getActivity() when onAttach has not stored the activity.
        return drawerActivity != null ? drawerActivity : (DrawerActivity) getActivity();
    }

    /**
     * Sets clickGuard back to 0 on the adapter currently set on the list view, so its rows open
     * the details screen again. The cast assumes that adapter is a TravelListAdapter.
     */
    @Override
    public void onDismiss() {
        ((TravelListAdapter) listview.getAdapter()).clickGuard = 0;
    }
}
