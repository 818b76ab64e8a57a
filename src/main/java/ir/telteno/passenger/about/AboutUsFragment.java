/*
 * Shows an about screen inside a drawer activity: a logo, a text block and two links, all loaded
 * from the server through an injected presenter. onAttach injects the presenter, Picasso,
 * preferences and API service. onActivityCreated binds the views and calls loadData, which either
 * asks the presenter to load or shows the no-connection panel. The presenter calls back into
 * showAboutInfo or showNoConnection, which switch between the loading indicator, the content
 * layout and the retry panel. onDestroyView detaches the presenter and drops its request before
 * the views are unbound.
 */
package ir.telteno.passenger.about;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import ir.telteno.passenger.Drawer.DrawerActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.BaseFragment;
import ir.telteno.passenger.utils.BoldTextView;

public class AboutUsFragment extends BaseFragment {
    @BindView(R.id.about_txt)
    BoldTextView about_txt;
    @BindView(R.id.about_logo)
    AppCompatImageView about_logo;
    @BindView(R.id.about_page_url)
    BoldTextView about_page_url;
    @BindView(R.id.company_page_url)
    BoldTextView company_page_url;
    @BindView(R.id.content_layout)
    LinearLayout content_layout;
    @BindView(R.id.relative_network)
    LinearLayout no_connection_lay;
    @BindView(R.id.content_loading)
    AVLoadingIndicatorView content_loading;

    /**
     * Holds the binding created in onActivityCreated; it stays null until then, which is why
     * onDestroyView checks it.
     */
    private Unbinder unbinder;

    /**
     * Set by injection during onAttach and set to null again in onDestroy.
     */
    AboutUsPresenter presenter;
    AppPreferences session;
    Picasso picasso;
    /**
     * Holds the links from the last successful response; onClick opens these.
     */
    String primaryLink;
    String secondaryLink;
    /**
     * Kept from onCreateView because the views are bound to it later, in onActivityCreated, not at
     * inflation.
     */
    View rootView;

    public DrawerActivity drawerActivity;

    ApiService apiService;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a DrawerActivity; any other host throws
        // ClassCastException here.
        this.drawerActivity = (DrawerActivity) activity;
        // Builds this screen's component from the application-wide component and a module holding
        // this fragment, then fills the injected fields; this must run before loadData uses the
        // presenter.
        AboutUsComponentImpl.builder().aboutUsModule(new AboutUsModule(this)).appComponent(teltenoApplication.getApp(activity).appComponent).build().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.about_us_layout, container, false);
        return rootView;
    }

    /**
     * Exceptions are swallowed, for example when a presenter callback arrives after unbind has set
     * the view fields to null.
     */
    public void showNoConnection() {
        try {
            content_loading.smoothToHide();
            no_connection_lay.setVisibility(View.VISIBLE);
            content_layout.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    public void showAboutInfo(String logoUrl, String text, String primaryLink, String secondaryLink) {
        try {
            // Appends the logo path from the response to the server base address after a slash.
            // RGB_565 uses half the memory per pixel of ARGB_8888 but drops alpha, and the grey
            // circle shows until the image loads.
            picasso.load(teltenoApplication.serverUrl + '/' + logoUrl)
                    .fit()
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.grey_circle)
                    .into(about_logo);
            about_txt.setText(text);
            about_page_url.setText(primaryLink);
            company_page_url.setText(secondaryLink);
            this.primaryLink = primaryLink;
            this.secondaryLink = secondaryLink;
            // Hides both the spinner and the retry panel so only the filled content stays visible.
            content_loading.smoothToHide();
            no_connection_lay.setVisibility(View.GONE);
            content_layout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Hides the drawer activity's favorite search button while this screen is shown, and
            // cancels the application's pending requests under three tags.
            getDrawerActivity().findViewById(R.id.favorite_search_btn).setVisibility(View.GONE);
            teltenoApplication.getInstance().cancelPendingRequests("get_Around_taxies");
            teltenoApplication.getInstance().cancelPendingRequests("costreq");
            teltenoApplication.getInstance().cancelPendingRequests("centermarkeraddress");
            // Exceptions are ignored, for example a null result from findViewById when the
            // activity has no view with that id.
            getDrawerActivity().setToolbarTitle("\u062f\u0631\u0628\u0627\u0631\u0647 \u0645\u0627");
        } catch (Exception ignored) {

        }
    }

    /**
     * Clicks reach this method through the debouncing listeners set in the view binding.
     */
    @OnClick({R.id.about_page_url, R.id.company_page_url})
    public void onClick(View v) {
        Intent webIntent;
        switch (v.getId()) {
            case R.id.about_page_url:
                try {
                    // Opens the stored link in any app that handles ACTION_VIEW for it; when no
                    // such app is installed, a message is shown instead of a crash.
                    webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(primaryLink));
                    drawerActivity.startActivity(webIntent);
                } catch (ActivityNotFoundException e) {
                    teltenoApplication.getInstance().showMessage("\u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631 \u0645\u0646\u0627\u0633\u0628\u06cc \u0628\u0631\u0627\u06cc \u0628\u0627\u0632 \u06a9\u0631\u062f\u0646 \u0644\u06cc\u0646\u06a9 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u067e\u06cc\u062f\u0627 \u0646\u0634\u062f.", getDrawerActivity());
                }
                break;
            case R.id.company_page_url:
                try {
                    webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(secondaryLink));
                    drawerActivity.startActivity(webIntent);
                } catch (ActivityNotFoundException e) {

                    teltenoApplication.getInstance().showMessage("\u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631 \u0645\u0646\u0627\u0633\u0628\u06cc \u0628\u0631\u0627\u06cc \u0628\u0627\u0632 \u06a9\u0631\u062f\u0646 \u0644\u06cc\u0646\u06a9 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u067e\u06cc\u062f\u0627 \u0646\u0634\u062f.", getDrawerActivity());
                }
                break;

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding happens here rather than in onCreateView, so no bound field may be used before
        // this call.
        unbinder = ButterKnife.bind(this, rootView);
        content_loading.smoothToShow();

        // Tapping the no-connection panel retries the same load.
        no_connection_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
        loadData();
    }

    public void loadData() {
        // Hides the retry panel and shows the spinner before the network check, so a retry tap
        // gives immediate feedback.
        setLoading(true);

        // Without a network the presenter is not called at all, and the retry panel shows at once.
        if (teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()) {

            presenter.loadAboutUs();
        } else {
            try {
                content_loading.smoothToHide();
                no_connection_lay.setVisibility(View.VISIBLE);
                content_layout.setVisibility(View.GONE);
            } catch (Exception ignored) {

            }
        }
    }


    /**
     * true hides the retry panel and shows the spinner; false only hides the spinner and leaves
     * panel and content visibility to the next show call.
     */
    public void setLoading(boolean loading) {
        try {
            if (loading) {
                no_connection_lay.setVisibility(View.GONE);
                content_loading.smoothToShow();
            } else {
                content_loading.smoothToHide();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onShow() {
        super.onShow();

    }

    /**
     * Falls back to getActivity when the stored reference is null, for example after onDestroy has
     * cleared it.
     */
    public DrawerActivity getDrawerActivity() {
        if (drawerActivity != null) {
            return drawerActivity;
        } else {
            return (DrawerActivity) getActivity();
        }
    }


    @Override
    public void onDestroyView() {
        try {
            // Setting the presenter's view to null makes its callbacks skip every UI update. The
            // request stored under the tag that loadAboutUs uses is also removed.
            if (presenter != null && presenter.subscriptions != null) {
                presenter.view = null;
                presenter.subscriptions.remove("about_us_req");
            }
        } catch (Exception e) {
        }
        super.onDestroyView();
        // unbinder is null if onActivityCreated never ran; unbinding sets every bound view field
        // to null.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the activity and presenter references once the fragment is destroyed.
        drawerActivity = null;
        presenter = null;
    }
}
