/*
 * Validates the registration form, sends it to the server and reports back to the fragment it was
 * built with. registerPhoneNumber trims and checks the phone number and name, stores the number in
 * AppPreferences, strips a leading zero and calls sendRegisterRequest. sendRegisterRequest posts
 * the fields through ApiService on an IO thread. Responses arrive on the main thread and end in
 * onRegisterResult or showError on the fragment. showLoading swaps the register button's text for
 * a spinner while a request runs.
 */
package ir.telteno.passenger.register.RegisterFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.view.View;

import ir.telteno.passenger.R;
import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.response.TripResponses.ResultDataHolder;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.CompositeDisposable;
import ir.telteno.passenger.utils.DialogManager;
import ir.telteno.passenger.utils.DisposableObserver;

import java.util.HashMap;
import java.util.Map;

public class RegisterPresenter {

    RegisterPhoneNumberFragment view;

    ApiService apiService;

    AppPreferences userPreferences;

    CompositeDisposable requestManager = new CompositeDisposable();

    DialogManager progressDialog = new DialogManager();

    public RegisterPresenter(RegisterPhoneNumberFragment view, ApiService apiService, AppPreferences userPreferences) {
        this.view = view;
        this.apiService = apiService;
        this.userPreferences = userPreferences;
    }

    public void sendRegisterRequest(String phoneNumber, String inviteCode, String name, String gender) {
        // A second network check: without a network nothing is sent and a fixed message is shown
        // instead.
        if (teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()) {
            showLoading(true);
            Map<String, String> datas = new HashMap<>();
            // The number arrives without a leading zero, so 9121234567 is sent as 989121234567.
            datas.put("phone_number", "98" + phoneNumber);
            datas.put("caller_number", inviteCode);
            datas.put("name", name);
            datas.put("sex", gender);

            // Work is subscribed on the IO scheduler and observed on the Android main thread, so
            // the callbacks below can touch the fragment's views.
            requestManager.add("register_req", apiService.register(datas)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(new DisposableObserver() {
                        @Override
                        public void onNext(Object value) {
                            // Each emitted value is expected to be a ResultDataHolder.
                            handleResult((ResultDataHolder) value);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed request hides the spinner and shows the fixed registration
                            // error; showError also re-enables the button.
                            showLoading(false);
                            if (isViewAttached())
                                view.showError(view, "خطا در ثبت نام");
                        }

                        @Override
                        public void onComplete() {

                        }

                        // The loading indicator is hidden before parsing. Any exception while
                        // reading "result" is shown as a registration error.
                        public void handleResult(ResultDataHolder data) {
                            showLoading(false);
                            try {
                                // A true result flag goes to onRegisterResult, which moves to
                                // verification; false shows the fixed error.
                                if (data.getResult().get("result").getAsBoolean()) {
                                    if (isViewAttached()) {
                                        view.onRegisterResult(view, data.getResult().get("result").getAsBoolean());
                                    }
                                } else {
                                    if (isViewAttached()) {
                                        view.showError(view, "خطا در ثبت نام");
                                    }
                                }

                            } catch (Exception ignored) {
                                if (isViewAttached())
                                    view.showError(view, "خطا در ثبت نام");
                            }
                        }
                    }));
        } else {
            if (isViewAttached()) {
                view.showError(view, "شما به اینترنت متصل نیستید");
            }
        }
    }


    public void registerPhoneNumber(String phoneNumber, String inviteCode, String name, String gender) {
        // The checks run in order and stop at the first failure, each reporting through showError,
        // which also re-enables the button.
        if (phoneNumber.trim().equals("")) {
            if (isViewAttached()) {
                view.showError(view, view.getResources().getString(R.string.err_enter_number));
            }
            return;
        }

        // Only trimmed lengths 10 and 11 pass: 09121234567 has 11 characters and 9121234567 has
        // 10, while 12 or more, or 9 or fewer, is rejected.
        if (phoneNumber.trim().length() >= 12 || phoneNumber.trim().length() <= 9) {
            if (isViewAttached()) {
                view.showError(view, view.getResources().getString(R.string.err_wrong_number));
            }
            return;
        }

        // The number is saved before the name check, so it is kept even when registration stops
        // for an empty name, and the fragment prefills it next time.
        userPreferences.setPhoneNumberEnteredForCode(phoneNumber.trim());

        if (name.trim().equals("")) {
            if (isViewAttached()) {
                view.showError(view, "لطفا نام را وارد کنید");
            }
            return;
        }

        // a leading zero is dropped since the request prefixes the country code
        if (!phoneNumber.trim().substring(0, 1).equals("0")) {
            // The 10–11 length rule guarantees substring(0, 1) has a character to read. The invite
            // code is sent trimmed either way, and a blank one as an empty string.
            sendRegisterRequest(phoneNumber.trim(),
                    inviteCode.trim().equalsIgnoreCase("") ? "" : inviteCode.trim(),
                    name.trim(),
                    gender);
        } else {
            // 09121234567 loses its zero and becomes 9121234567, the same value a 10-digit entry
            // is sent as.
            sendRegisterRequest(phoneNumber.trim().substring(1),
                    inviteCode.trim().equalsIgnoreCase("") ? "" : inviteCode.trim(),
                    name.trim(),
                    gender);
        }
    }

    /**
     * Only a null check on the fragment reference set in the constructor.
     */
    public boolean isViewAttached() {
        return view != null;
    }

    private void showLoading(boolean status) {
        try {
            // The view fields are nulled when the fragment's views are unbound, and the activity
            // may be finishing, so each is checked; any remaining exception is ignored.
            if (isViewAttached() && view.register_loading != null && !view.getIntroActivity().isFinishing()) {
                // true shows the spinner and hides the button text; false does the reverse.
                if (status) {
                    if(view.register_loading != null){
                        view.register_loading.setVisibility(View.VISIBLE);
                    }
                    if(view.rl_btn_register_txt != null){
                        view.rl_btn_register_txt.setVisibility(View.GONE);
                    }
                } else {
                    if(view.register_loading != null){
                        view.register_loading.setVisibility(View.GONE);
                    }
                    if(view.rl_btn_register_txt != null){
                        view.rl_btn_register_txt.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

}
