/*
 * Shows and saves the passenger's profile (name, email, birthday, sex and avatar) and offers a
 * logout action. onAttach injects Picasso, preferences and the presenter, and onCreateView only
 * inflates the layout. onActivityCreated binds the views, wires the listeners and calls
 * initNetworkState, which loads the data from fragment arguments or, when there are none, from the
 * presenter. The confirm button checks the email and sends the whole profile map through the
 * presenter, while an avatar tap goes through the photo picker and a crop screen before an upload.
 * Many view calls sit in try blocks that swallow exceptions, so a failure there leaves the screen
 * as it was.
 */
package ir.telteno.passenger.setting.EditInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import io.socket.emitter.Emitter;

import ir.telteno.passenger.Drawer.DrawerActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.events.EventHub;
import ir.telteno.passenger.api.ApiCallback;
import ir.telteno.passenger.datepicker.date.DatePickerDialog;
import ir.telteno.passenger.datepicker.calendar.DatePickerDefaults;
import ir.telteno.passenger.intro.Intro;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.BaseFragment;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.Components.CustomDialog;
import ir.telteno.passenger.utils.BitmapHolder;
import ir.telteno.passenger.utils.CropImage;
import ir.telteno.passenger.utils.CustomeEditText;
import ir.telteno.passenger.utils.EmailValidator;
import ir.telteno.passenger.utils.LoadingDialog;
import ir.telteno.passenger.utils.photopicker.PhotoPicker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the sex, avatar and logout views, and as the date listener
 * for the birthday picker dialog.
 */
public class EditInfoFragment extends BaseFragment
    implements View.OnClickListener,
    DatePickerDialog.OnDateSetListener{

    /**
     * Hold the last loaded values. loadUserInfo overwrites them from the arguments or the server
     * reply, and the arguments put null here when a key is absent.
     */
    String userName = "";
    String birthday = "";
    String userEmail = "";

    /**
     * Set by ButterKnife.bind in onActivityCreated and released in onDestroyView. It stays null if
     * the view goes away before binding.
     */
    private Unbinder unbinder;
    @BindView(R.id.relative_network)
    LinearLayout relative_network;
    @BindView(R.id.ei_loding)
    AVLoadingIndicatorView loadingIndicator;
    @BindView(R.id.ei_confirm_btn)
    FrameLayout confirm_btn;
    @BindView(R.id.ei_edt_name)
    AppCompatEditText name;
    @BindView(R.id.ei_date_picker)
    CustomeEditText date_picker_btn;
    @BindView(R.id.ei_edt_email)
    CustomeEditText email;
    @BindView(R.id.content_layout)
    FrameLayout content_layout;
    @BindView(R.id.ei_avatar_uploader_layout_img)
    AppCompatImageView avatar_uploader_layout_img;
    @BindView(R.id.ei_avatar_change_photo_layout_img)
    AppCompatImageView avatar_change_photo_img;
    @BindView(R.id.ei_logout_btn)
    AppCompatImageView logout_btn;
    @BindView(R.id.ei_sex_man_btn)
    FrameLayout ei_sex_man_btn;
    @BindView(R.id.ei_sex_man_btn_txt)
    BoldTextView ei_sex_man_btn_txt;
    @BindView(R.id.ei_sex_woman_btn)
    FrameLayout ei_sex_woman_btn;
    @BindView(R.id.ei_sex_woman_btn_txt)
    BoldTextView ei_sex_woman_btn_txt;

    View rootView;
    Bundle bundle;

    /**
     * Filled by DaggerEditInfoComponent during onAttach, before any view method runs.
     */
    Picasso picasso;
    EditInfoPresenter userController;
    AppPreferences session;

    /**
     * Cached host. onDestroy clears it, and getDrawerActivity then falls back to getActivity().
     */
    DrawerActivity drawerActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a DrawerActivity, or this cast throws ClassCastException.
        drawerActivity = (DrawerActivity) activity;
        // A new component is built on every attach, so each attach also creates a new presenter.
        DaggerEditInfoComponent.builder()
            .module(new EditInfoModule(this))
            .appComponent(teltenoApplication.getApp(activity).appComponent)
            .build()
            .inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        rootView =  layoutInflater.inflate(R.layout.editinfo_layout, viewGroup, false);
        return rootView;
    }

    /**
     * Shows the offline banner or starts loading, depending on connectivity. In both cases it
     * installs a retry tap that reloads only once the network is back; a tap while still offline
     * does nothing.
     */
    private void initNetworkState() {
        boolean isConnectedToInternet = teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable();
        try {
            if (isConnectedToInternet) {
                relative_network.setVisibility(View.GONE);
                loadingIndicator.smoothToShow();
                loadUserInfo();
            } else {
                relative_network.setVisibility(View.VISIBLE);
                loadingIndicator.smoothToHide();
            }
        }catch (Exception ignored){}
        relative_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()){
                    try {
                        relative_network.setVisibility(View.GONE);
                        loadingIndicator.smoothToShow();
                        loadUserInfo();
                    }catch (Exception ignored){}
                }
            }
        });
    }
    /**
     * Arguments take priority. When they are present, the fields come from the bundle and no
     * request is made; the sex buttons keep their default look and the sex field keeps its current
     * value.
     */
    private void loadUserInfo() {
        bundle = getArguments();
        if(bundle != null){
            userName = bundle.getString("name");
            birthday = bundle.getString("birthday");
            userEmail = bundle.getString("email");
            name.setText(userName);
            // A null or blank birthday leaves the picker field untouched rather than clearing it.
            if(birthday != null && !birthday.trim().equals("")) {
                date_picker_btn.setText(birthday);
            }
            email.setText(userEmail);
            loadingIndicator.smoothToHide();
            content_layout.setVisibility(View.VISIBLE);
            return;
        }
        // Connectivity is checked again here because this method is also reached from the retry
        // tap.
        if (teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()) {
            userController.getUserInfo(new ApiCallback() {
                @Override
                public void onSuccess(Object... args) {
                    try {
                        // The spinner is hidden before parsing, so a parse failure below leaves
                        // both the spinner and the content hidden.
                        loadingIndicator.smoothToHide();
                        JsonObject response = (JsonObject) args[0];
                        userName = response.get("name").getAsString();
                        // Sex is optional in the reply. Any value other than male (ignoring case)
                        // selects female, and the choice is also stored in preferences.
                        if(response.has("sex")) {
                            if (response.get("sex").getAsString().equalsIgnoreCase("male")) {
                                selectSex("male");
                                session.setSex("male");
                            } else {
                                selectSex("female");
                                session.setSex("female");
                            }
                        }
                        // A missing email key makes get return null, so this call throws. The
                        // catch swallows the error, name and email stay unfilled, and
                        // content_layout stays hidden.
                        userEmail = response.get("email").getAsString();
                        name.setText(userName);
                        email.setText(userEmail);
                        content_layout.setVisibility(View.VISIBLE);
                    }catch (Exception ignored){
                    }
                }
                @Override
                public void onFailure(String error) {
                    try {
                        // On failure the retry banner is shown, along with a fixed message
                        // displayed through the host.
                        showNetworkError();
                        teltenoApplication.getInstance().showMessage("خطایی رخ داده است",getDrawerActivity());
                    }catch (Exception ignored){
                    }
                }
            });
        }
        else {
            try {
                showNetworkError();
                teltenoApplication.getInstance().showMessage(getResources().getString(R.string.err_internet_no_connection),getDrawerActivity());
            }catch (Exception ignored){
            }
        }
    }
    /**
     * The customer_id and family arguments are not read. The id comes from session and family is
     * sent as "". Address, blood group and emergency phone are sent blank on every save. Sex comes
     * from the sex field, and the birthday from the date field once it shows one.
     */
    private void updateUserInfo(String customer_id, final String name, String family, final String email) {
        if (teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()) {
            // The dialog is shown before the request and dismissed in both callbacks, so it covers
            // the screen until the reply arrives.
            final LoadingDialog loadingDialog = new LoadingDialog(getDrawerActivity(),1);
            loadingDialog.show();
            final Map<String, String> map = new HashMap<>();
            map.put("customer_id",session.getId());
            map.put("name", name);
            map.put("family","");
            map.put("address","");
            map.put("email", email);
            map.put("sex", sex);
            // Birthday is sent only when the field has non-blank text. The check trims the text,
            // but the value sent is untrimmed.
            if (!date_picker_btn.getText().toString().trim().equals(""))
                map.put("birthday", date_picker_btn.getText().toString());
            map.put("blood_group","");
            map.put("emergency_phone_number","");
            // The session token is added as a map entry, just like the profile fields.
            map.put("token",session.getToken());
            userController.updateUserInfo(map, new ApiCallback() {
                @Override
                public void onSuccess(Object... args) {
                    loadingDialog.dismiss();
                    // Preferences are updated only after success, using the name and email passed
                    // in, which the confirm handler has already trimmed.
                    session.setName(name);
                    session.setEmail(email);
                    teltenoApplication.getInstance().showMessage("تغییرات با موفقیت اعمال شد",getDrawerActivity());
                }
                @Override
                public void onFailure(String error) {
                    loadingDialog.dismiss();
                    // The error text from the callback is shown as is.
                    teltenoApplication.getInstance().showMessage(error,getDrawerActivity());
                }
            });
        }
        else {
            teltenoApplication.getInstance().showMessage(getResources().getString(R.string.err_internet_no_connection),getDrawerActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding happens here rather than in onCreateView. Every later step in this method
        // touches bound views, so binding must come first.
        unbinder = ButterKnife.bind(this, rootView);
        ei_sex_man_btn.setOnClickListener(this);
        ei_sex_woman_btn.setOnClickListener(this);
        DatePickerDefaults calendarDate = new DatePickerDefaults();
        // The picker opens pre-set to the current date from DatePickerDefaults.
        final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, calendarDate.getYear(), calendarDate.getMonth(), calendarDate.getDay());
        // One dialog instance is reused for every tap on the birthday field.
        date_picker_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        String avatarPath = session.getUserPic();
        // session.getUserPic() must not return null. An empty path leaves the placeholder image in
        // place.
        if (!avatarPath.equals("")) {
            picasso.load(teltenoApplication.serverUrl + "/" + avatarPath).placeholder(R.drawable.grey_circle).into(avatar_uploader_layout_img);
        }
        avatar_change_photo_img.setOnClickListener(this);
        logout_btn.setOnClickListener(this);
        avatar_uploader_layout_img.setOnClickListener(this);
        // Runs after binding and after the avatar listeners are set, because it reads and changes
        // the banner and spinner views and may start loading.
        initNetworkState();
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty email is allowed and saved as is. A non-empty one must pass
                // EmailValidator, otherwise an error is shown and nothing is sent. For example, a
                // blank field goes straight to updateUserInfo, while any typed text goes through
                // isValid first.
                if (teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()) {
                    if (email.getText().toString().trim().equals("")) {
                        updateUserInfo("", name.getText().toString().trim(), "", email.getText().toString().trim());
                        return;
                    }
                    if (new EmailValidator(email.getText().toString().trim()).isValid()) {
                        updateUserInfo("", name.getText().toString().trim(), "", email.getText().toString().trim());
                    } else {
                        teltenoApplication.getInstance().showMessage(getResources().getString(R.string.err_email_is_wrong),getDrawerActivity());
                    }
                } else {
                    teltenoApplication.getInstance().showMessage(getResources().getString(R.string.err_internet_no_connection),getDrawerActivity());
                }
            }
        });
        setupToolbar();
    }
    /**
     * Defaults to male until selectSex runs, and is sent on every save even if the user never
     * picked a value.
     */
    String sex = "male";
    /**
     * Any name other than male (ignoring case) is treated as female. The chosen button gets the
     * primary background with white text, and the other gets a white background with dark gray
     * text.
     */
    public void selectSex(String name){
        boolean isMale = name.equalsIgnoreCase("male");
        try{
            if (isMale) {
                sex = "male";
                ei_sex_man_btn.setBackgroundColor(ContextCompat.getColor(getDrawerActivity(), R.color.primaryColor));
                ei_sex_man_btn_txt.setTextColor(ContextCompat.getColor(getDrawerActivity(), R.color.white));
                ei_sex_woman_btn.setBackgroundColor(ContextCompat.getColor(getDrawerActivity(), R.color.white));
                ei_sex_woman_btn_txt.setTextColor(ContextCompat.getColor(getDrawerActivity(), R.color.grayDark));
            } else {
                sex = "female";
                ei_sex_woman_btn.setBackgroundColor(ContextCompat.getColor(getDrawerActivity(), R.color.primaryColor));
                ei_sex_woman_btn_txt.setTextColor(ContextCompat.getColor(getDrawerActivity(), R.color.white));
                ei_sex_man_btn.setBackgroundColor(ContextCompat.getColor(getDrawerActivity(), R.color.white));
                ei_sex_man_btn_txt.setTextColor(ContextCompat.getColor(getDrawerActivity(), R.color.grayDark));
            }
        }catch (Exception ignored){}
    }
    @Override
    public void setupToolbar() {
        super.setupToolbar();
        try {
            getDrawerActivity().setToolbarTitle("تغییر اطلاعات");
            getDrawerActivity().findViewById(R.id.actionbar_rel_content).setVisibility(View.VISIBLE);
            getDrawerActivity().findViewById(R.id.favorite_search_btn).setVisibility(View.GONE);
        }catch (Exception ignored){}
    }

    @Override
    public void restoreToolbar() {
        super.restoreToolbar();
        try {
            if(getArguments() != null) {
                getDrawerActivity().setToolbarTitle("حساب کاربری");
                getDrawerActivity().findViewById(R.id.actionbar_rel_content).setVisibility(View.VISIBLE);
            }else {
                getDrawerActivity().setToolbarTitle("تنظیمات");
            }
            getDrawerActivity().getDrawerToggle().syncState();
        }catch (Exception ignored){}
    }
    @Override
    public void onResume() {
        // Hides the favorite search button again on each resume, not only when the toolbar is set
        // up.
        super.onResume();
        try {
            getDrawerActivity().findViewById(R.id.favorite_search_btn).setVisibility(View.GONE);
        }catch (Exception ignored){}
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 10:
                        List<String> selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        Intent cropIntent = new Intent();
                        // The picker is started with a count of 1, so index 0 is the single chosen
                        // path.
                        cropIntent.putExtra("crop", selectedPhotos.get(0));
                        cropIntent.putExtra("type", "2");
                        cropIntent.setClass(getDrawerActivity(), CropImage.class);
                        // The crop screen is started from the host activity with request code 2.
                        getDrawerActivity().startActivityForResult(cropIntent, 2);
                        break;
                }
                break;
            case 2:
                if (teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()) {
                    // The cropped image is read from the static BitmapHolder. It is cleared after
                    // being handed over, so a later result cannot resend it.
                    userController.uploadPhoto(picasso, avatar_uploader_layout_img, BitmapHolder.bitmap,getDrawerActivity());
                    BitmapHolder.bitmap = null;
                } else {
                    teltenoApplication.getInstance().showMessage("خطا در اتصال به اینترنت",getDrawerActivity());
                }
                break;
        }
    }
    /**
     * Swaps the spinner for the retry banner. Both failure paths of loadUserInfo use it.
     */
    void showNetworkError() {
        try {
            loadingIndicator.smoothToHide();
            relative_network.setVisibility(View.VISIBLE);
        }catch (Exception ignored){}
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ei_avatar_change_photo_layout_img:
            case R.id.ei_avatar_uploader_layout_img:
                PhotoPicker.builder().setPhotoCount(1).setShowCamera(true).start(getDrawerActivity(), 10);
                break;
            case R.id.ei_logout_btn:
                // Logout asks for confirmation first, and only the positive button clears any
                // data.
                final CustomDialog logoutDialog = new CustomDialog(getContext(),"خروج","آیا مطمئن هستید؟","بله","انصراف");
                logoutDialog.setPositiveClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Logout runs in this order: clear stored preferences, start Intro in a
                        // new task with the stack above it cleared, notify EventHub, trim the
                        // socket listeners, then finish the host.
                        new AppPreferences(getDrawerActivity()).clear();
                        Intent intent = new Intent(getDrawerActivity(), Intro.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        EventHub.getInstance().notifyRefresh();
                        // keep only the first stored entry of each event key
                        for(int keyIndex = 0; keyIndex < eventKeys.length ; keyIndex++){
                            teltenoApplication.getInstance().getSocket().listeners(eventKeys[keyIndex]);
                            int count = 0;
                            // For example, with listeners A, B and C on one key, A sets count to 1
                            // and is kept, then B and C are removed with off.
                            for (Emitter.Listener entry : teltenoApplication.getInstance().getSocket().listeners(eventKeys[keyIndex])){
                                if(count == 0) {
                                    count = 1;
                                }else {
                                    teltenoApplication.getInstance().getSocket().off(eventKeys[keyIndex], entry);
                                }
                            }
                        }
                        getDrawerActivity().finishWithCleanup();
                    }
                });
                logoutDialog.setNegativeClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        logoutDialog.dismiss();
                    }
                });
                logoutDialog.show();
                break;
            case R.id.ei_sex_man_btn:
                selectSex("male");
                break;
            case R.id.ei_sex_woman_btn:
                selectSex("female");
                break;
        }
    }
    /**
     * Prefers the reference cached in onAttach and falls back to getActivity(), which returns null
     * once the fragment is detached.
     */
    public DrawerActivity getDrawerActivity() {
        return drawerActivity != null ? drawerActivity : ((DrawerActivity) getActivity());
    }
    /**
     * Socket event names whose listeners are trimmed to the first one on logout.
     */
    String[] eventKeys = new String[] {"taxi_arrived",
            "taxi_get_offline",
            "support_canceled_travel",
            "taxi_put_off_travel",
            "taxi_not_found",
            "taxi_canceled_travel",
            "travel_finished",
            "taxi_confirmed",
            "travel_started",
            "travel_is_paid",
            "taxi_tracking_activate"};

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        try{
            date_picker_btn.setText(year + "/" + (monthOfYear + 1) +  "/" + dayOfMonth);
        }catch (Exception ignored){}
    }
    /**
     * This runs before unbind: disposing the pending "get_user_info" request drops the callback
     * that writes to these views.
     */
    @Override
    public void onDestroyView() {
        try {
            if (userController != null && userController.requestManager != null) {
                userController.requestManager.remove("get_user_info");
            }
        }catch (Exception ignored){}
        super.onDestroyView();
        // unbinder is null when onActivityCreated never ran, and then the unbind is skipped.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onDestroy() {
        // The presenter and host references are released here; the view bindings were already
        // released in onDestroyView.
        super.onDestroy();
        drawerActivity = null;
        userController = null;
    }
}
