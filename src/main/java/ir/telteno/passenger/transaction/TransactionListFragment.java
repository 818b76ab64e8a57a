/*
 * Shows the customer's transaction history as a list that loads more pages when the user pulls at
 * the bottom. onAttach injects the session, API service and presenter through
 * DaggerTransactionComponent. onActivityCreated binds the views and, when the network is up,
 * attaches a TransactionAdapter whose constructor fetches page 1. Each later pull builds a
 * throwaway adapter for the current page that appends into the shared static item list.
 * TransactionRequest then calls back into onPageLoaded, onLoadSuccess, onLoadEmpty or
 * showLoadError, which move the page counter, the loading flag, the spinner and the swipe control.
 */
package ir.telteno.passenger.transaction;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.wang.avi.AVLoadingIndicatorView;

import ir.telteno.passenger.Drawer.DrawerActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.BaseFragment;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.SwipeRefreshLayoutBottom;

public class TransactionListFragment extends BaseFragment {

    // Next page number to request
    private static int page = 1;
    /**
     * Set by injection in onAttach.
     */
    TransactionPresenter presenter;
    @BindView(R.id.transactiont_recycler)
    RecyclerView transactiont_recycler;
    @BindView(R.id.relative_network)
    LinearLayout relative_network;


    @BindView(R.id.home_rotateloading)
    AVLoadingIndicatorView loadingIndicator;

    @BindView(R.id.ft_swipe_bottom_transaction)
    SwipeRefreshLayoutBottom swipeRefreshLayoutBottom;


    /**
     * TransactionRequest reads this directly, together with session, so both must be injected
     * before any adapter is created.
     */
    ApiService apiService;
    AppPreferences session;
    DrawerActivity drawerActivity;
    @BindView(R.id.transactions_empty)
    BoldTextView transactions_empty;
    private View rootView;
    private LinearLayoutManager layoutManager;

    /**
     * True while a pull-triggered page is in flight. onPageLoaded or showLoadError clears it, so a
     * second pull in the meantime starts no duplicate request.
     */
    private Boolean loading = false;

    private TransactionAdapter adapter;
    private Unbinder unbinder;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws a ClassCastException if the host activity is not a DrawerActivity.
        drawerActivity = (DrawerActivity) activity;
        // Injection has to happen here, before onActivityCreated creates the adapter whose request
        // reads session and apiService.
        DaggerTransactionComponent.builder()
                .transactionModule(new TransactionModule(this))
                .appComponent(teltenoApplication.getApp(activity)
                        .appComponent).build()
                .inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.transaction_list_layout, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound here rather than in onCreateView, so every setup call below must come
        // after this line.
        unbinder = ButterKnife.bind(this, rootView);

        setupRecycler();
        initPlaceholder();
        setupSwipeRefresh();
        // Runs last because it may create the adapter and start the page-1 fetch, which needs the
        // recycler and the swipe control already configured.
        setupNetworkView();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Null when onActivityCreated never ran for this view, so nothing was bound.
        if (unbinder != null) {
            unbinder.unbind();
        }

    }

    private void setupRecycler() {
        // Resets the static counter so that a recreated fragment starts again from page 1.
        page = 1;
        transactiont_recycler.setHasFixedSize(true);
        // Setting a listener makes the container clickable, so it takes touches even though the
        // handler does nothing.
        rootView.findViewById(R.id.favorite_layout_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });



    }

    private void setupNetworkView() {
        // When offline, the retry panel is shown and nothing is fetched. Tapping the panel
        // re-checks connectivity and creates the adapter only once the device is online.
        boolean hasInternet = teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable();
        try {
            if (hasInternet) {
                relative_network.setVisibility(View.GONE);
                loadingIndicator.smoothToShow();
                setupAdapter();
            } else {
                relative_network.setVisibility(View.VISIBLE);
                loadingIndicator.smoothToHide();
            }
        } catch (Exception ignore) {

        }
        relative_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean hasInternet = teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable();
                if (hasInternet) {
                    relative_network.setVisibility(View.GONE);
                    loadingIndicator.smoothToShow();
                    setupAdapter();
                }
            }
        });
    }

    private void setupAdapter() {
        layoutManager = new LinearLayoutManager(getDrawerActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        transactiont_recycler.setLayoutManager(layoutManager);

        // Page 1 clears the shared list before fetching, so the list shows nothing until results
        // arrive.
        adapter = new TransactionAdapter(this, "1");
        transactiont_recycler.setAdapter(adapter);
    }

    private void setupSwipeRefresh() {
        // Starts disabled. onLoadSuccess and showLoadError enable it, and onLoadEmpty disables it
        // again.
        swipeRefreshLayoutBottom.setEnabled(false);
        swipeRefreshLayoutBottom.setColorSchemeResources(R.color.holo_red_dark, R.color.app_blue, R.color.holo_yellow_dark, R.color.green);
        swipeRefreshLayoutBottom.setOnRefreshListener(new SwipeRefreshLayoutBottom.OnRefreshListener() {
            @Override
            public void onRefresh() {
                boolean hasInternet = teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable();
                if (hasInternet) {
                    // The new adapter is never attached. Its fetched rows go into the shared
                    // static list, and TransactionRequest refreshes the attached adapter. For
                    // example, after page 1 loads, page is 2, so a pull requests page 2 with 15
                    // items per page.
                    if (!loading) {
                        new TransactionAdapter(TransactionListFragment.this,
                                "" + page);
                        loading = true;
                    }
                } else {
                    // An offline pull only stops the spinner. loading stays false, so the next
                    // pull can try again.
                    swipeRefreshLayoutBottom.setRefreshing(false);
                }
            }
        });
    }

    public void showLoadError() {
        try {
            if (getDrawerActivity()!=null && isAdded()) {
                // Only a failed first page shows the retry panel. A failed later page just
                // re-enables pulling, and because page is unchanged, the next pull asks for the
                // same page again.
                if (page == 1) {
                    relative_network.setVisibility(View.VISIBLE);
                }
                loadingIndicator.smoothToHide();
                swipeRefreshLayoutBottom.setRefreshing(false);
                swipeRefreshLayoutBottom.setEnabled(true);
                loading = false;
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * The adapter calls this once per added item, so it runs several times for each page.
     */
    public void onLoadSuccess() {
        try {
            if (getDrawerActivity()!=null && isAdded()) {
                loadingIndicator.smoothToHide();
                swipeRefreshLayoutBottom.setEnabled(true);
                swipeRefreshLayoutBottom.setRefreshing(false);
            }
        } catch (Exception ignore) {

        }
    }

    public void onLoadEmpty() {

        try {
            if (getDrawerActivity()!=null && isAdded()) {
                loadingIndicator.smoothToHide();
                // Disabled so that no further pages are requested after an empty page.
                swipeRefreshLayoutBottom.setEnabled(false);
                swipeRefreshLayoutBottom.setRefreshing(false);
            }
        } catch(Exception ignore){

        }
    }

    public void onPageLoaded() {
        try {
            if (getDrawerActivity()!=null && isAdded()) {
                // The spacing decoration is added only while the counter is 1. Example: page 1
                // loads, the decoration is added, page becomes 2, and the next pull asks for page
                // 2.
                if (page == 1) {
                    int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.padding_circlepagerindicator);
                    transactiont_recycler.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
                }
                // This also runs for empty pages, so an empty page 1 still moves the counter to 2.
                page++;
                loading = false;
            }
        } catch(Exception ignore){

        }
    }

    @Override
    public void onClose() {
        super.onClose();

    }

    public void showEmptyMessage() {
        transactions_empty.setVisibility(View.VISIBLE);

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Cancels requests that other parts of the app registered under these keys before this
            // screen is shown.
            teltenoApplication.getInstance().cancelPendingRequests("get_Around_taxies");
            teltenoApplication.getInstance().cancelPendingRequests("costreq");
            teltenoApplication.getInstance().cancelPendingRequests("centermarkeraddress");
            getDrawerActivity().setToolbarTitle("گردش حساب");
            getDrawerActivity().findViewById(R.id.favorite_search_btn).setVisibility(View.GONE);
        } catch (Exception e) {

        }

    }

    @Override
    public void onShow() {
        super.onShow();
        try {
            // Works on the DrawerActivity's own adapter, not on this fragment's getAdapter. Any
            // exception, such as one from a null adapter, is swallowed.
            if (getDrawerActivity().getAdapter().getItemCount() != 0) {
                getDrawerActivity().getAdapter().clearItems();
            }
        } catch (Exception e) {

        }
    }

    public DrawerActivity getDrawerActivity() {
        // Falls back to getActivity when onAttach has not stored an activity, and returns null
        // when neither is set.
        return (DrawerActivity) (drawerActivity != null ? drawerActivity : getActivity());
    }

    /**
     * The adapter attached to the list; later pages are fetched by detached adapters and land here.
     */
    public TransactionAdapter getAdapter() {
        return adapter;
    }



    private void initPlaceholder() {

    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {


        public SpaceItemDecoration(int space) {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            outRect.top = 0;
            outRect.right = 0;
            outRect.bottom = 0;
            outRect.left = 0;


        }
    }
}
