package ir.telteno.passenger.MainPage;

import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import com.google.a.m;
import com.onesignal.an;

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
import ir.telteno.passenger.utils.Components.LoadingDialog;
import ir.telteno.passenger.utils.socket.EventSocket;
import ir.telteno.passenger.utils.socket.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and sends the passenger-side requests for the main screen and hands results back to
 * MainActivity. Each request is registered in the application-wide disposable registry under a
 * string key, so requests that share a key, such as "save_travel", "costreq" and "get_user_info",
 * share one registry entry. Server field names are kept as the server expects them, including
 * "lan" for longitude.
 */
public class MainPageRequests {

    private LoadingDialog progressDialog;
    public ApiService apiService;
    CompositeDisposable socketClient = teltenoApplication.getInstance().getCompositeDisposable();
    AppPreferences session;
    DialogManager progressHelper = new DialogManager();
    EventSocket eventSocket;
    TravelSocketController taxiMarkerManager;
    MainActivity mainActivity;

    MainPageRequests(MainActivity mainActivity, ApiService apiService, AppPreferences session) {
        this.mainActivity = mainActivity;
        this.apiService = apiService;
        this.session = session;
        // The socket comes from the application instance. The marker controller is built on that
        // same socket and session.
        eventSocket = ((teltenoApplication) teltenoApplication.getAppContext()).getSocket();
        taxiMarkerManager = new TravelSocketController(mainActivity, eventSocket, session);
        // Starts as a non-cancelable dialog. Requests that show a loading dialog replace it with a
        // new one from the dialog helper.
        progressDialog = new LoadingDialog(mainActivity, 0).cancelable(false);
    }

    public TravelSocketController getTaxiMarkerManager() {
        return taxiMarkerManager;
    }

    /**
     * Re-registers the controller's socket events, presumably so marker updates start again.
     */
    public void refreshTaxiMarkers() {
        taxiMarkerManager.registerEvents();
    }


    /**
     * Removes whatever request is registered under the given key.
     */
    public void removeRequest(String name) {
        socketClient.remove(name);
    }

    /**
     * Sends the push player id with the session's customer id and token. A false result fails with
     * an empty message, and a transport error fails with the exception's message.
     */
    public void sendPushPlayerId(final ApiCallback callback) {
        m obj = new m();
        obj.a("customer_id", session.getCustomerId());
        obj.a("token", session.getToken());
        obj.a("player_id", an.p().a().a());

        socketClient.add("send_push_id", apiService.sendPushId(obj).a(b.b.a.b.a_2.a()).b(b.b.g.a_2.a()).c(new DisposableObserver() {
            @Override
            public void a_(Object rs) {
                a((TripResponses.ResultHolder) rs);
            }

            public void a(TripResponses.ResultHolder rs) {
                if (rs.isResult()) {
                    callback.onSuccess();
                } else
                    callback.onFailure("");
            }

            @Override
            public void a(Throwable throwable) {
                callback.onFailure(throwable.getMessage());
            }

            @Override
            public void j_() {
            }
        }));
    }

    /**
     * The current map position is sent so the server can rank results. Results are shown only when
     * result is true, and a false result shows nothing.
     */
    public void autoCompleteSearch(final String text) {
        HashMap<String, String> sendDataHash = new HashMap<>();
        sendDataHash.put("customer_id", session.getCustomerId());
        sendDataHash.put("token", session.getToken());
        sendDataHash.put("text", text);
        sendDataHash.put("lat", String.valueOf(mainActivity.currentLat));
        sendDataHash.put("lan", String.valueOf(mainActivity.currentLng));
        socketClient.add("auto_complete_search", apiService.autoCompleteSearch(sendDataHash).a(b.b.a.b.a_2.a()).b(b.b.g.a_2.a()).c(new DisposableObserver<TripResponses.ResultDataHolder>() {
            @Override
            public void a_(TripResponses.ResultDataHolder autoCompleteData) {
                a(autoCompleteData);
            }

            public void a(TripResponses.ResultDataHolder autoCompleteData) {
                if (autoCompleteData.getData().b("result").g())
                    mainActivity.showSearchResults(autoCompleteData.getData().c("places"));
            }

            @Override
            public void a(Throwable e) {
                teltenoApplication.getInstance().showMessage("خطایی رخ داده است", mainActivity);
            }

            @Override
            public void j_() {
            }
        }));
    }

    public void saveTravel(String customerId, String sourceLat, String sourceLng, String destinationLat, String destinationLng,
                           String customerLat, String customerLng, String cost, String paymentType, String discountCode, ServiceItem selectedService,
                           String secondDestinationLat, String secondDestinationlng, boolean isTwoWay, int stopTimeValue, String stopTime) {
        m obj = new m();
        obj.a("customer_id", customerId);
        obj.a("source_lat", sourceLat);
        obj.a("source_lan", sourceLng);
        obj.a("destination_lat", destinationLat);
        obj.a("destination_lan", destinationLng);
        obj.a("customer_lat", customerLat);
        obj.a("customer_lan", customerLng);
        obj.a("cost", cost);
        obj.a("service_type", selectedService.getType());
        obj.a("payment_type", paymentType);
        obj.a("discount_code", discountCode);
        obj.a("token", session.getToken());
        obj.a("second_destination_lat", secondDestinationLat);
        obj.a("second_destination_lan", secondDestinationlng);
        obj.a("stop_time", stopTime);
        obj.a("stop_time_value", stopTimeValue);
        obj.a("is_two_way", isTwoWay);

        progressDialog = progressHelper.createLoading(mainActivity, true);
        progressHelper.show();
        // Saving is a two-step flow. The HTTP save returns a travel_id, and that id is then
        // confirmed over the event socket. onTaxiFound fires only if the socket reply's nested
        // result.result is true.
        socketClient.add("save_travel", apiService.saveTravel(obj).a(b.b.a.b.a_2.a()).b(b.b.g.a_2.a()).c(new DisposableObserver<TripResponses.ResultDataHolder>() {
            @Override
            public void a_(TripResponses.ResultDataHolder response) {
                a(response);
            }

            public void a(final TripResponses.ResultDataHolder response) {
                if (response.getData() != null) {
                    // The loading dialog is closed as soon as the HTTP reply has data. The socket
                    // confirmation that follows runs without a loading indicator.
                    progressHelper.dismiss();

                    if (response.getData().b("result").g()) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // The travel_id is taken again from the same response inside the
                            // socket callback, so both steps use the same id.
                            jsonObject.put("travel_id", response.getData().b("travel_id").c());
                            jsonObject.put("customer_id", session.getCustomerId());
                            jsonObject.put("token", session.getToken());
                        } catch (JSONException ignored) {
                        }
                        eventSocket.emit("customer_confirm_travel", jsonObject, new ResponseCallback() {
                            @Override
                            public void onResponse(Object... responseData) {
                                // If the confirm reply is null or lacks result.result, the
                                // activity receives neither onTaxiFound nor an error.
                                if (((JSONObject) responseData[0]) != null) {
                                    try {
                                        if (((JSONObject) responseData[0]).getJSONObject("result").getBoolean("result"))
                                            mainActivity.onTaxiFound(response.getData().b("travel_id").c());
                                        else
                                            mainActivity.postSaveTravelError(1, "");
                                    } catch (JSONException ignored) {
                                    }
                                }
                            }

                            @Override
                            public void onError() {
                                mainActivity.postSaveTravelError(1, "");

                            }
                        });
                    } else
                        mainActivity.postSaveTravelError(0, response.getData().b("message").c());
                } else {
                    progressHelper.dismiss();
                    mainActivity.postSaveTravelError(2, "خطا در برقراری اتصال.لطفا مجددا تلاش فرمایید");
                }
            }

            @Override
            public void a(Throwable throwable) {
                progressHelper.dismiss();
                mainActivity.postSaveTravelError(2, "خطا در برقراری اتصال.لطفا مجددا تلاش فرمایید");
            }

            @Override
            public void j_() {
            }
        }));
    }

    /**
     * Same two-step save-and-confirm flow as saveTravel. In addition it sends the service id, the
     * contact and address details, the info text and the afterpay flag. It registers under the
     * same "save_travel" key.
     */
    public void saveTravelWithDetails(String customerId, String sourceLat, String sourceLng, String destinationLat, String destinationLng,
                                      String customerLat, String customerLng, String cost, String paymentType, String discountCode, ServiceItem selectedService,
                                      String secondDestinationLat, String secondDestinationlng, boolean isTwoWay, int stopTimeValue, String stopTime,
                                      String fullName, String phoneNumber, String address, String description, boolean isAfterPay) {
        m obj = new m();
        obj.a("customer_id", customerId);
        obj.a("source_lat", sourceLat);
        obj.a("source_lan", sourceLng);
        obj.a("destination_lat", destinationLat);
        obj.a("destination_lan", destinationLng);
        obj.a("customer_lat", customerLat);
        obj.a("customer_lan", customerLng);
        obj.a("cost", cost);
        obj.a("service_type", selectedService.getType());
        obj.a("payment_type", paymentType);
        obj.a("service_type_id", selectedService.getId());
        obj.a("discount_code", discountCode);
        obj.a("token", session.getToken());
        obj.a("second_destination_lat", secondDestinationLat);
        obj.a("second_destination_lan", secondDestinationlng);
        obj.a("stop_time", stopTime);
        obj.a("stop_time_value", stopTimeValue);
        obj.a("is_two_way", isTwoWay);
        obj.a("full_name", fullName);
        obj.a("phone_number", phoneNumber);
        obj.a("address", address);
        obj.a("info", description);
        obj.a("afterpay", isAfterPay);

        progressDialog = progressHelper.createLoading(mainActivity, true);
        progressHelper.show();
        socketClient.add("save_travel", apiService.saveTravel(obj).a(b.b.a.b.a_2.a()).b(b.b.g.a_2.a()).c(new DisposableObserver<TripResponses.ResultDataHolder>() {
            @Override
            public void a_(TripResponses.ResultDataHolder response) {
                a(response);
            }

            public void a(final TripResponses.ResultDataHolder response) {
                if (response.getData() != null) {
                    progressHelper.dismiss();

                    if (response.getData().b("result").g()) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("travel_id", response.getData().b("travel_id").c());
                            jsonObject.put("customer_id", session.getCustomerId());
                            jsonObject.put("token", session.getToken());
                        } catch (JSONException ignored) {
                        }
                        // The travel_id comes from the HTTP reply, and customer_id and token come
                        // from the session, not from the customerId parameter.
                        eventSocket.emit("customer_confirm_travel", jsonObject, new ResponseCallback() {
                            @Override
                            public void onResponse(Object... responseData) {
                                if (((JSONObject) responseData[0]) != null) {
                                    try {
                                        if (((JSONObject) responseData[0]).getJSONObject("result").getBoolean("result"))
                                            mainActivity.onTaxiFound(response.getData().b("travel_id").c());
                                        else
                                            mainActivity.postSaveTravelError(1, "");
                                    } catch (JSONException ignored) {
                                    }
                                }
                            }

                            @Override
                            public void onError() {
                                mainActivity.postSaveTravelError(1, "");

                            }
                        });
                    } else
                        mainActivity.postSaveTravelError(0, response.getData().b("message").c());
                } else {
                    progressHelper.dismiss();
                    mainActivity.postSaveTravelError(2, "خطا در برقراری اتصال.لطفا مجددا تلاش فرمایید");
                }
            }

            @Override
            public void a(Throwable throwable) {
                progressHelper.dismiss();
                mainActivity.postSaveTravelError(2, "خطا در برقراری اتصال.لطفا مجددا تلاش فرمایید");
            }

            @Override
            public void j_() {
            }
        }));
    }

    /**
     * type 0 stores the returned place id as the origin city and type 1 as the destination city.
     * Any other type only updates the status text. Network errors are ignored, so the status text
     * keeps its previous value.
     */
    public void loadCenterMarkerAddress(final int type, final String lat, final String lng) {
        Map<String, String> sendDataHash = new HashMap<>();
        sendDataHash.put("lat", lat);
        sendDataHash.put("lan", lng);
        sendDataHash.put("customer_id", session.getCustomerId());
        sendDataHash.put("token", session.getToken());
        socketClient.add("centermarkeraddress", apiService.getCenterMarkerAddress(sendDataHash).a(b.b.a.b.a_2.a()).b(b.b.g.a_2.a()).c(new DisposableObserver<TripResponses.ResultDataHolder>() {
            @Override
            public void a_(TripResponses.ResultDataHolder result) {
                a(result);
            }

            public void a(final TripResponses.ResultDataHolder result) {
                if (result.getData().b("result").g()) {
                    String address = result.getData().b("place_name").c();
                    if (type == 0)
                        mainActivity.originCity = result.getData().b("place_id").c();
                    else if (type == 1)
                        mainActivity.destinationCity = result.getData().b("place_id").c();

                    mainActivity.setStatusText(type, address);
                } else mainActivity.setStatusText(type, "خارج از محدوده");
            }

            @Override
            public void a(Throwable throwable) {
            }

            @Override
            public void j_() {
            }
        }));
    }

    /**
     * A reply with null data calls neither onSuccess nor onFailure.
     */
    public void fetchUserInfo(final ApiCallback callback) {
        Map<String, String> sendDataHash = new HashMap<>();
        sendDataHash.put("customer_id", session.getCustomerId());
        sendDataHash.put("token", session.getToken());
        socketClient.add("get_user_info", apiService.getUserInfo(sendDataHash).a(b.b.a.b.a_2.a()).b(b.b.g.a_2.a()).c(new DisposableObserver<TripResponses.ResultDataHolder>() {
            @Override
            public void a_(TripResponses.ResultDataHolder rs) {
                a(rs);
            }

            public void a(TripResponses.ResultDataHolder rs) {
                if (rs.getData() != null) {
                    callback.onSuccess(rs.getData());
                }
            }

            @Override
            public void a(Throwable throwable) {
                callback.onFailure("خطا در برقراری اتصال.لطفا مجددا تلاش فرمایید");

            }

            @Override
            public void j_() {
            }
        }));
    }

    /**
     * The previous around-taxis entry is removed before the new request is added under the same
     * key, so this key never holds two entries.
     */
    public void getAroundTaxies(final String lat, final String lng, final String service) {
        socketClient.remove("get_Around_taxies");
        // The loading view is touched only if it exists. A successful reply does not call
        // showLoading(false) here; only the error path does.
        if (mainActivity.loadingView != null)
            mainActivity.showLoading(true);
        Map<String, String> sendDataHash = new HashMap<>();
        sendDataHash.put("lat", lat);
        sendDataHash.put("lan", lng);
        sendDataHash.put("customer_id", session.getCustomerId());
        sendDataHash.put("service_type", service);
        sendDataHash.put("token", session.getToken());
        socketClient.add("get_Around_taxies", apiService.getAroundTaxies(sendDataHash).a(b.b.a.b.a_2.a()).b(b.b.g.a_2.a()).c(new DisposableObserver<TripResponses.ResultDataHolder>() {
            @Override
            public void a_(TripResponses.ResultDataHolder response) {
                a(response);
            }

            public void a(final TripResponses.ResultDataHolder response) {
                if (response.getData() != null) {
                    progressHelper.dismiss();

                    if (response.getData().b("result").g()) {
                        com.google.a.g aroundCars = response.getData().c("taxis_list");
                        mainActivity.updateDriverMarkers(true, aroundCars);
                    } else mainActivity.updateDriverMarkers(false, null);
                }
            }

            @Override
            public void a(Throwable throwable) {
                progressHelper.dismiss();
                mainActivity.showToast("خطا در دریافت اطلاعات");
                if (mainActivity.loadingView != null)
                    mainActivity.showLoading(false);
            }

            @Override
            public void j_() {
            }
        }));
    }

    public void checkForUpdate() {
        // The update check runs only while the application's tracker is enabled. Otherwise nothing
        // is sent and no dialog can appear.
        if (teltenoApplication.getInstance().getTracker().isEnabled()) {
            HashMap<String, String> sendDataHash = new HashMap<>();
            sendDataHash.put("current_version", String.valueOf(10));
            sendDataHash.put("token", session.getToken());
            socketClient.add("update_checker", apiService.checkUpdate(sendDataHash).a(b.b.a.b.a_2.a()).b(b.b.g.a_2.a()).c(new DisposableObserver<TripResponses.MapKeyResponse>() {
                @Override
                public void a_(TripResponses.MapKeyResponse rs) {
                    a(rs);
                }

                public void a(TripResponses.MapKeyResponse response) {
                    // Any successful reply marks the activity as connected, whatever the update
                    // result turns out to be.
                    mainActivity.connected = true;
                    m result = response.getResult();
                    Log.e("result", result.toString());
                    String mapKey = response.getGoogleMapApiKey();
                    // An empty key from the server leaves the previously stored map key unchanged.
                    if (!mapKey.equalsIgnoreCase("")){
                        session.setGoogleMapApiKey(mapKey);
                    }
                    // The null check has to come before the string comparisons. Any result value
                    // not matched below, including "no_update", shows no dialog.
                    if (result.b("result").c() != null && !result.b("result").c().equals("no_update")) {
                        if (result.b("result").c().equals("not_active")) {
                            String message = result.b("message").c();
                            // Dialog codes used here: 0 normal update, 1 forced update, 2 not
                            // active (message, no URL), 3 deprecated.
                            mainActivity.dialogHelper.showUpdateDialog(2, "", message);
                        } else if (result.b("result").c().equals("force_update")) {
                            String updateUrl = result.b("url").c();
                            mainActivity.dialogHelper.showUpdateDialog(1, updateUrl, null);
                        } else if (result.b("result").c().equals("deprecated")) {
                            String updateUrl = result.b("url").c();
                            String packageName = result.b("package_name").c();
                            // The package name is stored before the dialog is shown, so the
                            // deprecated dialog can read it from the session.
                            session.setPackageName(packageName);
                            mainActivity.dialogHelper.showUpdateDialog(3, updateUrl, null);
                        } else if (result.b("result").c().equals("normal_update")) {
                            String updateUrl = result.b("url").c();
                            int updateCounter = session.getUpdateCounter();
                            // Only the normal_update branch reads or writes the stored counter, so
                            // the other results leave it where it is.
                            if (updateCounter == 0 || updateCounter == 7)
                                mainActivity.dialogHelper.showUpdateDialog(0, updateUrl, null);
                            // The counter cycles through 0..7 and wraps to 0 after 7. Because both
                            // 0 and 7 show the dialog, a fresh counter shows it on calls 1, 8, 9,
                            // 16, 17 and so on: twice in a row, then six quiet calls.
                            if ((updateCounter + 1) == 8) session.setUpdateCounter(0);
                            else session.setUpdateCounter(updateCounter + 1);
                        }
                    }
                }

                @Override
                public void a(Throwable throwable) {}

                @Override
                public void j_() {}
            }));
        }
    }

    /**
     * Price preview for either the request popup (dialogType 0) or the dialog (any other value).
     * Both first show a placeholder price and hide the unit and discount views. The reply goes to
     * updateRequestPopup whichever dialogType was used.
     */
    public void requestCostWithPreview(final int dialogType, String sLat, String sLng, String dLat, String dLng,
                                       final int travelCost, final boolean isFree, String secondDestinationLat, String secondDestinationlng, final String message, final int discountType, String service, final ApiCallback callback) {
        // Removing "costreq" first means requestCost and this preview never both keep an entry
        // under that key.
        socketClient.remove("costreq");

        if (dialogType == 0) {
            mainActivity.request_travel_popup_cost_txt.setText("در حال محاسبه قیمت");
            mainActivity.request_travel_popup_cost_unit.setVisibility(View.GONE);
            // The AND-NOT clears only the strike-through bit and keeps any other paint flags, so a
            // previously struck-out discounted price reads normally while recalculating.
            mainActivity.request_travel_popup_cost_txt.setPaintFlags(mainActivity.request_travel_popup_cost_txt.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            mainActivity.request_travel_popup_discounted_txt.setText("...");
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
        sendDataHash.put("customer_id", session.getCustomerId());
        sendDataHash.put("token", session.getToken());

        // travelCost and isFree are passed in the same argument positions that requestCost fills
        // with force and addDifference.
        socketClient.add("costreq", apiService.calculateCost(travelCost, isFree, sendDataHash).a(b.b.a.b.a_2.a()).b(b.b.g.a_2.a()).c(new DisposableObserver<TripResponses.ResultDataHolder>() {
            @Override
            public void a_(TripResponses.ResultDataHolder o) {
                a(o);
            }

            public void a(TripResponses.ResultDataHolder response) {
                if (response.getData() != null) {
                    if (response.getData().b("result").g())
                        mainActivity.updateRequestPopup(response.getData().b("travel_cost").f(), message, discountType, response.getData().b("is_free").g(), response.getData().b("message").c());
                }
            }

            @Override
            public void a(Throwable e) {
                // The callback is used only on failure. A successful reply updates the popup
                // directly, and a false result leaves the placeholder text in place.
                callback.onFailure("");
            }

            @Override
            public void j_() {
            }
        }));
    }

    /**
     * source_address and destination_address are not sent to the server. They are handed back
     * unchanged in onSuccess, next to the cost, is_free and message from the reply.
     */
    public void requestCost(int travelType, String sLat, String sLng, String dLat, String dLng, int force,
                            final boolean addDifference, String secondDest_lat, String secondDest_lng,
                            final String source_address, final int destination_address, String serviceType, final ApiCallback callback) {
        socketClient.remove("costreq");

        HashMap<String, String> sendDataHash = new HashMap<>();
        sendDataHash.put("source_lat", sLat);
        sendDataHash.put("source_lan", sLng);
        sendDataHash.put("destination_lat", dLat);
        sendDataHash.put("destination_lan", dLng);
        sendDataHash.put("second_destination_lat", secondDest_lat);
        sendDataHash.put("second_destination_lan", secondDest_lng);
        sendDataHash.put("service_type", serviceType);
        sendDataHash.put("customer_id", session.getCustomerId());
        sendDataHash.put("token", session.getToken());

        progressDialog = progressHelper.createLoading(mainActivity, true);
        progressHelper.show();

        socketClient.add("costreq", apiService.calculateCost(force, addDifference, sendDataHash).a(b.b.a.b.a_2.a()).b(b.b.g.a_2.a()).c(new DisposableObserver<TripResponses.ResultDataHolder>() {
            @Override
            public void a_(TripResponses.ResultDataHolder o) {
                a(o);
            }

            public void a(TripResponses.ResultDataHolder response) {
                Log.e("result", "result: ");
                if (progressHelper != null)
                    progressHelper.dismiss();
                if (response.getData() != null) {
                    if (response.getData().b("result").g())
                        callback.onSuccess(response.getData().b("travel_cost").f(), source_address, destination_address, response.getData().b("is_free").g(), response.getData().b("message").c());
                }
            }

            @Override
            public void a(Throwable e) {
                if (progressHelper != null)
                    progressHelper.dismiss();
                callback.onFailure("");
            }

            @Override
            public void j_() {
            }
        }));

        // The cancel hook is set after the request is registered, so cancelling the loading dialog
        // removes that "costreq" entry.
        if (progressHelper != null) {
            progressHelper.setOnCancel(new Callback() {
                @Override
                public void execute() {
                    socketClient.remove("costreq");
                }
            });
        }
    }

    /**
     * type 1 refreshes the wallet and type 2 sets the credit. Other types, false results and
     * errors are ignored.
     */
    public void requestWallet(final int type) {
        Map<String, String> sendDataHash = new HashMap<>();
        sendDataHash.put("customer_id", session.getCustomerId());
        sendDataHash.put("token", session.getToken());
        socketClient.add("wallet_request", apiService.getWallet(sendDataHash).a(b.b.a.b.a_2.a()).b(b.b.g.a_2.a()).c(new DisposableObserver<WalletResponse>() {
            @Override
            public void a_(WalletResponse walletResponse) {
                a(walletResponse);
            }

            public void a(WalletResponse walletResponse) {
                if (walletResponse.result) {
                    if (type == 1)
                        mainActivity.refreshWallet(walletResponse.walletData.b("money").f());
                    else if (type == 2)
                        mainActivity.setCredit(walletResponse.walletData.b("money").f());
                }
            }

            @Override
            public void a(Throwable throwable) {
            }

            @Override
            public void j_() {
            }
        }));
    }

    public void requestFirstPayment(final PaymentAmountDialog dialog, int price) {
        Map<String, String> sendDataHash = new HashMap<>();
        sendDataHash.put("customer_id", session.getCustomerId());
        sendDataHash.put("token", session.getToken());
        // The amount is also sent as the description, both as decimal text. For example, 50000
        // sends "50000" for each.
        sendDataHash.put("amount", "" + price);
        sendDataHash.put("description", "" + price);
        socketClient.add("first_payment_request", apiService.firstPaymentRequest(sendDataHash).a(b.b.a.b.a_2.a()).b(b.b.g.a_2.a()).c(new DisposableObserver<PaymentResponse>() {
            @Override
            public void a_(PaymentResponse paymentResponse) {
                a(paymentResponse);
            }

            public void a(PaymentResponse paymentResponse) {
                // Success passes the gateway result and transaction id back to the dialog.
                // Rejection and transport error use separate dialog callbacks.
                if (paymentResponse.result)
                    dialog.onPaymentRequestSuccess(paymentResponse.paymentResult, paymentResponse.transactionId);
                else dialog.onPaymentRequestFailed();
            }

            @Override
            public void a(Throwable throwable) {
                dialog.onPaymentRequestError();
            }

            @Override
            public void j_() {
            }
        }));
    }

    public void verifyPayment(String transactionId) {
        Map<String, String> sendDataHash = new HashMap<>();
        sendDataHash.put("customer_id", session.getCustomerId());
        sendDataHash.put("token", session.getToken());
        sendDataHash.put("transaction_id", transactionId);
        socketClient.add("customer_paymentverification", apiService.verifyPayment(sendDataHash).a(b.b.a.b.a_2.a()).b(b.b.g.a_2.a()).c(new DisposableObserver<WalletResponse>() {
            @Override
            public void a_(WalletResponse walletResponse) {
                a(walletResponse);
            }

            public void a(WalletResponse walletResponse) {
                // A verified payment reports the new wallet balance. A rejected one clears the
                // pending travel, and a transport error only dismisses loading.
                if (walletResponse.result)
                    mainActivity.onWalletCharged(walletResponse.walletData.b("money").f());
                else mainActivity.clearPendingTravel();
            }

            @Override
            public void a(Throwable throwable) {
                mainActivity.dismissLoading();
            }

            @Override
            public void j_() {
            }
        }));
    }

    public void checkDiscountCode(final boolean showProgress, String sourcePlaceId, String destinationPlaceId, final String cost, final String discountCode) {
        Map<String, String> sendDataHash = new HashMap<>();
        sendDataHash.put("customer_id", session.getCustomerId());
        sendDataHash.put("token", session.getToken());
        sendDataHash.put("source_place_id", sourcePlaceId);
        sendDataHash.put("destination_place_id", destinationPlaceId);
        sendDataHash.put("travel_cost", cost);
        // String.valueOf turns a null code into the literal text "null" before it is sent.
        sendDataHash.put("discount_code", String.valueOf(discountCode));

        // showProgress controls both showing and dismissing the loading dialog, so the two must
        // stay paired across the reply and error paths.
        if (showProgress) {
            progressDialog = progressHelper.createLoading(mainActivity, true);
            progressHelper.show();
        }

        socketClient.add("check_discount_code", apiService.checkDiscountCode(sendDataHash).a(b.b.a.b.a_2.a()).b(b.b.g.a_2.a()).c(new DisposableObserver<DiscountResponse>() {
            @Override
            public void a_(DiscountResponse discountResponse) {
                a(discountResponse);
            }

            public void a(DiscountResponse dr) {
                if (showProgress) progressHelper.dismiss();

                if (dr.result)
                    mainActivity.updateCost(dr.discountAmount, cost, discountCode);
                else
                    teltenoApplication.getInstance().showMessage(dr.message, mainActivity);
            }

            @Override
            public void a(Throwable throwable) {
                if (showProgress) progressHelper.dismiss();

                teltenoApplication.getInstance().showMessage("خطایی رخ داده است", mainActivity);
            }

            @Override
            public void j_() {
            }
        }));
    }

    /**
     * Uses the travel id stored in the session. The gson objects are copied into org.json objects
     * through their string form because onMessage takes JSONObject.
     */
    public void updateTravelInfo(final boolean showProgress) {
        HashMap<String, String> sendDataHash = new HashMap<>();
        sendDataHash.put("customer_id", session.getCustomerId());
        sendDataHash.put("token", session.getToken());
        sendDataHash.put("travel_id", session.getTravelId());

        if (showProgress) {
            progressDialog = progressHelper.createLoading(mainActivity, true);
            progressHelper.show();
        }

        socketClient.add("update_travel_info", apiService.updateTravelInfo(sendDataHash).a(b.b.a.b.a_2.a()).b(b.b.g.a_2.a()).c(new DisposableObserver<TripResponses.ResultDataHolder>() {
            @Override
            public void a_(TripResponses.ResultDataHolder response) {
                a(response);
            }

            public void a(TripResponses.ResultDataHolder response) {
                if (showProgress) progressHelper.dismiss();

                if (response.getData() != null) {
                    try {
                        JSONObject travelData = new JSONObject(response.getData().d("travel_data").toString());
                        JSONObject taxiData = new JSONObject(response.getData().d("taxi_data").toString());
                        int walletData = response.getData().b("wallet").f();
                        String state = travelData.getString("state");

                        // The wallet is updated before the travel state is dispatched. Any
                        // exception, including a missing field, skips both updates together.
                        mainActivity.postWalletUpdate(walletData);
                        mainActivity.onMessage(state, travelData, taxiData, false);

                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void a(Throwable throwable) {
            }

            @Override
            public void j_() {
            }
        }));
    }

    public void checkCustomerCode(final String code, final ApiCallback callback) {
        HashMap<String, String> sendDataHash = new HashMap<>();
        sendDataHash.put("customer_id", session.getCustomerId());
        sendDataHash.put("token", session.getToken());
        // Showing and dismissing the loading dialog are each wrapped, so an exception from the
        // dialog helper never prevents the request or the callback.
        sendDataHash.put("customer_code", code);
        try {
            progressDialog = progressHelper.createLoading(mainActivity, true);
            progressHelper.show();
        } catch (Exception ignored) {
        }

        socketClient.add("check_customer_code", apiService.checkCustomerCode(sendDataHash).a(b.b.a.b.a_2.a()).b(b.b.g.a_2.a()).c(new DisposableObserver<MessageResponse>() {
            @Override
            public void a_(MessageResponse messageResponse) {
                a(messageResponse);
            }

            public void a(MessageResponse messageResponse) {
                try {
                    if (progressHelper != null) progressHelper.dismiss();
                } catch (Exception ignored) {
                }
                // The server message is passed as a single-element array. A false result shows a
                // fixed message and does not call the callback.
                if (messageResponse.result) callback.onSuccess(new Object[]{messageResponse.message});
                else
                    teltenoApplication.getInstance().showMessage("متاسفانه کد جشنواره شما نامعتبر است", mainActivity);
            }

            @Override
            public void a(Throwable throwable) {
                try {
                    if (progressHelper != null) progressHelper.dismiss();
                } catch (Exception ignored) {
                }
                callback.onFailure("خطایی رخ داده است.لطفا مجددا تلاش فرمایید");
            }

            @Override
            public void j_() {
            }
        }));
    }

    /**
     * Registers under "get_user_info", the same key as fetchUserInfo. A reply with null data calls
     * no callback.
     */
    public void fetchUserProfile(final ApiCallback callback) {
        Map<String, String> sendDataHash = new HashMap<>();
        sendDataHash.put("customer_id", session.getCustomerId());
        sendDataHash.put("token", session.getToken());
        socketClient.add("get_user_info", apiService.getUserProfile(sendDataHash).a(b.b.a.b.a_2.a()).b(b.b.g.a_2.a()).c(new DisposableObserver<TripResponses.ResultDataHolder>() {
            @Override
            public void a_(TripResponses.ResultDataHolder rs) {
                a(rs);
            }

            public void a(TripResponses.ResultDataHolder rs) {
                if (rs.getData() != null) {
                    callback.onSuccess(rs.getData());
                }
            }

            @Override
            public void a(Throwable throwable) {
                callback.onFailure("خطا در برقراری اتصال.لطفا مجددا تلاش فرمایید");

            }

            @Override
            public void j_() {
            }
        }));
    }
}
