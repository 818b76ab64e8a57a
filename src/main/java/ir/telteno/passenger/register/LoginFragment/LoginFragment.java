/*
 * Login screen hosted by the Intro activity. On attach it builds a LoginComponent to receive its
 * presenter, storage and API service, and once the activity exists it binds views and prefills the
 * saved phone number. A click on the login button checks the network and passes the typed number
 * to the presenter. The presenter answers through onLoginResult or showLoginMessage, which
 * re-enable the button and then either open the verification screen or show a message.
 */
package ir.telteno.passenger.register.LoginFragment;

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
import ir.telteno.passenger.intro.Intro;
import ir.telteno.passenger.register.RegisterFragment.RegisterPhoneNumberFragment;
import ir.telteno.passenger.register.VerificationCodeFragment.VerificationCodeFragment;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.BaseFragment;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.CustomeEditText;

public class LoginFragment extends BaseFragment {

    @BindView(R.id.login_phone_input)
    CustomeEditText phoneNumber_input;

    @BindView(R.id.login_btn)
    FrameLayout login_btn;

    @BindView(R.id.rl_btn_login_loading)
    SpinKitView login_btn_loading;
    @BindView(R.id.rl_btn_login_txt)
    BoldTextView rl_btn_login_txt;

    private View rootView;
    private Unbinder unbinder;

    LoginPresenter presenter;

    AppPreferences userStorage;

    ApiService apiService;

    Intro activity;


    /**
     * Injection happens here, before onCreateView, so presenter and userStorage are set by the
     * time onActivityCreated reads them. Each attach builds a new component and so a new
     * presenter.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (Intro) activity;
        LoginComponent.builder()
                .setLoginModule(new LoginModule(this))
                .setAppComponent(teltenoApplication.getApp(activity).appComponent)
                .build()
                .inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.login_layout, container, false);


        return rootView;
    }

    @OnClick({R.id.login_btn})
    public void OnClick(View view) {
        // The button stays disabled until the presenter reports back through onLoginResult or
        // showLoginMessage, both of which enable it again.
        if (view.getId() == R.id.login_btn) {

            try {
                if (login_btn != null) login_btn.setEnabled(false);
            } catch (Exception ex) {

            }

            getIntroActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Offline input never reaches the presenter. The no-connection message
                        // uses id 1, so the user stays on this screen.
                        if (teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()) {

                            presenter.submitPhoneNumber(phoneNumber_input.getText().toString());

                        } else {
                            showLoginMessage(1, getResources().getString(R.string.err_internet_no_connection));
                        }
                    } catch (Exception e) {

                    }
                }
            });

        }
    }

    public void onLoginResult(boolean state) {
        try {
            login_btn.setEnabled(true);
        } catch (Exception ex) {

        }
        // Only a true result opens verification. False shows a fixed Persian message with id 1 and
        // leaves the user here.
        if (state) {
            openVerificationScreen();
        } else {
            showLoginMessage(1, "خطا در ورود");
        }
    }

    private void openVerificationScreen() {
        getIntroActivity().showFragment(new VerificationCodeFragment(), "verification_code_fragment");
    }

    /**
     * id 0 also swaps to the register fragment after showing the message, as when the server
     * rejects a login. Any other id only shows the message.
     */
    public void showLoginMessage(int id, String message) {
        try {
            login_btn.setEnabled(true);
            teltenoApplication.getInstance().showMessage(message, getIntroActivity());
            if (id == 0) {
                getIntroActivity().showFragment(new RegisterPhoneNumberFragment(), "register_fragment");
            }
        } catch (Exception ex) {

        }

    }


    @Override
    public void onClose() {
        try {
            getIntroActivity().popBackStackSafely();
        } catch (Exception ex) {

        }
        super.onClose();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound here rather than in onCreateView, so the bound fields stay null until
        // now. The prefill comes from getPhoneNumberEnteredForCode, which submitPhoneNumber feeds
        // with the trimmed input.
        unbinder = ButterKnife.bind(this, rootView);
        if (userStorage.getPhoneNumberEnteredForCode() != null) {
            phoneNumber_input.setText(userStorage.getPhoneNumberEnteredForCode());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings made in onActivityCreated. A second unbind would throw.
        unbinder.unbind();
    }

    /**
     * Falls back to getActivity when onAttach captured no activity.
     */
    public Intro getIntroActivity() {
        return (Intro) (activity != null ? activity : getActivity());
    }
}
