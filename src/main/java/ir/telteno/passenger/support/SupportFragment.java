/*
 * Shows a support screen with two panels that swap visibility: a list of support topics, and a
 * form for writing a message about the chosen topic. The topic list and a support phone number
 * come from one presenter load, started once the network check passes. Tapping a row stores that
 * topic's id in selectedItemId and opens the form; the send button posts the text with that id.
 * onShow either takes the form back to the list or hands back handling to the activity.
 * Dependencies are injected in onAttach and views are bound in onActivityCreated. Async callbacks
 * null-check views, because unbinding nulls them.
 */
package ir.telteno.passenger.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wang.avi.AVLoadingIndicatorView;

import ir.telteno.passenger.Drawer.DrawerActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.api.ApiCallback;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.BaseFragment;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.DialogManager;
import ir.telteno.passenger.utils.NetworkChecker;

import java.util.ArrayList;

public class SupportFragment extends BaseFragment {

    @BindView(R.id.sp_edt_description)
    EditText edt_description;
    @BindView(R.id.support_tell_btn)
    FrameLayout support_tell_btn;
    @BindView(R.id.support_send_btn)
    FrameLayout support_send_btn;
    @BindView(R.id.sp_send_text_layout)
    ScrollView sp_send_text_layout;
    @BindView(R.id.sp_choose_item_layout)
    FrameLayout sp_choose_item_layout;
    @BindView(R.id.sp_txt_title)
    BoldTextView sp_txt_title;
    @BindView(R.id.sp_bottom_btn_txt)
    BoldTextView sp_bottom_btn_txt;
    @BindView(R.id.sp_list_view)
    ListView sp_list_view;
    @BindView(R.id.sp_txt_explaination)
    TextView sp_txt_explaination;

    @BindView(R.id.relative_network)
    LinearLayout relative_network;

    @BindView(R.id.support_list_loading)
    AVLoadingIndicatorView support_list_loading;

    AppPreferences userSession;
    /**
     * Raw list of topic JsonObjects, rebuilt on each successful load and shared with the adapter.
     */
    ArrayList items;
    /**
     * Set from the second value of the list callback and used by the dial button.
     */
    String phoneNumber;
    private Unbinder unbinder;
    View rootView;
    SupportFragment.SupportListAdapter adapter = null;
    /**
     * Empty until a row is tapped; it is sent with the feedback text as the topic id.
     */
    private String selectedItemId = "";
    /**
     * Cached in onAttach and cleared in onDestroy; getDrawerActivity falls back to getActivity
     * when it is null.
     */
    private DrawerActivity activity;

    /**
     * Passed to the presenter with each send, so the presenter can close the dialog as well.
     */
    DialogManager loadingDialog = new DialogManager();
    SupportPresenter presenter;

    /**
     * Injection runs here, before any view exists. The cast requires the host to be a
     * DrawerActivity, or it throws ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (DrawerActivity) activity;
        // The module wraps this fragment and the component uses it to build the presenter; inject
        // fills userSession and presenter.
        SupportFragmentComponent
                .builder()
                .setModule(new SupportFragmentModule(this))
                .setApplicationComponent(
                        teltenoApplication.getApp(activity).appComponent
                )
                .build()
                .inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because onActivityCreated binds views against this root.
        rootView = inflater.inflate(R.layout.support_layout, container, false);
        return rootView;
    }

    /**
     * When connected, the list loads right away. Otherwise a tap on relative_network retries the
     * load once the network checker reports a connection.
     */
    private void setupNetworkRetry() {

        // The first load starts only if the network is up; the click listener below is registered
        // in either case.
        if(teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()) {
            try {
                relative_network.setVisibility(View.GONE);
                if (support_list_loading != null)
                    support_list_loading.smoothToShow();
                loadSupportItems();
            } catch (Exception e) {

            }
        }
        // The listener stays attached after a successful load, so a failed load that shows this
        // panel again can be retried by tapping it.
        relative_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable() ) {
                    relative_network.setVisibility(View.GONE);
                    if(support_list_loading!=null)
                        support_list_loading.smoothToShow();
                    loadSupportItems();
                }

            }
        });

    }

    /**
     * Checks connectivity once more, shows the loading dialog, and sends the trimmed-checked text
     * with selectedItemId.
     */
    private void sendSupportMessage() {

        if(teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()) {

            try {
                loadingDialog.createDialog(getDrawerActivity(), 0, true);
                loadingDialog.show();
            } catch (Exception e) {

            }

            // Only the failure branch hides the dialog in this fragment; the dialog is handed to
            // the presenter too.
            presenter.sendFeedback(loadingDialog, edt_description.getText().toString(), selectedItemId, new ApiCallback() {

                @Override
                public void onSuccess(Object... result) {
                    teltenoApplication.getInstance().showMessage("پیام شما با موفقیت ارسال شد و بزودی مورد بررسی قرار می گیرد", getDrawerActivity());
                    try {
                        // The text is cleared after a successful send so the same message is not
                        // sent twice by another tap.
                        if(edt_description!=null)
                            edt_description.setText("");
                    }catch (Exception e){

                    }
                }

                @Override
                public void onFailure(String error) {

                    try {
                        if (loadingDialog != null)
                            loadingDialog.hide();
                    } catch (Exception e) {

                    }
                    teltenoApplication.getInstance().showMessage(error, getDrawerActivity());
                }
            });

        }else{
            teltenoApplication.getInstance().showMessage(getResources().getString(R.string.err_internet_no_connection),getDrawerActivity());
        }

    }

    /**
     * The callback delivers a JsonArray of topics as result[0] and the phone number as result[1].
     * An array of three objects, for example, becomes three rows.
     */
    private void loadSupportItems() {
            presenter.loadSupportList(new ApiCallback() {
                @Override
                public void onSuccess(Object... result) {
                    try {
                        // A wrong type in either result slot throws ClassCastException, which the
                        // catch below absorbs, leaving the list unchanged.
                        JsonArray jsonArray = (JsonArray) result[0];
                        phoneNumber = (String) result[1];
                        items = new ArrayList<JsonObject>();
                        for (int i = 0; i < jsonArray.size(); i++)
                            items.add(jsonArray.get(i).getAsJsonObject());
                        adapter = new SupportListAdapter(items);

                        // The views may already be unbound (null) if the reply arrives after
                        // onDestroyView.
                        if (sp_list_view != null)
                            sp_list_view.setAdapter(adapter);
                        if (support_tell_btn != null)
                            support_tell_btn.setVisibility(View.VISIBLE);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(String error) {

                    // A failed load hides the spinner and shows the retry panel that
                    // setupNetworkRetry listens on.
                    try {
                        if (support_list_loading != null)
                            support_list_loading.smoothToHide();
                        // the retry panel lets the user load the list again
                        if (relative_network != null)
                            relative_network.setVisibility(View.VISIBLE);
                    } catch (Exception e) {

                    }
                    teltenoApplication.getInstance().showMessage(error, getDrawerActivity());

                }
            });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Binding needs the rootView from onCreateView and must precede the listener setup below,
        // which dereferences the bound fields.
        unbinder = ButterKnife.bind(this, rootView);

        support_tell_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + phoneNumber));
                startActivity(callIntent);
            }
        });

        support_send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked here with a new NetworkChecker and again with the app's one
                // inside sendSupportMessage.
                if(new NetworkChecker(getDrawerActivity()).isNetworkAvailable()) {
                    // The text is trimmed first, so input of only spaces, such as "  ", becomes ""
                    // and gets the empty-text message.
                    if(!edt_description.getText().toString().trim().equals("")) {
                        sendSupportMessage();
                    }else{
                        teltenoApplication.getInstance().showMessage(getResources().getString(R.string.err_text_is_empty),getDrawerActivity());
                    }
                }else{
                    teltenoApplication.getInstance().showMessage(getResources().getString(R.string.err_internet_no_connection),getDrawerActivity());
                }
            }
        });

        // Called after binding because it reads relative_network and support_list_loading.
        setupNetworkRetry();


    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // The toolbar belongs to the activity, so the title and the hidden search button are
            // set again on every resume.
            getDrawerActivity().setToolbarTitle("پشتیبانی");
            getDrawerActivity().findViewById(R.id.favorite_search_btn).setVisibility(View.GONE);
        }catch (Exception e){

        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // When the form is showing, this returns to the topic list, restores the bottom text and
        // shows the dial button again. Otherwise back handling passes to the activity.
        if (sp_send_text_layout.getVisibility() == View.VISIBLE) {
            sp_bottom_btn_txt.setText("تماس با پشتیبانی");
            sp_send_text_layout.setVisibility(View.GONE);
            sp_choose_item_layout.setVisibility(View.VISIBLE);
            support_tell_btn.setVisibility(View.VISIBLE);
        } else {
            try {
                getDrawerActivity().handleBackPressed();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onDestroyView() {


        // Clearing the presenter's fragment reference and removing the "get_support_list"
        // disposable happens before views are unbound.
        try {
            if(presenter!=null && presenter.disposables!=null){
                presenter.fragment = null;
                presenter.disposables.remove("get_support_list");
            }
        }catch (Exception e){

        }

        super.onDestroyView();

        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Drops the activity and presenter references; getDrawerActivity then falls back to
     * getActivity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;
        presenter = null;
    }

    /**
     * Rows are recycled through convertView, so bindView must reset both the text and the click
     * listener each time.
     */
    class SupportListAdapter extends ArrayAdapter<JsonObject> {
        ArrayList items;

        SupportListAdapter(ArrayList<JsonObject> items) {
            super(getDrawerActivity(), R.layout.support_list_row, items);
            this.items = items;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = createView(parent);
            }
            bindView(position, convertView);
            return convertView;
        }

        private View createView(ViewGroup parent) {
            //noinspection ConstantConditions
            return (getDrawerActivity().getLayoutInflater().inflate(R.layout.support_list_row, parent, false));
        }

        /**
         * Each topic must hold string members "title", "_id" and "explanation"; a row tap hides
         * the dial button and swaps the list panel for the form.
         */
        private void bindView(final int position, View row) {
            ((BoldTextView) row.findViewById(R.id.support_row_txt)).setText(((JsonObject) items.get(position)).get("title").getAsString());

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    support_tell_btn.setVisibility(View.GONE);
                    JsonObject data = (JsonObject) items.get(position);
                    selectedItemId = data.get("_id").getAsString();
                    sp_txt_title.setText(data.get("title").getAsString());
                    sp_txt_explaination.setText(data.get("explanation").getAsString());
                    sp_choose_item_layout.setVisibility(View.GONE);
                    sp_send_text_layout.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    /**
     * Uses the cached activity first and otherwise getActivity; both are cast to DrawerActivity.
     */
    public DrawerActivity getDrawerActivity() {
        return (DrawerActivity) ((activity != null) ? activity : getActivity());
    }
}
