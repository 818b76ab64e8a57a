/*
 * Drives the verification-code screen: it asks the API either to resend a code or to check one the
 * user entered, then updates the fragment with the outcome. Each request first checks network
 * availability, subscribes on the io scheduler and delivers results on the Android main thread.
 * There the observer hides the loading UI, re-enables the send button, and either shows an error
 * message or moves to the next step. Requests are held in a shared keyed disposables container, so
 * the check request can be dropped by its key when its dialog is dismissed.
 */
package ir.telteno.passenger.register.VerificationCodeFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.DialogInterface;
import android.view.View;

import com.google.gson.JsonObject;
import io.reactivex.functions.Action;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.response.TripResponses.ResultDataHolder;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.LoadingDialog;
import ir.telteno.passenger.utils.CompositeDisposable;
import ir.telteno.passenger.utils.DialogManager;
import ir.telteno.passenger.utils.DisposableObserver;

import java.util.HashMap;
import java.util.Map;

public class VerificationCodePresenter {

    ApiService apiService;

    VerificationCodeFragment fragment;

    /**
     * Holds in-flight requests under string keys: "resend_code_req" for resends and
     * "verificationCodeChecker" for checks. The check key is also used to remove that request.
     */
    CompositeDisposable disposables = new CompositeDisposable();
    /**
     * A single helper shared across calls: checkVerificationCode shows it, and that request's
     * observer hides it on a result or an error.
     */
    DialogManager dialogHelper = new DialogManager();

    AppPreferences registrationData;
    /**
     * The last dialog built by checkVerificationCode, replaced on each call and used only to
     * attach the dismiss listener.
     */
    LoadingDialog dialog;

    public VerificationCodePresenter(VerificationCodeFragment fragment, ApiService apiService, AppPreferences registrationData) {
        this.fragment = fragment;
        this.apiService = apiService;
        this.registrationData = registrationData;
    }

    /**
     * Resends the code for a number given without the prefix. Loading state is toggled on the
     * fragment's views rather than through a dialog.
     */
    public void resendCode(String phoneNumber) {
        if (teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()) {
            setLoading(true);
            Map<String, String> data = new HashMap<>();
            // Prepends "98", so "9121234567" is sent as "989121234567".
            data.put("phone_number", "98" + phoneNumber);
            // The invite number gets the same prefix only when it is non-null and not blank after
            // trimming. A null, "" or "   " value sends an empty caller_number.
            data.put("caller_number", registrationData.getInviteNumberEnteredForCode() != null &&
                !registrationData.getInviteNumberEnteredForCode().trim().equalsIgnoreCase("") ?
                "98" + registrationData.getInviteNumberEnteredForCode() : "");

            // Work runs on io and callbacks run on the main thread, so the observer can touch the
            // fragment's views directly.
            disposables.add("resend_code_req", apiService.resendVerificationCode(data)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver() {
                    @Override
                    public void onNext(Object value) {
                        handleResponse((ResultDataHolder) value);
                    }

                    public void handleResponse(ResultDataHolder response) {
                        setLoading(false);

                        // On success the fragment's resend state is reset. A false "result" shows
                        // a generic send error instead.
                        if (response.getResult().get("result").getAsBoolean()) {
                            if (isFragmentAttached())
                                fragment.resetResendState();
                        } else {
                            if (isFragmentAttached())
                                fragment.showError("خطا در ارسال درخواست");
                        }
                    }

                    @Override
                    public void onError(Throwable exception) {
                        // Any exception while clearing the loading state or showing the error is
                        // swallowed, so this callback does not throw.
                        try {
                            setLoading(false);
                            if (isFragmentAttached())
                                fragment.showError("خطا در ارسال درخواست");
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
        } else {
            // When offline, no request is made and the loading state is left untouched.
            if (isFragmentAttached())
                fragment.showError("شما به اینترنت متصل نیستید");
        }
    }

    /**
     * Unlike resendCode, phoneNumber is passed through unchanged, so the caller must supply it in
     * the form the server expects.
     */
    public void checkVerificationCode(String phoneNumber, String verificationCode) {
        if (teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()) {

            // Failures while setting up the dialog are ignored, so the request still goes out even
            // if no dialog can be shown.
            try {
                dialog = dialogHelper.createDialog(fragment.getIntroActivity(), true);
                // Dismissing the dialog drops the pending check, using the same key it is added
                // under below.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        disposables.remove("verificationCodeChecker");
                    }
                });
                dialogHelper.show();
            } catch (Exception e) {
            }

            Map<String, String> data = new HashMap<>();
            data.put("phone_number", phoneNumber);
            data.put("verification_code", verificationCode);

            // doFinally runs once the stream terminates or is disposed. This re-enables the send
            // button even when a dialog dismissal removes the request.
            disposables.add("verificationCodeChecker", apiService.checkVerificationCode(data)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        try {
                            if (isFragmentAttached() && fragment.verification_code_sendcode_btn != null)
                                fragment.verification_code_sendcode_btn.setEnabled(true);
                        } catch (Exception e) {
                        }
                    }
                })
                .subscribeWith(new DisposableObserver() {
                    @Override
                    public void onNext(Object value) {
                        handleResponse((ResultDataHolder) value);
                    }

                    // Hides the dialog first, then re-enables the button, then branches on the
                    // response.
                    public void handleResponse(ResultDataHolder response) {
                        try {
                            if (dialogHelper != null)
                                dialogHelper.hide();
                        } catch (Exception e) {
                        }

                        // A null response is reported with the registration error message.
                        if (response != null) {

                            if (isFragmentAttached() && fragment.verification_code_sendcode_btn != null)
                                fragment.verification_code_sendcode_btn.setEnabled(true);

                            // On success the result must contain customer_data and support_phone.
                            // If either key is missing, the chained Gson calls hit null and throw.
                            if (response.getResult().get("result").getAsBoolean()) {
                                JsonObject customerData = response.getResult().getAsJsonObject("customer_data");

                                // Reads result.support_phone.passenger_support as a string.
                                String supportNumber = response.getResult()
                                    .getAsJsonObject("support_phone")
                                    .get("passenger_support")
                                    .getAsString();

                                // Passes ten customer_data fields plus the support number.
                                // current_notify_id and wallet are read as ints, and the rest as
                                // strings.
                                if (isFragmentAttached())
                                    fragment.completeLogin(registrationData, customerData.get("invite_code").getAsString(), customerData.get("name").getAsString(), customerData.get("address").getAsString(),
                                        customerData.get("email").getAsString(), customerData.get("avatar").getAsString(), customerData.get("token").getAsString(), customerData.get("_id").getAsString(), customerData.get("current_notify_id").getAsInt(),
                                        customerData.get("wallet").getAsInt(), supportNumber);

                            } else {
                                // A false "result" means the code was rejected, so the wrong-code
                                // message is shown.
                                if (isFragmentAttached()) {
                                    if (fragment.verification_code_sendcode_btn != null)
                                        fragment.verification_code_sendcode_btn.setEnabled(true);
                                    fragment.showError("کد فعالسازی اشتباه است");
                                }
                            }
                        } else {
                            if (isFragmentAttached()) {
                                if (fragment.verification_code_sendcode_btn != null)
                                    fragment.verification_code_sendcode_btn.setEnabled(true);
                                fragment.showError("خطا در ثبت نام");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable exception) {
                        // A network or parse failure hides the dialog, re-enables the button and
                        // shows the registration error.
                        if (dialogHelper != null)
                            dialogHelper.hide();
                        if (isFragmentAttached()) {
                            if (fragment.verification_code_sendcode_btn != null)
                                fragment.verification_code_sendcode_btn.setEnabled(true);
                            fragment.showError("خطا در ثبت نام");
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
        } else {
            // When offline, no dialog is shown. The button is re-enabled and the no-connection
            // message appears.
            if (isFragmentAttached()) {
                if (fragment.verification_code_sendcode_btn != null)
                    fragment.verification_code_sendcode_btn.setEnabled(true);
                fragment.showError("شما به اینترنت متصل نیستید");
            }
        }
    }

    /**
     * Swaps the spinner and the send button's text. Passing true shows the spinner and hides the
     * text, and false does the reverse.
     */
    private void setLoading(boolean isLoading) {
        try {
            // Makes no change when the fragment is null, the spinner view is missing or the host
            // activity is finishing. Any exception is swallowed.
            if (isFragmentAttached() && fragment.verify_loading != null && !fragment.getIntroActivity().isFinishing()) {
                if (isLoading) {
                    if (fragment.verify_loading != null)
                        fragment.verify_loading.setVisibility(View.VISIBLE);
                    if (fragment.verification_code_sendcode_btn_txt != null)
                        fragment.verification_code_sendcode_btn_txt.setVisibility(View.GONE);
                } else {
                    if (fragment.verify_loading != null)
                        fragment.verify_loading.setVisibility(View.GONE);
                    if (fragment.verification_code_sendcode_btn_txt != null)
                        fragment.verification_code_sendcode_btn_txt.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only tests the reference for null and does not consult the fragment's Android lifecycle
     * state.
     */
    public boolean isFragmentAttached() {
        return fragment != null;
    }
}
