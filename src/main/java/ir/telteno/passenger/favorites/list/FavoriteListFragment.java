/*
 * Fragment that lists the user's favorite places inside DrawerActivity. onAttach builds a
 * FavoriteListComponent to fill the session, API service, remover and Picasso fields.
 * onActivityCreated then runs initViews, setupExtras, setupRefresh and setupNetworkView in that
 * order; the later steps use views that initViews looks up. Only when the network checker reports
 * a connection is a FavoriteAdapter created over this fragment, and pull-to-refresh replaces it.
 * The add button opens FavoriteLocationViewerActivity with request code 1, and an OK result with
 * that code adds the returned place to the adapter.
 */
package ir.telteno.passenger.favorites.list;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import ir.telteno.passenger.Drawer.DrawerActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.favorites.FavoriteActivity.FavoriteLocationViewerActivity;
import ir.telteno.passenger.utils.BaseFragment;

public class FavoriteListFragment extends BaseFragment {

    /**
     * Set in onAttach; getDrawerActivity falls back to getActivity while it is still null.
     */
    public DrawerActivity drawerActivity;


    /**
     * Every offset is zero (dpToPx(0) is 0), so items sit with no gap between them.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = dpToPx(0);
            outRect.right = dpToPx(0);
            outRect.bottom = 0;
            outRect.left = dpToPx(0);
        }
    }

    @Override
    public void onAttach(Activity ctx) {
        super.onAttach(ctx);
        this.drawerActivity = (DrawerActivity) ctx;


        FavoriteListComponent.builder().
                setModule(new FavoriteModule(this)).
                setAppComponent(teltenoApplication.getApp(ctx).appComponent).
                build().onFragmentAttached(this);
    }


    /**
     * Set in onCreateView; every findViewById below depends on it, so setup must wait until after
     * onCreateView.
     */
    private View rootView;

    /**
     * Filled by FavoriteListComponent during onAttach, together with session, remover and picasso
     * below.
     */
    ir.telteno.passenger.api.ApiService apiService;
    ir.telteno.passenger.storage.AppPreferences session;
    FavoriteRemover remover;
    Picasso picasso;

    private RecyclerView recyclerView;
    /**
     * Static, so one value is shared by all instances of this fragment; this class only ever
     * assigns it 1.
     */
    private static int currentPage = 1;
    private FavoriteAdapter adapter;

    private LinearLayout networkLayout;
    private LinearLayout emptyLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AVLoadingIndicatorView loadingIndicator;
    private LinearLayoutManager layoutManager;

    private FloatingActionButton addButton;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.favorite_list_layout, container, false);

        return rootView;
    }


    private void initViews() {

        // Reset on each view setup because the static value survives across instances.
        currentPage = 1;

        loadingIndicator = (AVLoadingIndicatorView) rootView.findViewById(R.id.favorite_list_rotateloading);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.favorite_list_recycler);
        emptyLayout = (LinearLayout)rootView.findViewById(R.id.favorite_list_empty_lay);

        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration());


        // Giving the container a listener makes it clickable, so a tap on it is handled here and
        // does nothing.
        rootView.findViewById(R.id.favorite_layout_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // add button
        addButton = (FloatingActionButton) rootView.findViewById(R.id.favorite_list_add_btn);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                // SINGLE_TOP with REORDER_TO_FRONT brings an existing
                // FavoriteLocationViewerActivity forward instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.setClass(FavoriteListFragment.this.getContext(), FavoriteLocationViewerActivity.class);
                // Started from the activity with request code 1, the code onActivityResult checks.
                drawerActivity.startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * While offline, a tap on the network layout retries only if the network checker now reports
     * connected; otherwise the tap does nothing.
     */
    private void setupNetworkView() {
        networkLayout = (LinearLayout) rootView.findViewById(R.id.relative_network);

        // Online: hide the offline view, show the spinner and create the adapter; offline: show
        // the offline view and no adapter exists yet.
        if (teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()) {
            networkLayout.setVisibility(View.GONE);
            loadingIndicator.smoothToShow();

            setupRecyclerView();
        } else {
            networkLayout.setVisibility(View.VISIBLE);
            loadingIndicator.smoothToHide();
        }

        networkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()) {
                    networkLayout.setVisibility(View.GONE);
                    loadingIndicator.smoothToShow();

                    setupRecyclerView();
                }
            }
        });
    }


    /**
     * Each call makes a new layout manager and a new FavoriteAdapter, so any earlier adapter and
     * its items are replaced.
     */
    private void setupRecyclerView() {

        layoutManager = new LinearLayoutManager(getDrawerActivity());
        layoutManager.setOrientation(LinearLayout.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FavoriteAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    private void setupRefresh() {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.tl_swipe_top);
        // Pull-to-refresh starts disabled; the scroll listener below turns it on only while the
        // list is at its very top.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setColorSchemeResources(R.color.holo_red_dark, R.color.app_blue, R.color.holo_yellow_dark, R.color.green);


        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Worked case: at position 0, offset = height*0 - top = -top; top 0 gives 0 and
                // enables refresh, scrolled 30px gives top -30 and offset 30, which disables it.
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    View firstVisibleView = recyclerView.getChildAt(0);
                    if (firstVisibleView != null) {

                        int position = layoutManager.findFirstVisibleItemPosition();
                        int offset = firstVisibleView.getHeight() * position - firstVisibleView.getTop();
                        if (offset <= 0)
                            swipeRefreshLayout.setEnabled(true);
                        else
                            swipeRefreshLayout.setEnabled(false);
                    }
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });

        //        refresh
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Online refresh rebuilds the adapter and the layout manager; the refresh spinner
                // keeps running until onDataLoaded or stopLoading stops it.
                if (teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()) {
                    networkLayout.setVisibility(View.GONE);

                    adapter = new FavoriteAdapter(FavoriteListFragment.this);
                    recyclerView.setAdapter(adapter);

                    layoutManager = new LinearLayoutManager(getDrawerActivity());
                    layoutManager.setOrientation(LinearLayout.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);
                } else {
                    // Offline, the spinner stops at once and the list is left as it was.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    public void onDataLoaded() {
        // Returns early once the fragment is detached, so late callbacks do not touch views.
        if (getDrawerActivity() == null || !isAdded())
            return;
        if (currentPage == 1) {
            networkLayout.setVisibility(View.VISIBLE);
        }
        loadingIndicator.smoothToHide();
        swipeRefreshLayout.setRefreshing(false);
    }

    public void stopLoading() {
        // Same detached guard as onDataLoaded; hides both the loading spinner and the refresh
        // spinner.
        if (getDrawerActivity() == null || !isAdded())
            return;
        loadingIndicator.smoothToHide();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Hides the loading spinner but leaves the swipe-refresh spinner as it is.
     */
    public void showEmptyState(){
        setEmptyLayoutHidden(false);
        loadingIndicator.smoothToHide();
    }

    public void setEmptyLayoutHidden(boolean hidden){
        // true hides the empty view (GONE); false shows it.
        emptyLayout.setVisibility(hidden?View.GONE:View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        getDrawerActivity().findViewById(R.id.favorite_search_btn).setVisibility(View.GONE);

        teltenoApplication.getInstance().cancelPendingRequests("get_Around_taxies");
        teltenoApplication.getInstance().cancelPendingRequests("costreq");
        teltenoApplication.getInstance().cancelPendingRequests("centermarkeraddress");

        getDrawerActivity().setToolbarTitle("\u0622\u062f\u0631\u0633 \u0647\u0627\u06cc \u0645\u0646\u062a\u062e\u0628");
    }

    @Override
    public void onShow() {
        super.onShow();

        // Stops the loading of the drawer activity's favorites list whenever this fragment is shown.
        getDrawerActivity().getFavoriteListFragment().stopLoading();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // from_search is read before initViews so it is set before any setup step runs.
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle != null)
            fromSearch = bundle.getBoolean("from_search");

        initViews();
        setupExtras();
        setupRefresh();
        setupNetworkView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1){
            if(resultCode == Activity.RESULT_OK){
                try {
                    String id = data.getStringExtra("_id");
                    double lat = data.getDoubleExtra("location_lat", 0.0);
                    double lan = data.getDoubleExtra("location_lan", 0.0);
                    String name = data.getStringExtra("place_name");
                    adapter.addPlace(id, lat, lan, name);
                }catch (Exception e){ }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Converts with the screen density and truncates, e.g. 8dp at density 2.0 gives 16px.
     */
    public int dpToPx(int dp) {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }
    public DrawerActivity getDrawerActivity() {
        // Before onAttach sets drawerActivity, the host activity from getActivity is cast instead.
        return (DrawerActivity) (drawerActivity != null ? drawerActivity : getActivity());
    }

    /**
     * Set from the "from_search" argument in onActivityCreated.
     */
    boolean fromSearch = false;
    private void setupExtras(){

    }

}
