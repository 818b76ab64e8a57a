/*
 * Connects a socket to the main screen for the passenger's current travel. registerEvents attaches
 * handlers for travel events the server pushes. Each handler either posts a tagged ListItem on the
 * default EventBus or calls MainActivity directly. The send methods emit requests carrying the
 * travel id, customer id and token read from AppPreferences, and pass the server's reply or
 * failure to the caller's ResponseCallback. Every listener attached through addListener is also
 * recorded in a name-keyed map, and unregisterEvents walks that map to detach them, so it only
 * removes what went through addListener.
 */
package ir.telteno.passenger.MainPage;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.ListItem;
import ir.telteno.passenger.utils.socket.ResponseCallback;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelSocketController {

    MainActivity activity;
    Socket socket;
    AppPreferences session;
    /**
     * Maps an event name to the last listener addListener attached for it. The map holds one entry
     * per name, so a second attach under the same name replaces the entry here while both
     * listeners stay on the socket.
     */
    HashMap<String, Emitter.Listener> listeners = new HashMap<>();

    public TravelSocketController(MainActivity activity, Socket socket, AppPreferences session) {
        this.socket = socket;
        this.activity = activity;
        this.session = session;
    }

    /**
     * The count covers listeners on the socket from any code, not only from this class. When the
     * limit is reached, the listener is dropped without notice and not recorded. Calling
     * registerEvents twice adds a second handler per event; a third call adds none.
     */
    public void addListener(String eventName, Emitter.Listener socketEventListener) {
        // at most two listeners per event on the socket
        if (socket.listeners(eventName).size() < 2) {
            socket.on(eventName, socketEventListener);
            if (listeners != null) {
                listeners.put(eventName, socketEventListener);
            }
        }
    }

    /**
     * Simple signals become a ListItem tagged with an event string and posted on the default
     * EventBus. Offline, cancel, put-off, not-found and travel-info updates call MainActivity
     * instead. Payload handlers read args[0] as a JSONObject holding a "result" object.
     */
    public void registerEvents() {
        addListener("taxi_arrived", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                EventBus.getDefault().post(new ListItem("taxi_arrived"));
            }
        });

        addListener("taxi_get_offline", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                activity.onTaxiOffline();
            }
        });

        addListener("support_canceled_travel", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Leads to the same activity reaction as taxi_get_offline.
                activity.onTaxiOffline();
            }
        });

        addListener("taxi_put_off_travel", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    // Acts only when the pushed id matches the travel stored in the session, so a
                    // put-off for another travel is ignored. If there is no argument or no session
                    // id, the exception is swallowed by the empty catch.
                    if (session.getTravelId().equals(args[0].toString())) {
                        activity.notifyTaxiPutOffTravel();
                    }
                } catch (Exception ignored){

                }
            }
        });
        addListener("taxi_not_found", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                JSONObject data= (JSONObject) args[0];
                try {

                                // The id passed on comes from result.travel_id in the payload, not
                                // from the session, so the activity receives whichever travel the
                                // server named.
                                activity.notifyTaxiNotFound(
                                        data.getJSONObject("result").getString("travel_id")
                                );

                    } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        addListener("taxi_canceled_travel", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                activity.onTaxiCanceledTravel();
            }
        });
        addListener("travel_finished", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                EventBus.getDefault().post(new ListItem("travel_finished_emit"));
            }
        });
        addListener("taxi_confirmed", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                JSONObject data = (JSONObject) args[0];
                JSONObject travel_data = null;
                JSONObject taxi_data = null;
                try {
                    // result.travel_data and result.taxi_data must both be present, and
                    // travel_data must carry a state. If any is missing, the JSONException stops
                    // the handler before anything is posted.
                    travel_data = data.getJSONObject("result").getJSONObject("travel_data");
                    taxi_data = data.getJSONObject("result").getJSONObject("taxi_data");
                    String travel_state = travel_data.getString("state");
                    EventBus.getDefault().post(new ListItem("taxi_confirmed_emit", travel_state, travel_data, taxi_data, true));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        addListener("travel_started", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                JSONObject data = (JSONObject) args[0];
                JSONObject travel_data = null;
                JSONObject taxi_data = null;
                try {
                    travel_data = data.getJSONObject("result").getJSONObject("travel_data");
                    taxi_data = data.getJSONObject("result").getJSONObject("taxi_data");
                    String travel_state = travel_data.getString("state");
                    // Extracts the same fields as taxi_confirmed; only the ListItem tag differs.
                    EventBus.getDefault().post(new ListItem("travel_started_emit", travel_state, travel_data, taxi_data, true));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        addListener("update_travel_info", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                JSONObject data = (JSONObject) args[0];
                JSONObject travel_data = null;
                JSONObject taxi_data = null;
                try {
                    travel_data = data.getJSONObject("result").getJSONObject("travel_data");
                    taxi_data = data.getJSONObject("result").getJSONObject("taxi_data");
                    // wallet is read before the state, and saveWalletBalance runs before
                    // onMessage, so a payload missing any of these fields updates neither. The
                    // wider Exception catch also absorbs failures thrown from the two activity
                    // calls.
                    int wallet = data.getJSONObject("result").getInt("wallet");
                    String travel_state = travel_data.getString("state");
                    activity.saveWalletBalance(wallet);
                    // Unlike taxi_confirmed and travel_started, this path calls the activity
                    // directly and passes false as the last argument instead of true.
                    activity.onMessage(travel_state, travel_data, taxi_data, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        addListener("travel_is_paid", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                EventBus.getDefault().post(new ListItem("travel_is_paid"));
            }
        });
        addListener("taxi_tracking_activate", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The tracking notification is shown only while no application session is active.
                if (!teltenoApplication.sessionActive){

                    activity.showNoticeOnce("در حال ردیابی تاکسی","برای ردیابی تاکسی روی نقشه کلیک کنید");
                }
            }
        });

    }

    public void sendAppOpen(final ResponseCallback callback) {

        JSONObject data = new JSONObject();
        // A JSONException from put is ignored, so the emit still runs with whatever fields were
        // added before it; the other request methods build their payloads the same way.
        try {
            data.put("travel_id", session.getTravelId());
            data.put("customer_id", session.getId());
            data.put("token", session.getToken());
        } catch (JSONException ignored) {
        }

        // The anonymous callback only relays: reply arguments go unchanged to the caller's
        // onResponse, and a failure goes to its onFailure. Every emit below wraps its callback the
        // same way.
        socket.emit("customer_app_open", data, new ResponseCallback() {
            @Override
            public void onResponse(Object... args) {
                callback.onResponse(args);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    public void changePaymentType(String paymentType, final ResponseCallback callback) {

        JSONObject data = new JSONObject();
        try {
            data.put("travel_id", session.getTravelId());
            data.put("customer_id", session.getId());
            data.put("token", session.getToken());
            data.put("payment_type", paymentType);
        } catch (JSONException ignored) {
        }

        socket.emit("customer_change_payment_type", data, new ResponseCallback() {
            @Override
            public void onResponse(Object... args) {
                callback.onResponse(args);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });

    }

    /**
     * Unlike the other requests, the travel id comes from the parameter rather than the session,
     * so a travel other than the stored one can be cancelled.
     */
    public void cancelTravel(String travelId, final ResponseCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("travel_id", travelId);
            data.put("customer_id", session.getId());
            data.put("token", session.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        socket.emit("customer_cancel_travel", data, new ResponseCallback() {
            @Override
            public void onResponse(Object... args) {
                callback.onResponse(args);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    public void confirmTravel(final ResponseCallback callback) {

        JSONObject data = new JSONObject();
        try {
            data.put("travel_id", session.getTravelId());
            data.put("customer_id", session.getId());
            data.put("token", session.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        socket.emit("customer_confirm_travel", data, new ResponseCallback() {
            @Override
            public void onResponse(Object... args) {
                callback.onResponse(args);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    /**
     * Coordinates are sent as strings, for example 35.7 becomes "35.7". The two-way flag and the
     * amounts go as JSON booleans and numbers. All values are forwarded as given, with no check
     * here on discount or cost.
     */
    public void updateTravelOptions(double secondDestinationLat, double secondDestinationLan, boolean isTwoWay, String stopTime, int stopTimeValue, String discountCode, int discountAmount, int travelCost, final ResponseCallback callback) {

        JSONObject data = new JSONObject();
        try {
            data.put("travel_id", session.getTravelId());
            data.put("customer_id", session.getId());
            data.put("token", session.getToken());
            data.put("second_destination_lat", String.valueOf(secondDestinationLat));
            data.put("second_destination_lan", String.valueOf(secondDestinationLan));
            data.put("is_two_way", isTwoWay);
            data.put("stop_time", stopTime);
            data.put("stop_time_value", stopTimeValue);
            data.put("discount_code", discountCode);
            data.put("discount_amount", discountAmount);
            data.put("travel_cost", travelCost);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        socket.emit("update_travel_options", data, new ResponseCallback() {
            @Override
            public void onResponse(Object... args) {
                callback.onResponse(args);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });

    }

    /**
     * Detaches each recorded listener from the socket by its event name. The instanceof test skips
     * null entries, and a failure on one event does not stop the rest. The map is not cleared, so
     * a later registerEvents puts the same names again.
     */
    public void unregisterEvents() {
        try {
            if (listeners != null) {
                for (Object s : listeners.keySet().toArray()) {
                    if (listeners.get(String.valueOf(s)) instanceof Emitter.Listener) {
                        try {
                            if (socket != null) {
                                socket.off(String.valueOf(s), listeners.get(String.valueOf(s)));
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

}
