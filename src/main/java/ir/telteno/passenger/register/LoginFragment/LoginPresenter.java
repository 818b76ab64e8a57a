/*
 * Drives phone-number login for LoginFragment. submitPhoneNumber validates and normalises the
 * input, saves it and calls login, which sends it with a country prefix to the API on an IO thread
 * and handles the reply on the main thread. Results go back to the fragment through onLoginResult
 * or showLoginMessage, while setLoading swaps the button text for a spinner during the request.
 */
package ir.telteno.passenger.register.LoginFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.view.View;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.response.TripResponses;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.CompositeDisposable;
import ir.telteno.passenger.utils.DialogManager;
import ir.telteno.passenger.utils.DisposableObserver;

import java.util.HashMap;
import java.util.Map;

public class LoginPresenter {
    CompositeDisposable requestHelper;
    DialogManager progressDialog;
    LoginFragment view;
    ApiService apiService;
    AppPreferences userStorage;

    public LoginPresenter(LoginFragment loginFragment, ApiService apiService, AppPreferences userStorage) {

        requestHelper = new CompositeDisposable();
        progressDialog = new DialogManager();
        this.view = loginFragment;
        this.apiService = apiService;
        this.userStorage = userStorage;
    }

    /**
     * The network is checked again here because login is public and may be called directly. Empty
     * caller_number, name and email values are sent alongside the number.
     */
    public void login(String phoneNumber) {

        if (teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()) {
            setLoading(true);
            Map<String, String> params = new HashMap<String, String>();
            // Example: an input of 0 plus ten digits reaches this method as the ten digits, so a
            // 12-character value is sent.
            params.put("phone_number", "98" + phoneNumber);
            params.put("caller_number", "");
            params.put("name", "");
            params.put("email", "");

            // The request runs on Schedulers.io and the callbacks run on the Android main thread,
            // so the observer can touch views directly.
            requestHelper.add("login_req", apiService.requestLogin(params)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(new DisposableObserver<TripResponses.ResultDataHolder>() {
                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onNext(TripResponses.ResultDataHolder result) {


                            setLoading(false);
                            // A true result field forwards true to onLoginResult. False shows the
                            // server's message field with id 0, which sends the user to the
                            // register screen.
                            if (result.getResult().get("result").getAsBoolean()) {
                                if (isViewAttached()) {
                                    view.onLoginResult(result.getResult().get("result").getAsBoolean());
                                }
                            } else {
                                if (isViewAttached()) {
                                    view.showLoginMessage(0, result.getResult().get("message").getAsString());
                                }
                            }


                        }

                        @Override
                        public void onError(Throwable e) {
                            // Any failure clears the spinner and shows a fixed message with id 1,
                            // keeping the user on the login screen.
                            setLoading(false);
                            if (isViewAttached()) {
                                view.showLoginMessage(1, "خطا در ورود");
                            }
                        }
                    }));

        } else {
            if (isViewAttached()) {
                view.showLoginMessage(1,"شما به اینترنت متصل نیستید");
            }
        }

    }

    public void submitPhoneNumber(String phoneNumberEntered) {


        // The input must be non-null, since trim is called on it directly. Only a trimmed length
        // of 10 or 11 is accepted, and the trimmed text, with any leading zero, is stored for the
        // prefill. A 0-led 11-character input leaves ten digits, while a 0-led 10-character input
        // leaves nine.
        if (!phoneNumberEntered.trim().equals("")) {

            if (phoneNumberEntered.trim().length() < 12 && phoneNumberEntered.trim().length() > 9) {
                userStorage.setPhoneNumberEnteredForCode(phoneNumberEntered.trim());
                // the leading zero is dropped because the country code is prepended on login
                if (!phoneNumberEntered.trim().substring(0, 1).equals("0")) {
                    login(phoneNumberEntered.trim());
                } else {
                    login(phoneNumberEntered.trim().substring(1));
                }


            } else {
                // Wrong-length and empty input both report with id 1 and never call login.
                if (isViewAttached()) {
                    view.showLoginMessage(1, "لطفا شماره تلفن را بدرستی وارد کنید");
                }
            }

        } else {

            if (isViewAttached()) {
                view.showLoginMessage(1, "لطفا شماره تلفن را وارد کنید");
            }


        }


    }


    /**
     * Acts only when the view, its spinner and a non-finishing activity all exist. true hides the
     * text and shows the spinner, and false reverses that.
     */
    private void setLoading(boolean status) {

        try {
            if (view != null && view.login_btn_loading != null && !view.getIntroActivity().isFinishing()) {
                if (status) {
                    if (view.rl_btn_login_txt != null) {
                        view.rl_btn_login_txt.setVisibility(View.GONE);
                    }
                    if (view.login_btn_loading != null) {
                        view.login_btn_loading.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view.rl_btn_login_txt != null) {
                        view.rl_btn_login_txt.setVisibility(View.VISIBLE);
                    }
                    if (view.login_btn_loading != null) {
                        view.login_btn_loading.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {

        }


    }

    /**
     * Checks only that a fragment reference is held, not whether the fragment is still added or
     * has its views.
     */
    public boolean isViewAttached() {
        return this.view != null;
    }
}
