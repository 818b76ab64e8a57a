/*
 * Shows the user's invite code and a grid of installed apps that accept shared plain text. On
 * attach it builds its dependency component. When the activity is created it binds views, lists
 * the apps that answer ACTION_SEND for text/plain sorted by label, and asks the presenter for
 * invite info. The presenter calls back into showShareInfo, showConnectionError and showLoading,
 * which switch between the loading indicator, the content layout and the no-connection layout.
 * Invite data is kept in AppPreferences, and tapping an app sends it the stored share message.
 */
package ir.telteno.passenger.payment.SharePromotion;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.wang.avi.AVLoadingIndicatorView;

import ir.telteno.passenger.Drawer.DrawerActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.BaseFragment;
import ir.telteno.passenger.utils.BoldTextView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SharePromotionFragment extends BaseFragment {

    private Unbinder unbinder;

    @BindView(R.id.share_btns_grid)
    GridView shareBtnsGrid;
    @BindView(R.id.share_code)
    BoldTextView share_code;
    @BindView(R.id.primary_share_message)
    BoldTextView primary_share_message;


    @BindView(R.id.content_layout)
    LinearLayout content_layout;
    @BindView(R.id.relative_network)
    LinearLayout no_connection_lay;


    @BindView(R.id.content_loading)
    AVLoadingIndicatorView content_loading;

    ShareAdapter adapter;
    /**
     * Set in onAttach. getDrawerActivity falls back to getActivity while this is null.
     */
    public DrawerActivity activity;
    View rootView;

    AppPreferences session;

    ApiService apiService;

    SharePromotionPresenter presenter;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (DrawerActivity) activity;
        // Injection runs on attach so session, apiService and presenter are set before
        // onActivityCreated reads them. Each attach builds a new component and a new presenter.
        DaggerSharePromotionComponent.builder()
                .setModule(new SharePromotionModule(this))
                .setAppComponent(teltenoApplication.getApp(activity).appComponent)
                .build().inject(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.share_promotion_layout, container, false);

        return rootView;
    }

    /**
     * The bound fields are nulled by onDestroyView, so a presenter callback arriving afterwards
     * throws NullPointerException on the first view call. The catch swallows it and the call then
     * has no effect.
     */
    public void showConnectionError() {
        try {
            content_loading.smoothToHide();
            no_connection_lay.setVisibility(View.VISIBLE);
            content_layout.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * The values are stored before the views are touched and outside the try, so they persist even
     * if the views are gone. shareMessage is never displayed; a share row reads it back from preferences
     * when tapped.
     */
    public void showShareInfo(String primaryMessage, String shareMessage, String code) {
        session.setInviteCode(code);
        session.setPrimaryInviteCodeMessage(primaryMessage);
        session.setShareInviteCodeMessage(shareMessage);
        try {
            content_loading.smoothToHide();

            share_code.setTypeface(Typeface.SANS_SERIF);
            share_code.setText(String.format(Locale.ENGLISH, session.getInviteCode()));
            no_connection_lay.setVisibility(View.GONE);

            content_layout.setVisibility(View.VISIBLE);
            primary_share_message.setText(session.getPrimaryInviteCodeMessage());

        } catch (Exception ignored) {

        }

    }


    @Override
    public void onResume() {
        super.onResume();

        // Hides the drawer activity's favorite search button while this screen is shown.
        getDrawerActivity().findViewById(R.id.favorite_search_btn).setVisibility(View.GONE);

        // Asks the application to cancel pending requests tagged with each of these three names.
        teltenoApplication.getInstance().cancelPendingRequests("get_Around_taxies");
        teltenoApplication.getInstance().cancelPendingRequests("costreq");
        teltenoApplication.getInstance().cancelPendingRequests("centermarkeraddress");

        ((DrawerActivity) getActivity()).setToolbarTitle("سفر رایگان");


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind sets every bound view field to null, and later view-touching calls rely on their
        // try/catch guards. Calling unbind a second time throws IllegalStateException.
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound here rather than in onCreateView, so they are usable only from this
        // point on. rootView must be the layout inflated in onCreateView.
        unbinder = ButterKnife.bind(this, rootView);
        content_loading.smoothToShow();
        // Shows whatever code an earlier showShareInfo stored in preferences, if any, before the
        // network answer arrives.
        share_code.setText(session.getInviteCode());

        // Tapping the no-connection layout retries the whole load.
        no_connection_lay.setOnClickListener((new View.OnClickListener() {
            public void onClick(View v) {
                loadShareInfo();
            }
        }));

        PackageManager pm = getActivity().getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_SEND);
        String sharedBody = "";
        String sharedSub = "مسیرنو";
        mainIntent.putExtra(Intent.EXTRA_SUBJECT, sharedSub);
        sharedBody = "سلام.\n" +
                "با استفاده از كد دعوت کننده " + session.getInviteCode() + "می توانید ۵۰۰۰ تومان اعتبار رایگان هدیه بگیرید.\n" +
                "اپلیکیشن مسیرنو را می توانید از لینک زیر دریافت نمایید: \n" +
                "http://www.masirno.example";
        mainIntent.putExtra(Intent.EXTRA_TEXT, sharedBody);
        mainIntent.setType("text/plain");
        // Lists every activity that answers an ACTION_SEND intent of type text/plain. Flags 0 adds
        // no extra matching options.
        List<ResolveInfo> appList = pm.queryIntentActivities(mainIntent, 0);
        // Sorts the list in place by each app's display label, and the grid shows it in that
        // order.
        Collections.sort(appList, new ResolveInfo.DisplayNameComparator(pm));
        adapter = new ShareAdapter(pm, appList);
        shareBtnsGrid.setAdapter(adapter);

        // The first load starts only after the adapter and the retry listener are in place.
        loadShareInfo();
    }

    /**
     * Shows the loading indicator first. With a network it asks the presenter for invite info;
     * without one it shows the no-connection layout directly, just as showConnectionError does.
     */
    public void loadShareInfo() {
        showLoading(true);
        if (teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable())
            presenter.requestShareInfo();
        else {
            try {
                content_loading.smoothToHide();
                no_connection_lay.setVisibility(View.VISIBLE);
                content_layout.setVisibility(View.GONE);
            } catch (Exception e) {

            }
        }
    }

    /**
     * true hides the no-connection layout and shows the indicator. false only hides the indicator
     * and leaves the layout visibility to the callback that follows.
     */
    public void showLoading(boolean loading) {
        try {
            if (loading) {
                no_connection_lay.setVisibility(View.GONE);
                content_loading.smoothToShow();
            } else content_loading.smoothToHide();
        } catch (Exception e) {
        }
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    /**
     * Prefers the activity cached in onAttach.
     */
    public DrawerActivity getDrawerActivity() {
        return (DrawerActivity) (activity == null ? getActivity() : activity);
    }

    /**
     * Grid adapter over the resolved share targets. Rows are recycled through convertView, and
     * each bind resets the label, icon and click listener for the row's position.
     */
    class ShareAdapter extends ArrayAdapter<ResolveInfo> {
        private PackageManager packageManager = null;

        ShareAdapter(PackageManager pm, List<ResolveInfo> apps) {
            super(getActivity(), R.layout.share_promotion_grid_row, apps);
            packageManager = pm;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            if (row == null) {
                // A new row is inflated only when there is no recycled row to reuse.
                row = newView(parent);
            }

            bindView(position, row);

            return (row);
        }

        private View newView(ViewGroup parent) {
            return (getActivity().getLayoutInflater()
                    .inflate(R.layout.share_promotion_grid_row, parent, false));
        }

        private void bindView(final int position, View row) {
            BoldTextView label = (BoldTextView) row.findViewById(R.id.share_item_txt);
            // Labels longer than 7 characters are cut to their first 7 characters plus two dots.
            // For example, "ABCDEFGHI" is shown as "ABCDEFG..", while a 7-character label is shown
            // whole.
            label.setText(getItem(position).loadLabel(packageManager).length() > 7
                    ? getItem(position).loadLabel(packageManager).toString().substring(0, 7) + ".."
                    : getItem(position).loadLabel(packageManager));
            ImageView icon = (ImageView) row.findViewById(R.id.share_item_img);
            icon.setImageDrawable(getItem(position).loadIcon(packageManager));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Builds an explicit intent for the tapped row's own package and activity, so
                    // it goes straight to that activity without a chooser.
                    ActivityInfo activityInfo = getItem(position).activityInfo;
                    ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);

                    shareIntent.setType("text/plain");
                    shareIntent.setComponent(name);
                    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // NEW_TASK starts the target outside this app's task, and RESET_TASK_IF_NEEDED
                    // lets the target reset an existing task of its own.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    // Sends the share message stored by showShareInfo. Before any successful load,
                    // this is whatever preferences already hold.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, session.getShareInviteCodeMessage());
                    getActivity().startActivity(shareIntent);

                }
            });
        }
    }

}
