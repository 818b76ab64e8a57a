/*
 * Sends the main screen's server requests and routes each reply back to MainActivity, a caller's
 * callback or a payment dialog. Most request methods send the session's customer id and token with
 * their own arguments, run the call on the IO scheduler and deliver the reply on the Android main
 * thread. Each subscription goes into the application-wide disposable container under a string
 * key, and some keys are shared: save_travel by both trip-saving methods, costreq by both cost
 * methods, get_user_info by both profile fetches. Booking a trip takes two steps: an HTTP save
 * returns a travel id, then that id is confirmed over the shared socket before the activity is
 * told a taxi was found. One DialogManager is shared by every method that shows a progress dialog.
 */
package ir.telteno.passenger.MainPage;

import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.onesignal.OneSignal;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.socket.client.Socket;

import ir.telteno.passenger.api.ApiCallback;
import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.payment.PaymentAmountDialog;
import ir.telteno.passenger.response.DiscountResponse;
import ir.telteno.passenger.response.MessageResponse;
import ir.telteno.passenger.response.PaymentResponse;
import ir.telteno.passenger.response.ServiceItem;
import ir.telteno.passenger.response.TripResponses;
import ir.telteno.passenger.response.WalletResponse;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.Callback;
import ir.telteno.passenger.utils.CompositeDisposable;
import ir.telteno.passenger.utils.DialogManager;
import ir.telteno.passenger.utils.DisposableObserver;
import ir.telteno.passenger.utils.LoadingDialog;
import ir.telteno.passenger.utils.socket.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-request state of its own. Replies are written into MainActivity fields such as
 * originCity, destinationCity and connected, or passed to activity methods, callbacks and dialogs.
 */
public class MainPageRequests {

    /**
     * Starts as a LoadingDialog that the user cannot cancel. It is reassigned to the result of
     * createDialog each time a method opens progress, but show and hide always go through
     * progressHelper, not through this field.
     */
    private LoadingDialog progressDialog;
    public ApiService apiService;
    /**
     * Taken from the application instance when this object is created, so requests added here
     * share one container with the rest of the app. The string passed to add and remove is the
     * only handle on a request.
     */
    CompositeDisposable disposables = teltenoApplication.getInstance().getCompositeDisposable();
    /**
     * Supplies the customer id, token and travel id sent below. It also stores the map key, the
     * update package name and the update counter written by checkForUpdate.
     */
    AppPreferences session;
    /**
     * One helper for all progress dialogs in this class. A method that hides progress calls hide
     * on this same instance, whichever method opened the dialog.
     */
    DialogManager progressHelper = new DialogManager();
    Socket eventSocket;
    TravelSocketController socketController;
    /**
     * Target of almost every reply. Several methods read or write its public fields and views
     * directly, so those members have to exist before any request is sent.
     */
    MainActivity mainActivity;

    /**
     * Package-private, so only code in the MainPage package can build this object.
     */
    MainPageRequests(MainActivity mainActivity, ApiService apiService, AppPreferences session) {
        this.mainActivity = mainActivity;
        this.apiService = apiService;
        this.session = session;
        // The socket comes from the application instance. The socket controller is built on that
        // same socket and session.
        eventSocket = ((teltenoApplication) teltenoApplication.getAppContext()).getSocket();
        socketController = new TravelSocketController(mainActivity, eventSocket, session);
        // This first dialog cannot be dismissed by the user. Later progress dialogs come from
        // progressHelper with the flag passed to createDialog.
        progressDialog = new LoadingDialog(mainActivity, 0).setCanBeCanceled(false);
    }

    /**
     * Gives callers the controller built in the constructor, so they use the same socket instance
     * as the trip confirmation emits.
     */
    public TravelSocketController getSocketController() {
        return socketController;
    }

    /**
     * Registers the controller's socket events.
     */
    public void registerSocketEvents() {
        socketController.registerEvents();
    }


    /**
     * Passes the key straight to the shared container. Keys used in this class include
     * save_travel, costreq, get_Around_taxies and get_user_info.
     */
    public void removeRequest(String name) {
        disposables.remove(name);
    }

    /**
     * Registers this device's push subscription id with the server. The callback gets onSuccess
     * when the server's flag is true, onFailure("") when it is false, and the exception message
     * when the call fails.
     */
    public void sendPushPlayerId(final ApiCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("customer_id", session.getId());
        body.addProperty("token", session.getToken());
        // The player id is read from the OneSignal SDK at call time, so it reflects the
        // subscription state when this method runs.
        body.addProperty("player_id", OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId());

        // The observer is raw, so each reply arrives as Object and is cast to ResultHolder. A
        // reply of any other type fails at the cast inside onNext.
        disposables.add("send_push_id", apiService.sendPushId(body).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver() {
            @Override
            public void onNext(Object response) {
                handleResult((TripResponses.ResultHolder) response);
            }

            public void handleResult(TripResponses.ResultHolder response) {
                if (response.getResult()) {
                    callback.onSuccess();
                } else
                    callback.onFailure("");
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onFailure(throwable.getMessage());
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    /**
     * Sends the typed text with the activity's current position, so the server can rank places
     * near the user. A true result hands the places array to showSearchResults.
     */
    public void autoCompleteSearch(final String text) {
        HashMap<String, String> sendDataHash = new HashMap<>();
        sendDataHash.put("customer_id", session.getId());
        sendDataHash.put("token", session.getToken());
        sendDataHash.put("text", text);
        sendDataHash.put("lat", String.valueOf(mainActivity.currentLat));
        // The server reads longitude under keys ending in "lan", here and in every other request
        // in this class.
        sendDataHash.put("lan", String.valueOf(mainActivity.currentLng));
        disposables.add("auto_complete_search", apiService.autoCompleteSearch(sendDataHash).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<TripResponses.ResultDataHolder>() {
            @Override
            public void onNext(TripResponses.ResultDataHolder autoCompleteData) {
                handleResult(autoCompleteData);
            }

            public void handleResult(TripResponses.ResultDataHolder autoCompleteData) {
                // A false result flag shows nothing, so an empty or rejected search leaves the
                // previous results on screen.
                if (autoCompleteData.getResult().get("result").getAsBoolean())
                    mainActivity.showSearchResults(autoCompleteData.getResult().getAsJsonArray("places"));
            }

            @Override
            public void onError(Throwable e) {
                // Any transport or parse error shows the same fixed message through the
                // application's message helper.
                teltenoApplication.getInstance().showMessage("خطایی رخ داده است", mainActivity);
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    /**
     * Posts a new trip, then confirms it over the socket. Only a true socket reply leads to
     * onTaxiFound. The body uses the customerId argument, while the socket payload uses the
     * session's id.
     */
    public void saveTravel(String customerId, String sourceLat, String sourceLng, String destinationLat, String destinationLng,
                           String customerLat, String customerLng, String cost, String paymentType, String discountCode, ServiceItem selectedService,
                           String secondDestinationLat, String secondDestinationlng, boolean isTwoWay, int stopTimeValue, String stopTime) {
        JsonObject body = new JsonObject();
        body.addProperty("customer_id", customerId);
        body.addProperty("source_lat", sourceLat);
        body.addProperty("source_lan", sourceLng);
        body.addProperty("destination_lat", destinationLat);
        body.addProperty("destination_lan", destinationLng);
        body.addProperty("customer_lat", customerLat);
        body.addProperty("customer_lan", customerLng);
        body.addProperty("cost", cost);
        // Only the selected service's title is sent here; saveTravelWithDetails also sends its id.
        body.addProperty("service_type", selectedService.getServiceTitle());
        body.addProperty("payment_type", paymentType);
        body.addProperty("discount_code", discountCode);
        body.addProperty("token", session.getToken());
        body.addProperty("second_destination_lat", secondDestinationLat);
        body.addProperty("second_destination_lan", secondDestinationlng);
        body.addProperty("stop_time", stopTime);
        body.addProperty("stop_time_value", stopTimeValue);
        body.addProperty("is_two_way", isTwoWay);

        // Progress stays visible across the HTTP call only. It is hidden before the socket emit,
        // so no dialog covers the wait for the socket reply.
        progressDialog = progressHelper.createDialog(mainActivity, true);
        progressHelper.show();
        disposables.add("save_travel", apiService.saveTravel(body).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<TripResponses.ResultDataHolder>() {
            @Override
            public void onNext(TripResponses.ResultDataHolder response) {
                handleResult(response);
            }

            public void handleResult(final TripResponses.ResultDataHolder response) {
                // A null result object is treated like a connection failure and reported with code
                // 2 and a fixed message.
                if (response.getResult() != null) {
                    progressHelper.hide();

                    // The result flag picks the path. True starts socket confirmation; false
                    // reports code 0 with the server's message text.
                    if (response.getResult().get("result").getAsBoolean()) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // travel_id is read as a string and reused unchanged in the
                            // onTaxiFound call below.
                            jsonObject.put("travel_id", response.getResult().get("travel_id").getAsString());
                            jsonObject.put("customer_id", session.getId());
                            jsonObject.put("token", session.getToken());
                        } catch (JSONException ignored) {
                        }
                        // The reply callback runs on the socket library's thread, not on the
                        // main-thread scheduler used for the HTTP reply.
                        eventSocket.emit("customer_confirm_travel", jsonObject, new ResponseCallback() {
                            @Override
                            public void onResponse(Object... responseData) {
                                // A null first element ends here with no call to the activity, and
                                // the progress dialog has already been hidden.
                                if (responseData[0] != null) {
                                    try {
                                        // The reply must hold an object under "result" with a
                                        // boolean "result". For example, a nested result of true
                                        // calls onTaxiFound with the saved travel id, while false
                                        // calls postSaveTravelError(1, "").
                                        if (((JSONObject) responseData[0]).getJSONObject("result").getBoolean("result"))
                                            mainActivity.onTaxiFound(response.getResult().get("travel_id").getAsString());
                                        else
                                            mainActivity.postSaveTravelError(1, "");
                                    } catch (JSONException ignored) {
                                    }
                                }
                            }

                            @Override
                            public void onFailure() {
                                // A socket failure is reported with the same code 1 as a false
                                // confirmation, so the activity cannot tell them apart.
                                mainActivity.postSaveTravelError(1, "");

                            }
                        });
                    } else
                        mainActivity.postSaveTravelError(0, response.getResult().get("message").getAsString());
                } else {
                    progressHelper.hide();
                    mainActivity.postSaveTravelError(2, "خطا در برقراری اتصال.لطفا مجددا تلاش فرمایید");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Network or parse errors end like a null result: dialog hidden, code 2 with the
                // fixed message.
                progressHelper.hide();
                mainActivity.postSaveTravelError(2, "خطا در برقراری اتصال.لطفا مجددا تلاش فرمایید");
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    /**
     * Same two-step save and confirm as saveTravel, with the same error codes. The body also
     * carries the service id, contact details, a description and the after-pay flag.
     */
    public void saveTravelWithDetails(String customerId, String sourceLat, String sourceLng, String destinationLat, String destinationLng,
                                      String customerLat, String customerLng, String cost, String paymentType, String discountCode, ServiceItem selectedService,
                                      String secondDestinationLat, String secondDestinationlng, boolean isTwoWay, int stopTimeValue, String stopTime,
                                      String fullName, String phoneNumber, String address, String description, boolean isAfterPay) {
        JsonObject body = new JsonObject();
        body.addProperty("customer_id", customerId);
        body.addProperty("source_lat", sourceLat);
        body.addProperty("source_lan", sourceLng);
        body.addProperty("destination_lat", destinationLat);
        body.addProperty("destination_lan", destinationLng);
        body.addProperty("customer_lat", customerLat);
        body.addProperty("customer_lan", customerLng);
        body.addProperty("cost", cost);
        body.addProperty("service_type", selectedService.getServiceTitle());
        body.addProperty("payment_type", paymentType);
        // service_type_id is sent next to service_type, so the server gets both the title and the
        // id of the chosen service.
        body.addProperty("service_type_id", selectedService.getServiceId());
        body.addProperty("discount_code", discountCode);
        body.addProperty("token", session.getToken());
        body.addProperty("second_destination_lat", secondDestinationLat);
        body.addProperty("second_destination_lan", secondDestinationlng);
        body.addProperty("stop_time", stopTime);
        body.addProperty("stop_time_value", stopTimeValue);
        body.addProperty("is_two_way", isTwoWay);
        body.addProperty("full_name", fullName);
        body.addProperty("phone_number", phoneNumber);
        body.addProperty("address", address);
        // The description argument is sent under the key "info".
        body.addProperty("info", description);
        // The after-pay choice is sent as a JSON boolean under "afterpay".
        body.addProperty("afterpay", isAfterPay);

        progressDialog = progressHelper.createDialog(mainActivity, true);
        progressHelper.show();
        // Uses the same saveTravel endpoint and the same save_travel key as saveTravel, so a
        // request from either method is stored under one name.
        disposables.add("save_travel", apiService.saveTravel(body).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<TripResponses.ResultDataHolder>() {
            @Override
            public void onNext(TripResponses.ResultDataHolder response) {
                handleResult(response);
            }

            public void handleResult(final TripResponses.ResultDataHolder response) {
                if (response.getResult() != null) {
                    progressHelper.hide();

                    if (response.getResult().get("result").getAsBoolean()) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("travel_id", response.getResult().get("travel_id").getAsString());
                            jsonObject.put("customer_id", session.getId());
                            jsonObject.put("token", session.getToken());
                        } catch (JSONException ignored) {
                        }
                        // Confirmation payload and reply handling match saveTravel, including code
                        // 1 for both a false reply and a socket failure.
                        eventSocket.emit("customer_confirm_travel", jsonObject, new ResponseCallback() {
                            @Override
                            public void onResponse(Object... responseData) {
                                if (responseData[0] != null) {
                                    try {
                                        if (((JSONObject) responseData[0]).getJSONObject("result").getBoolean("result"))
                                            mainActivity.onTaxiFound(response.getResult().get("travel_id").getAsString());
                                        else
                                            mainActivity.postSaveTravelError(1, "");
                                    } catch (JSONException ignored) {
                                    }
                                }
                            }

                            @Override
                            public void onFailure() {
                                mainActivity.postSaveTravelError(1, "");

                            }
                        });
                    } else
                        mainActivity.postSaveTravelError(0, response.getResult().get("message").getAsString());
                } else {
                    progressHelper.hide();
                    mainActivity.postSaveTravelError(2, "خطا در برقراری اتصال.لطفا مجددا تلاش فرمایید");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                progressHelper.hide();
                mainActivity.postSaveTravelError(2, "خطا در برقراری اتصال.لطفا مجددا تلاش فرمایید");
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    /**
     * Resolves a coordinate to a place name for the status text of the given type. For type 0 or 1
     * it also stores the place id as the origin or destination city.
     */
    public void loadCenterMarkerAddress(final int type, final String lat, final String lng) {
        Map<String, String> sendDataHash = new HashMap<>();
        sendDataHash.put("lat", lat);
        sendDataHash.put("lan", lng);
        sendDataHash.put("customer_id", session.getId());
        sendDataHash.put("token", session.getToken());
        disposables.add("centermarkeraddress", apiService.getCenterMarkerAddress(sendDataHash).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<TripResponses.ResultDataHolder>() {
            @Override
            public void onNext(TripResponses.ResultDataHolder result) {
                handleResult(result);
            }

            public void handleResult(final TripResponses.ResultDataHolder result) {
                if (result.getResult().get("result").getAsBoolean()) {
                    String address = result.getResult().get("place_name").getAsString();
                    // Type 0 writes originCity and type 1 writes destinationCity. Any other type
                    // only updates the status text.
                    if (type == 0)
                        mainActivity.originCity = result.getResult().get("place_id").getAsString();
                    else if (type == 1)
                        mainActivity.destinationCity = result.getResult().get("place_id").getAsString();

                    // The place name is shown for the same type that was requested, so status rows
                    // for origin and destination stay separate.
                    mainActivity.setStatusText(type, address);
                } else mainActivity.setStatusText(type, "خارج از محدوده");
            }

            // Errors are ignored, so the status text keeps its earlier value when the lookup
            // fails.
            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    /**
     * Fetches the customer's info and passes the raw result object to the callback.
     */
    public void fetchUserInfo(final ApiCallback callback) {
        Map<String, String> sendDataHash = new HashMap<>();
        sendDataHash.put("customer_id", session.getId());
        sendDataHash.put("token", session.getToken());
        disposables.add("get_user_info", apiService.getUserInfo(sendDataHash).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<TripResponses.ResultDataHolder>() {
            @Override
            public void onNext(TripResponses.ResultDataHolder response) {
                handleResult(response);
            }

            public void handleResult(TripResponses.ResultDataHolder response) {
                // A null result calls neither onSuccess nor onFailure; only a failed call reaches
                // onFailure.
                if (response.getResult() != null) {
                    callback.onSuccess(response.getResult());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onFailure("خطا در برقراری اتصال.لطفا مجددا تلاش فرمایید");

            }

            @Override
            public void onComplete() {
            }
        }));
    }

    /**
     * Loads the taxis near a point for one service type and hands them to the activity's marker
     * update.
     */
    public void getAroundTaxies(final String lat, final String lng, final String service) {
        // Dropping the previous key first keeps at most one nearby-taxi request under this name. A
        // quick series of map moves then leaves only the last request stored.
        disposables.remove("get_Around_taxies");
        // The loading view is shown only if the activity has already created it.
        if (mainActivity.loadingView != null)
            mainActivity.showLoading(true);
        Map<String, String> sendDataHash = new HashMap<>();
        sendDataHash.put("lat", lat);
        sendDataHash.put("lan", lng);
        sendDataHash.put("customer_id", session.getId());
        sendDataHash.put("service_type", service);
        sendDataHash.put("token", session.getToken());
        disposables.add("get_Around_taxies", apiService.getAroundTaxies(sendDataHash).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<TripResponses.ResultDataHolder>() {
            @Override
            public void onNext(TripResponses.ResultDataHolder response) {
                handleResult(response);
            }

            public void handleResult(final TripResponses.ResultDataHolder response) {
                if (response.getResult() != null) {
                    // hide is called even though this method never shows a dialog through the
                    // helper; the success path does not call showLoading(false) itself.
                    progressHelper.hide();

                    // True passes the taxis_list array; false calls updateDriverMarkers(false,
                    // null), so the activity must accept a null list.
                    if (response.getResult().get("result").getAsBoolean()) {
                        JsonArray aroundCars = response.getResult().getAsJsonArray("taxis_list");
                        mainActivity.updateDriverMarkers(true, aroundCars);
                    } else mainActivity.updateDriverMarkers(false, null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // On error the helper dialog is hidden, a toast is shown, and the loading view is
                // turned off if it exists.
                progressHelper.hide();
                mainActivity.showToast("خطا در دریافت اطلاعات");
                if (mainActivity.loadingView != null)
                    mainActivity.showLoading(false);
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    /**
     * Checks the app's update status and stores any map key the server returns. The dialog shown
     * depends on the result string.
     */
    public void checkForUpdate() {
        // The update check runs only while the application's network checker is enabled. Otherwise nothing
        // is sent and no dialog can appear.
        if (teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()) {
            HashMap<String, String> sendDataHash = new HashMap<>();
            // The version sent is the fixed value 10, not a value read from the package.
            sendDataHash.put("current_version", String.valueOf(10));
            sendDataHash.put("token", session.getToken());
            disposables.add("update_checker", apiService.checkUpdate(sendDataHash).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<TripResponses.MapKeyResponse>() {
                @Override
                public void onNext(TripResponses.MapKeyResponse response) {
                    handleResult(response);
                }

                public void handleResult(TripResponses.MapKeyResponse response) {
                    // Any successful reply marks the activity as connected, whatever the result
                    // string is.
                    mainActivity.connected = true;
                    JsonObject result = response.getResult();
                    Log.e("result", result.toString());
                    String mapKey = response.getGoogleMapApiKey();
                    // Only a non-empty key overwrites the stored one, so an empty field keeps the
                    // key already in the session.
                    if (!mapKey.equalsIgnoreCase("")){
                        session.setKey(mapKey);
                    }
                    // "no_update" and any string not matched below show nothing.
                    if (result.get("result").getAsString() != null && !result.get("result").getAsString().equals("no_update")) {
                        if (result.get("result").getAsString().equals("not_active")) {
                            String message = result.get("message").getAsString();
                            // not_active shows dialog type 2 with the server's message and no URL.
                            mainActivity.dialogHelper.showAlertDialog(2, "", message);
                        } else if (result.get("result").getAsString().equals("force_update")) {
                            String updateUrl = result.get("url").getAsString();
                            // force_update shows dialog type 1 with the download URL.
                            mainActivity.dialogHelper.showAlertDialog(1, updateUrl, null);
                        } else if (result.get("result").getAsString().equals("deprecated")) {
                            String updateUrl = result.get("url").getAsString();
                            String packageName = result.get("package_name").getAsString();
                            // deprecated also stores the package name in the session before
                            // showing dialog type 3.
                            session.setUpdatePackageName(packageName);
                            mainActivity.dialogHelper.showAlertDialog(3, updateUrl, null);
                        } else if (result.get("result").getAsString().equals("normal_update")) {
                            String updateUrl = result.get("url").getAsString();
                            // The counter runs 0 through 7 and then wraps. Dialog type 0 appears
                            // only at 0 and 7, so two of every eight normal_update replies show
                            // it.
                            int updateCounter = session.getUpdateCount();
                            if (updateCounter == 0 || updateCounter == 7)
                                mainActivity.dialogHelper.showAlertDialog(0, updateUrl, null);
                            // Worked case: at a stored value of 7 the dialog shows, and 7 + 1
                            // equals 8, so the counter resets to 0. The next reply then shows the
                            // dialog again and stores 1.
                            if ((updateCounter + 1) == 8) session.setUpdateCount(0);
                            else session.setUpdateCount(updateCounter + 1);
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable) {}

                @Override
                public void onComplete() {}
            }));
        }
    }

    /**
     * Like requestCost, but it resets the cost views at once and writes the reply into the
     * activity's request popup instead of a callback. The callback is used only on failure.
     */
    public void requestCostWithPreview(final int dialogType, String sLat, String sLng, String dLat, String dLng,
                                       final int stopTimeValue, final boolean isTwoWay, String secondDestinationLat, String secondDestinationlng, final String discountCode, final int discountAmount, String service, final ApiCallback callback) {
        disposables.remove("costreq");

        // Type 0 targets the request-travel popup views on the activity; any other value targets
        // mainActivity.dialog.
        if (dialogType == 0) {
            mainActivity.request_travel_popup_cost_txt.setText("در حال محاسبه قیمت");
            mainActivity.request_travel_popup_cost_unit.setVisibility(View.GONE);
            // Masking with the inverse of STRIKE_THRU_TEXT_FLAG clears only the strike-through bit
            // and keeps the other paint flags, so an earlier discounted price no longer looks
            // struck out.
            mainActivity.request_travel_popup_cost_txt.setPaintFlags(mainActivity.request_travel_popup_cost_txt.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            mainActivity.request_travel_popup_discounted_txt.setText("...");
            // The discount text is reset and hidden until a new cost arrives.
            mainActivity.request_travel_popup_discounted_txt.setVisibility(View.GONE);

        } else {
            mainActivity.dialog.costTxt.setText("در حال محاسبه قیمت");
            mainActivity.dialog.costUnitTxt.setVisibility(View.GONE);
            mainActivity.dialog.costTxt.setPaintFlags(mainActivity.dialog.costTxt.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            mainActivity.dialog.discountTxt.setText("...");
            mainActivity.dialog.discountTxt.setVisibility(View.GONE);
        }

        HashMap<String, String> sendDataHash = new HashMap<>();
        sendDataHash.put("source_lat", sLat);
        sendDataHash.put("source_lan", sLng);
        sendDataHash.put("destination_lat", dLat);
        sendDataHash.put("destination_lan", dLng);
        sendDataHash.put("second_destination_lat", secondDestinationLat);
        sendDataHash.put("second_destination_lan", secondDestinationlng);
        sendDataHash.put("service_type", service);
        sendDataHash.put("customer_id", session.getId());
        sendDataHash.put("token", session.getToken());

        // stopTimeValue and isTwoWay are passed in the same argument positions as in requestCost.
        disposables.add("costreq", apiService.calculateCost(stopTimeValue, isTwoWay, sendDataHash).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<TripResponses.ResultDataHolder>() {
            @Override
            public void onNext(TripResponses.ResultDataHolder response) {
                handleResult(response);
            }

            public void handleResult(TripResponses.ResultDataHolder response) {
                if (response.getResult() != null) {
                    // A false result flag leaves the views in their "calculating" state, because
                    // only a true flag calls updateRequestPopup.
                    if (response.getResult().get("result").getAsBoolean())
                        mainActivity.updateRequestPopup(response.getResult().get("travel_cost").getAsInt(), discountCode, discountAmount, response.getResult().get("is_free").getAsBoolean(), response.getResult().get("message").getAsString());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors pass an empty message to the callback; the views are not restored here.
                callback.onFailure("");
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    /**
     * discountCode and discountAmount are not sent to the server. They are handed back
     * unchanged in onSuccess, next to the cost, is_free and message from the reply.
     */
    public void requestCost(int travelType, String sLat, String sLng, String dLat, String dLng, int stopTimeValue,
                            final boolean isTwoWay, String secondDest_lat, String secondDest_lng,
                            final String discountCode, final int discountAmount, String serviceType, final ApiCallback callback) {
        // Shares the costreq key with requestCostWithPreview. Removing it first leaves only the
        // newest cost request stored under that name.
        disposables.remove("costreq");

        HashMap<String, String> sendDataHash = new HashMap<>();
        sendDataHash.put("source_lat", sLat);
        sendDataHash.put("source_lan", sLng);
        sendDataHash.put("destination_lat", dLat);
        sendDataHash.put("destination_lan", dLng);
        sendDataHash.put("second_destination_lat", secondDest_lat);
        sendDataHash.put("second_destination_lan", secondDest_lng);
        sendDataHash.put("service_type", serviceType);
        sendDataHash.put("customer_id", session.getId());
        sendDataHash.put("token", session.getToken());

        // Progress is shown only by this variant. Its dismissal is tied to the request through the
        // callback set at the end of this method.
        progressDialog = progressHelper.createDialog(mainActivity, true);
        progressHelper.show();

        disposables.add("costreq", apiService.calculateCost(stopTimeValue, isTwoWay, sendDataHash).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<TripResponses.ResultDataHolder>() {
            @Override
            public void onNext(TripResponses.ResultDataHolder response) {
                handleResult(response);
            }

            public void handleResult(TripResponses.ResultDataHolder response) {
                Log.e("result", "result: ");
                // The dialog is hidden as soon as a reply arrives, whether or not the result flag
                // is true.
                if (progressHelper != null)
                    progressHelper.hide();
                if (response.getResult() != null) {
                    // A false result flag or a null result hides the dialog but calls neither
                    // onSuccess nor onFailure.
                    if (response.getResult().get("result").getAsBoolean())
                        callback.onSuccess(response.getResult().get("travel_cost").getAsInt(), discountCode, discountAmount, response.getResult().get("is_free").getAsBoolean(), response.getResult().get("message").getAsString());
                }
            }

            @Override
            public void onError(Throwable e) {
                if (progressHelper != null)
                    progressHelper.hide();
                callback.onFailure("");
            }

            @Override
            public void onComplete() {
            }
        }));

        // Dismissing the progress dialog removes costreq from the container. The hookup is made
        // after the subscription; replies are posted to the main thread, so when this method runs
        // there, the hookup is in place before any reply is handled.
        if (progressHelper != null) {
            progressHelper.setOnDismissCallback(new Callback() {
                @Override
                public void execute() {
                    disposables.remove("costreq");
                }
            });
        }
    }

    /**
     * Reads the wallet balance. Type 1 refreshes the shown wallet and type 2 sets the credit; any
     * other type, a false result or an error changes nothing.
     */
    public void requestWallet(final int type) {
        Map<String, String> sendDataHash = new HashMap<>();
        sendDataHash.put("customer_id", session.getId());
        sendDataHash.put("token", session.getToken());
        disposables.add("wallet_request", apiService.getWallet(sendDataHash).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<WalletResponse>() {
            @Override
            public void onNext(WalletResponse walletResponse) {
                handleResult(walletResponse);
            }

            public void handleResult(WalletResponse walletResponse) {
                if (walletResponse.result) {
                    if (type == 1)
                        mainActivity.refreshWallet(walletResponse.walletData.get("money").getAsInt());
                    else if (type == 2)
                        mainActivity.setCredit(walletResponse.walletData.get("money").getAsInt());
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    /**
     * Asks the server for a payment link for the given amount, then lets the dialog open it or
     * show an error.
     */
    public void requestFirstPayment(final PaymentAmountDialog dialog, int price) {
        Map<String, String> sendDataHash = new HashMap<>();
        sendDataHash.put("customer_id", session.getId());
        sendDataHash.put("token", session.getToken());
        // The price is sent as text in both amount and description; for example, 50000 becomes
        // "50000" in both fields.
        sendDataHash.put("amount", "" + price);
        sendDataHash.put("description", "" + price);
        disposables.add("first_payment_request", apiService.firstPaymentRequest(sendDataHash).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<PaymentResponse>() {
            @Override
            public void onNext(PaymentResponse paymentResponse) {
                handleResult(paymentResponse);
            }

            public void handleResult(PaymentResponse paymentResponse) {
                // True opens the returned link together with its transaction id, so verifyPayment
                // can later be called with that id.
                if (paymentResponse.result)
                    dialog.openPaymentLink(paymentResponse.paymentResult, paymentResponse.transactionId);
                else dialog.showBankGatewayError();
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed call shows the dialog's connection error, which is separate from a
                // rejection by the bank gateway.
                dialog.showConnectionError();
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    /**
     * Confirms a payment by transaction id. Success reports the new balance; a false result clears
     * the pending travel; an error only dismisses loading.
     */
    public void verifyPayment(String transactionId) {
        Map<String, String> sendDataHash = new HashMap<>();
        sendDataHash.put("customer_id", session.getId());
        sendDataHash.put("token", session.getToken());
        sendDataHash.put("transaction_id", transactionId);
        disposables.add("customer_paymentverification", apiService.verifyPayment(sendDataHash).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<WalletResponse>() {
            @Override
            public void onNext(WalletResponse walletResponse) {
                handleResult(walletResponse);
            }

            public void handleResult(WalletResponse walletResponse) {
                // On success the new balance comes from walletData.money and is passed to
                // onWalletCharged.
                if (walletResponse.result)
                    mainActivity.onWalletCharged(walletResponse.walletData.get("money").getAsInt());
                else mainActivity.clearPendingTravel();
            }

            @Override
            public void onError(Throwable throwable) {
                mainActivity.dismissLoading();
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    /**
     * Validates a discount code against the trip's places and cost. When the code is valid, the
     * activity applies the discount to the cost.
     */
    public void checkDiscountCode(final boolean showProgress, String sourcePlaceId, String destinationPlaceId, final String cost, final String discountCode) {
        Map<String, String> sendDataHash = new HashMap<>();
        sendDataHash.put("customer_id", session.getId());
        sendDataHash.put("token", session.getToken());
        sendDataHash.put("source_place_id", sourcePlaceId);
        sendDataHash.put("destination_place_id", destinationPlaceId);
        sendDataHash.put("travel_cost", cost);
        // String.valueOf turns a null code into the text "null", so the key is always present in
        // the map.
        sendDataHash.put("discount_code", String.valueOf(discountCode));

        // showProgress decides both showing and hiding. The reply handlers hide the dialog only if
        // this call showed it.
        if (showProgress) {
            progressDialog = progressHelper.createDialog(mainActivity, true);
            progressHelper.show();
        }

        disposables.add("check_discount_code", apiService.checkDiscountCode(sendDataHash).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<DiscountResponse>() {
            @Override
            public void onNext(DiscountResponse discountResponse) {
                handleResult(discountResponse);
            }

            public void handleResult(DiscountResponse discountResponse) {
                if (showProgress) progressHelper.hide();

                // On success the server's discount amount is passed with the original cost and
                // code; on failure the server's own message is shown.
                if (discountResponse.result)
                    mainActivity.updateCost(discountResponse.discountAmount, cost, discountCode);
                else
                    teltenoApplication.getInstance().showMessage(discountResponse.message, mainActivity);
            }

            @Override
            public void onError(Throwable throwable) {
                if (showProgress) progressHelper.hide();

                teltenoApplication.getInstance().showMessage("خطایی رخ داده است", mainActivity);
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    /**
     * Reloads the stored trip's state and passes it to the activity as if it came in as a live
     * message.
     */
    public void updateTravelInfo(final boolean showProgress) {
        HashMap<String, String> sendDataHash = new HashMap<>();
        sendDataHash.put("customer_id", session.getId());
        sendDataHash.put("token", session.getToken());
        // The travel id comes from the session, so it must have been stored before this is called.
        sendDataHash.put("travel_id", session.getTravelId());

        if (showProgress) {
            progressDialog = progressHelper.createDialog(mainActivity, true);
            progressHelper.show();
        }

        disposables.add("update_travel_info", apiService.updateTravelInfo(sendDataHash).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<TripResponses.ResultDataHolder>() {
            @Override
            public void onNext(TripResponses.ResultDataHolder response) {
                handleResult(response);
            }

            public void handleResult(TripResponses.ResultDataHolder response) {
                if (showProgress) progressHelper.hide();

                if (response.getResult() != null) {
                    try {
                        // The Gson objects are rebuilt as org.json objects through their text
                        // form, because onMessage takes JSONObject.
                        JSONObject travelData = new JSONObject(response.getResult().getAsJsonObject("travel_data").toString());
                        JSONObject taxiData = new JSONObject(response.getResult().getAsJsonObject("taxi_data").toString());
                        // All fields are read before either activity call. A missing or mistyped
                        // field throws into the catch, so neither the wallet nor the trip state is
                        // updated.
                        int walletData = response.getResult().get("wallet").getAsInt();
                        String state = travelData.getString("state");

                        // The wallet is updated before the state message, so onMessage sees the
                        // new balance.
                        mainActivity.postWalletUpdate(walletData);
                        mainActivity.onMessage(state, travelData, taxiData, false);

                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    /**
     * Checks a campaign code. Only a valid code reaches onSuccess, with the server message inside
     * an Object array.
     */
    public void checkCustomerCode(final String code, final ApiCallback callback) {
        HashMap<String, String> sendDataHash = new HashMap<>();
        sendDataHash.put("customer_id", session.getId());
        sendDataHash.put("token", session.getToken());
        sendDataHash.put("customer_code", code);
        // Showing progress is wrapped so that a failure there does not stop the request from being
        // sent.
        try {
            progressDialog = progressHelper.createDialog(mainActivity, true);
            progressHelper.show();
        } catch (Exception ignored) {
        }

        disposables.add("check_customer_code", apiService.checkCustomerCode(sendDataHash).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<MessageResponse>() {
            @Override
            public void onNext(MessageResponse messageResponse) {
                handleResult(messageResponse);
            }

            public void handleResult(MessageResponse messageResponse) {
                try {
                    if (progressHelper != null) progressHelper.hide();
                } catch (Exception ignored) {
                }
                // An invalid code shows a fixed message and calls no callback, so the caller only
                // hears of success or a failed call.
                if (messageResponse.result) callback.onSuccess(new Object[]{messageResponse.message});
                else
                    teltenoApplication.getInstance().showMessage("متاسفانه کد جشنواره شما نامعتبر است", mainActivity);
            }

            @Override
            public void onError(Throwable throwable) {
                try {
                    if (progressHelper != null) progressHelper.hide();
                } catch (Exception ignored) {
                }
                // A failed call passes a fixed retry message to onFailure after trying to hide the
                // dialog.
                callback.onFailure("خطایی رخ داده است.لطفا مجددا تلاش فرمایید");
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    /**
     * Same flow as fetchUserInfo but on the profile endpoint. It uses the same get_user_info key,
     * so the two fetches share one name in the container.
     */
    public void fetchUserProfile(final ApiCallback callback) {
        Map<String, String> sendDataHash = new HashMap<>();
        sendDataHash.put("customer_id", session.getId());
        sendDataHash.put("token", session.getToken());
        disposables.add("get_user_info", apiService.getUserProfile(sendDataHash).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<TripResponses.ResultDataHolder>() {
            @Override
            public void onNext(TripResponses.ResultDataHolder response) {
                handleResult(response);
            }

            public void handleResult(TripResponses.ResultDataHolder response) {
                // As in fetchUserInfo, a null result calls no callback at all.
                if (response.getResult() != null) {
                    callback.onSuccess(response.getResult());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onFailure("خطا در برقراری اتصال.لطفا مجددا تلاش فرمایید");

            }

            @Override
            public void onComplete() {
            }
        }));
    }
}
