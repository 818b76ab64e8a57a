/*
 * Shows the screen where the user types a four-digit code, checks it locally and hands it to the
 * presenter. Results come back through showError and completeLogin, and resetResendState restarts
 * the resend countdown. onAttach builds the Dagger component and injects the presenter, API
 * service and preferences before any view exists. onActivityCreated then binds views, installs a
 * watcher that submits once four characters are typed, and starts a two-minute countdown that
 * reveals the resend button when it ends. The countdown in resendTimer is shared state: resend,
 * completeLogin, onClose and onDestroyView each cancel it. The phone number is read from
 * AppPreferences and loses a leading 0 before it reaches the presenter.
 */
package ir.telteno.passenger.register.VerificationCodeFragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.github.ybq.android.spinkit.SpinKitView;

import ir.telteno.passenger.MainPage.MainActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.intro.Intro;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.utils.BaseFragment;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.CustomeEditText;

public class VerificationCodeFragment extends BaseFragment {
    ApiService apiService;
    AppPreferences userData;
    VerificationCodePresenter presenter;
    /**
     * Cached in onAttach so getIntroActivity still has a host when getActivity would return null.
     */
    Intro activity;

    private View rootView;

    @BindView(R.id.verification_code_sendcode_btn)
    FrameLayout verification_code_sendcode_btn;
    @BindView(R.id.verification_code_input)
    CustomeEditText verification_code_input;
    @BindView(R.id.verification_code_resend_code_btn)
    LinearLayout verification_code_resend_code_btn;
    @BindView(R.id.verification_code_change_number_btn)
    BoldTextView verification_code_change_number_btn;
    @BindView(R.id.verification_code_resend_code_btn_title)
    BoldTextView verification_code_resend_code_btn_title;
    @BindView(R.id.verification_code_page_txt_one)
    BoldTextView verification_code_page_txt_one;
    @BindView(R.id.verification_code_page_txt_two)
    BoldTextView verification_code_page_txt_two;
    @BindView(R.id.verification_code_page_error)
    BoldTextView verification_code_page_error;
    @BindView(R.id.verification_code_sendcode_btn_loading)
    SpinKitView verify_loading;
    @BindView(R.id.verification_code_sendcode_btn_txt)
    BoldTextView verification_code_sendcode_btn_txt;

    private Unbinder unbinder;

    /**
     * The running two-minute countdown. It is null before the first start and after a resend click
     * or onClose cancels it.
     */
    private CountDownTimer resendTimer;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException for any host other than Intro, so the fragment works
        // only inside that activity.
        this.activity = (Intro) activity;
        // Injection must finish here, before onActivityCreated reads userData and starts the
        // countdown.
        DaggerVerificationCodeFragmentComponent.builder()
                .setModule(new VerificationCodeFragmentModule(this))
                .setAppComponent(teltenoApplication.getApp(activity).appComponent)
                .build().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.verification_code_layout, container, false);
        return rootView;
    }

    @OnClick({R.id.verification_code_sendcode_btn,R.id.verification_code_resend_code_btn,R.id.verification_code_change_number_btn})
    public void OnClick(View v){
        switch (v.getId()){
            case (R.id.verification_code_sendcode_btn):
                try {
                    // submitCode is posted to the UI thread. If there is no host activity, the
                    // exception is swallowed and the click does nothing.
                    getIntroActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            submitCode();
                        }
                    });
                } catch (Exception ignore) {
                }
                break;
            case (R.id.verification_code_resend_code_btn):
                try{
                    // Stops the old countdown so its onFinish cannot reveal the button or rewrite
                    // the text while the new request is pending.
                    if(resendTimer!=null){
                        resendTimer.cancel();
                        resendTimer = null;
                    }
                }catch (Exception ignore){}

                // Requires a non-empty stored number, since substring(0,1) needs one character.
                // For example, "05551234" is sent as "5551234", and "5551234" is sent unchanged.
                if(!userData.getPhoneNumberEnteredForCode().substring(0,1).equals("0")){
                    presenter.resendCode(userData.getPhoneNumberEnteredForCode());
                }else{
                    presenter.resendCode(userData.getPhoneNumberEnteredForCode().substring(1));
                }
                break;
            case (R.id.verification_code_change_number_btn):
                // Going back is allowed only while the register state is 0. In any other state the
                // click is ignored.
                if(userData.getRegisterState()==0) {
                    this.activity.onBackPressed();
                }
                break;
        }
    }

    /**
     * Hides the resend button and starts a fresh two-minute countdown. It is called once views are
     * bound and is public so other callers can restart it.
     */
    public void resetResendState() {
        setResendVisible(false);
        startCountdown();
    }

    public void showError(String msg) {
        try {
            // Re-enables the send button so the user can correct the code and try again.
            setSendButtonEnabled(true);
            verification_code_page_error.setText(msg);
            verification_code_page_error.setVisibility(View.VISIBLE);
        } catch (Exception ignore) {
        }
    }

    /**
     * Cancels the countdown first so its onFinish cannot touch views after the activity finishes.
     * It then marks the register state as 2, stores the returned profile fields, opens
     * MainActivity and finishes Intro so Back does not return here.
     */
    void completeLogin(AppPreferences userData, String invite_code, String name, String address, String email,
                           String avatar, String token, String user_id, int notify_id, int credit_amount, String support_phone) {
        try {
            if (this.resendTimer != null) {
                this.resendTimer.cancel();
            }
        } catch (Exception ignore) {
        }
        userData.setRegisterState(2);
        userData.setName(name);
        userData.setAddress(address);
        userData.setEmail(email);
        userData.setUserPic(avatar);
        userData.setWallet(credit_amount);
        userData.setToken(token);
        userData.setId(user_id);
        userData.setSupportPhoneNumber(support_phone);
        userData.setInviteCode(invite_code);
        userData.setNotifyId(notify_id);
        getIntroActivity().startActivity(new Intent(getIntroActivity(),MainActivity.class));
        getIntroActivity().finish();
    }

    public void submitCode() {
        // The button is disabled to block repeat submissions while the check runs. Every local
        // failure branch below turns it back on.
        setSendButtonEnabled(false);

        // A network connection is required before sending the code.
        if (!teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()) {
            setSendButtonEnabled(true);
            showError(getResources().getString(R.string.err_internet_no_connection));
        } else {
            if(verification_code_input.getText().toString().trim().equals("")){
                setSendButtonEnabled(true);
                showError(getResources().getString(R.string.err_enter_code));
            }else {
                // After trimming, the code must be exactly four characters. For example, "123" or
                // "12345" produce the wrong-code error without calling the presenter.
                if (verification_code_input.getText().toString().trim().length() == 4) {
                    if (userData.getPhoneNumberEnteredForCode().substring(0, 1).equals("0")) {
                        // replace the leading 0 with the country code 98
                        String phone = userData.getPhoneNumberEnteredForCode().substring(1);
                        phone = "98" + phone;
                        presenter.checkVerificationCode(phone, verification_code_input.getText().toString().trim());
                    } else {
                        // A number stored without a leading 0 gets 98 prepended directly, so
                        // "5551234" becomes "985551234", the same result as "05551234".
                        String phone = userData.getPhoneNumberEnteredForCode();
                        phone = "98" + phone;
                        presenter.checkVerificationCode(phone, verification_code_input.getText().toString().trim());
                    }
                } else {
                    setSendButtonEnabled(true);
                    showError(getResources().getString(R.string.err_wrong_code));
                }
            }
        }
    }

    private void startCountdown() {
        // Runs for 120000 ms and ticks every 1000 ms.
        resendTimer = new CountDownTimer(120000, 1000) {
            public void onTick(long millisUntilFinished) {
                try {
                    // For example, with 95000 ms left this gives 95 seconds, so min is "1" and sec
                    // is "35", which padding turns into "01:35".
                    String min = String.valueOf((millisUntilFinished / 1000 ) / 60);
                    String sec = String.valueOf((millisUntilFinished / 1000) % 60);
                    if (min.length() == 1) {
                        min = "0" + min;
                    }
                    if (sec.length() == 1) {
                        sec = "0" + sec;
                    }
                    String countdownText = min + ':' + sec;
                    // onDestroyView cancels the timer and unbinding nulls the view fields, so a
                    // late tick must tolerate a null view.
                    if(verification_code_page_txt_two!=null){
                        verification_code_page_txt_two.setText("ارسال شده است (" + countdownText + ")");
                    }
                } catch (Exception ignore) {
                }
            }

            public void onFinish() {
                try {
                    if(verification_code_page_txt_two!=null){
                        verification_code_page_txt_two.setText("ارسال شده است (۰۰:۰۰)");
                    }
                    // Unlike the tick, this view is not null-checked; only a NullPointerException
                    // is caught, which skips revealing the button.
                    verification_code_resend_code_btn_title.setText("ارسال مجدد کد");
                    setResendVisible(true);
                }catch (NullPointerException ignore){}
            }
        };
        try {
            resendTimer.start();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onShow() {
        // Showing the screen first runs onClose, which cancels any countdown and pops the back
        // stack, before the base class handles the show.
        onClose();
        super.onShow();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound here, not in onCreateView, so every @BindView field is null until this
        // point. The unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, rootView); // bind views

        // Asks the system to raise the keyboard for the code input. getContext() must be non-null
        // at this point.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(verification_code_input, InputMethodManager.SHOW_IMPLICIT);

        if (verification_code_input != null) {
            verification_code_input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // This fires on every change that brings the untrimmed length to exactly four,
                    // such as typing the fourth digit or pasting four characters. Deleting to
                    // three and retyping submits again.
                    if (s.toString().length() > 0) {
                        if (s.toString().length() == 4) {
                            submitCode();
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        // Runs after binding so the timer's ticks can write to the second text view.
        resetResendState();

        try {
            // Shows the number exactly as stored, leading 0 included, unlike the form sent to the
            // presenter.
            verification_code_page_txt_one.setText("کد فعالسازی به شماره " + userData.getPhoneNumberEnteredForCode());
            verification_code_page_txt_two.setText("ارسال شده است");
        } catch (Exception ignore) {
        }
    }

    public void setSendButtonEnabled(final boolean enabled) {
        try {
            // The change is posted to the UI thread so callbacks on other threads can call this.
            // The inner null check covers views that were unbound before the posted task ran.
            getIntroActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (verification_code_sendcode_btn != null) {
                            verification_code_sendcode_btn.setEnabled(enabled);
                        }
                    } catch (Exception ignore) {
                    }
                }
            });
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onClose() {
        // Any failure in cancelling the timer or popping the back stack is swallowed, so
        // super.onClose always runs.
        try {
            if (resendTimer != null) {
                resendTimer.cancel();
                resendTimer = null;
            }
            getIntroActivity().popBackStackSafely();
        } catch (Exception ignore) {
        }
        super.onClose();
    }

    public void setResendVisible(boolean visible) {
        try {
            // INVISIBLE keeps the button's space in the layout, so hiding and showing it does not
            // shift the surrounding views.
            verification_code_resend_code_btn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onDestroyView() {
        // Clears all bound fields and click listeners. A second unbind throws
        // IllegalStateException. The countdown stops too; onActivityCreated starts a new one.
        if (resendTimer != null)
            resendTimer.cancel();
        this.unbinder.unbind();
        super.onDestroyView();
    }

    public Intro getIntroActivity() {
        // Uses the instance cached in onAttach, or else asks the fragment for its current
        // activity.
        return activity != null ? activity : (Intro) getActivity();
    }
}
