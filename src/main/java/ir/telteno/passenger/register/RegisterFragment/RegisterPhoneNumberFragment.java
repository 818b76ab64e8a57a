/*
 * Shows the phone-number registration form and forwards its input to RegisterPresenter. onAttach
 * injects the presenter, preferences and API service, onCreateView inflates the layout, and
 * onActivityCreated binds the views and prefills a stored number. Tapping register disables the
 * button and asks the presenter to validate and send the form. The presenter answers through
 * showError or onRegisterResult, both of which re-enable the button, and success moves on to the
 * verification code screen. The date field opens a picker whose choice is written back as text.
 */
package ir.telteno.passenger.register.RegisterFragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.github.ybq.android.spinkit.SpinKitView;

import ir.telteno.passenger.R;
import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.datepicker.calendar.DatePickerDefaults;
import ir.telteno.passenger.datepicker.date.DatePickerDialog;
import ir.telteno.passenger.intro.Intro;
import ir.telteno.passenger.register.VerificationCodeFragment.VerificationCodeFragment;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.BaseFragment;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.CustomeEditText;

public class RegisterPhoneNumberFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * These three fields are package-private because RegisterPhoneNumberFragment_MembersInjector
     * assigns them directly during onAttach.
     */
    RegisterPresenter presenter;

    AppPreferences userPreferences;

    ApiService apiService;

    @BindView(R.id.rl_edt_phone_number_input)
    CustomeEditText phoneNumber_input;

    @BindView(R.id.rl_edt_name_input)
    CustomeEditText name_input;

    @BindView(R.id.rl_date_picker)
    CustomeEditText rl_date_picker;

    @BindView(R.id.rl_edt_invite_input)
    CustomeEditText invite_code_input;

    @BindView(R.id.rl_btn_register)
    FrameLayout register_btn;

    @BindView(R.id.rl_btn_register_loading)
    SpinKitView register_loading;

    @BindView(R.id.rl_btn_register_txt)
    BoldTextView rl_btn_register_txt;

    /**
     * Cached in onAttach; getIntroActivity falls back to getActivity when it is null.
     */
    Intro activity;

    private View rootView;

    private Unbinder unbinder;

    /**
     * Sent as the sex field of every request; no shown code changes it from male.
     */
    String gender = "male";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (Intro) activity;
        // A fresh component, and so a fresh presenter bound to this fragment, is built on each
        // attach. This must happen before onActivityCreated, which reads userPreferences.
        DaggerRegisterFragmentComponent.builder()
                .registerFragmentModule(new RegisterFragmentModule(this))
                .appComponent(teltenoApplication.getApp(activity).appComponent)
                .build()
                .inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.register_layout, container, false);
        return rootView;
    }

    @OnClick({R.id.rl_btn_register,R.id.rl_date_picker})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.rl_btn_register:
                if (register_btn != null) {
                    // Disabled to block repeat submissions until showError or onRegisterResult
                    // turns it back on.
                    register_btn.setEnabled(false);
                }
                getIntroActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Without a network the presenter is not called and the no-connection
                        // message is shown directly; the presenter checks the network again before
                        // sending.
                        if (teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()) {
                            try {
                                presenter.registerPhoneNumber(
                                        phoneNumber_input.getText().toString(),
                                        invite_code_input.getText().toString(),
                                        name_input.getText().toString(),
                                        gender);
                            } catch (Exception ignore) {
                            }
                        } else {
                            showError(RegisterPhoneNumberFragment.this, getResources().getString(R.string.err_internet_no_connection));
                        }
                    }
                });
                break;
            case R.id.rl_date_picker:
                // The picker opens at the date DatePickerDefaults reports, and its result comes
                // back through onDateSet.
                final DatePickerDefaults defaults = new DatePickerDefaults();
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        RegisterPhoneNumberFragment.this,
                        defaults.getYear(),
                        defaults.getMonth(),
                        defaults.getDay());

                datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
                break;
        }
    }

    /**
     * The button re-enabled is that of the fragment passed in, and the try covers a button already
     * nulled by unbind. A false success shows the fixed registration error.
     */
    public void onRegisterResult(RegisterPhoneNumberFragment view, boolean success) {
        try {
            view.register_btn.setEnabled(true);
        } catch (Exception ignore) {
        }

        if (success) {
            navigateToVerification();
        } else {
            showError(view, "خطا در ثبت نام");
        }
    }

    private void navigateToVerification() {
        getIntroActivity().showFragment(new VerificationCodeFragment(), "verification_code_fragment");
    }


    /**
     * Re-enables the given fragment's button, then shows the message through the application on
     * the intro activity.
     */
    public void showError(RegisterPhoneNumberFragment view, String message) {
        try {
            view.register_btn.setEnabled(true);
        } catch (Exception ignore) {
        }
        teltenoApplication.getInstance().showMessage(message,
                getIntroActivity());
    }

    @Override
    public void onClose() {
        try {
            // Errors from popBackStackSafely are ignored so super.onClose still runs.
            getIntroActivity().popBackStackSafely();
        } catch (Exception ignore) {
        }
        super.onClose();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding waits until here because rootView is inflated in onCreateView. Every @BindView
        // field is null before this call and again after onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        // Prefills the number the presenter saved on an earlier attempt, which may still start
        // with a leading zero.
        if (userPreferences.getPhoneNumberEnteredForCode() != null) {
            phoneNumber_input.setText(userPreferences.getPhoneNumberEnteredForCode());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind throws when called a second time, so each view creation must be matched by
        // exactly one bind.
        unbinder.unbind();
    }

    public Intro getIntroActivity() {
        return activity != null ? activity : (Intro)getActivity();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // monthOfYear is zero-based, so year 2000, monthOfYear 0 and dayOfMonth 5 writes 2000/1/5.
        // The text is only displayed and is not part of the register request.
        rl_date_picker.setText(year + "/" + (monthOfYear+1) + "/" + dayOfMonth + "");

    }
}
