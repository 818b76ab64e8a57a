/*
 * Keeps a started Android service listening on the application's shared Socket.IO socket and turns
 * server travel events into local notifications. onCreate builds the preference and notification
 * helpers, takes the socket from the application object, connects it and chains one listener per
 * event name. onDestroy later removes only those listeners. Seven of the eleven listeners share a
 * de-duplication rule: they build a token from the stored travel id plus the event name, keep it
 * in AppPreferences, and stay silent when the stored token already matches. The service also sets
 * the application's visible flag to true on create and back to false on destroy.
 */
package ir.telteno.passenger.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.NotificationHelper;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs only as a started service; its whole job is done by the listeners registered in onCreate.
 */
public class KcmService extends Service {

    /**
     * Backs every decision the listeners make: the travel id, the payk and truck flags, the
     * main-screen flag and the last notify token all come from here.
     */
    AppPreferences prefs;
    NotificationHelper notifier;
    /**
     * Assigned once in onCreate and read again in onDestroy to find and remove this service's
     * listeners.
     */
    private Socket socket;

    teltenoApplication app;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so a bindService call that reaches this method throws and the
        // service can only be started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        prefs = new AppPreferences(getApplicationContext());
        notifier = new NotificationHelper(getApplicationContext());

        // The cast assumes the application object is a teltenoApplication; any other type throws
        // ClassCastException here.
        app = ((teltenoApplication)teltenoApplication.getAppContext());
        socket = app.getSocket();

        socket.connect();
        // Each on call returns the emitter it was called on, which lets all eleven registrations
        // chain off this one expression.
        socket.on("taxi_canceled_travel", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {

                        // Only one token is stored at a time and the match ignores case; with
                        // travel id 42 the first event stores "42_taxi_canceled_travel", and a
                        // repeat of that event for travel 42 shows nothing.
                        if (prefs.getNotifyToken() != null) {
                            if (!prefs.getNotifyToken().equalsIgnoreCase(prefs.getTravelId() + "_taxi_canceled_travel")) {
                                prefs.setNotifyToken(prefs.getTravelId() + "_taxi_canceled_travel");
                                // The vehicle word is picked by isPayk first and isTruck second,
                                // so a travel flagged as both gets the payk wording.
                                notifier.showNotification("سفر کنسل شد", (prefs.isPayk() ? "پیک" : prefs.isTruck() ? "وانت" : "راننده") + " شما، سفر را کنسل کرد");
                            }
                        } else {
                            // With no token stored yet, the event always notifies and seeds the
                            // token.
                            prefs.setNotifyToken(prefs.getTravelId() + "_taxi_canceled_travel");
                            notifier.showNotification("سفر کنسل شد", (prefs.isPayk() ? "پیک" : prefs.isTruck() ? "وانت" : "راننده") + " شما، سفر را کنسل کرد");
                        }
                    }
                })
                .on("taxi_put_off_travel", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {

                        if (prefs.getNotifyToken() != null) {
                            // The notification text is the same as for taxi_canceled_travel, but
                            // the token has its own suffix, so a cancel followed by a put-off on
                            // one travel shows two notifications.
                            if (!prefs.getNotifyToken().equalsIgnoreCase(prefs.getTravelId() + "_taxi_put_off_travel")) {
                                prefs.setNotifyToken(prefs.getTravelId() + "_taxi_put_off_travel");
                                notifier.showNotification("سفر کنسل شد", (prefs.isPayk() ? "پیک" : prefs.isTruck() ? "وانت" : "راننده") + " شما، سفر را کنسل کرد");
                            }
                        } else {
                            prefs.setNotifyToken(prefs.getTravelId() + "_taxi_put_off_travel");
                            notifier.showNotification("سفر کنسل شد", (prefs.isPayk() ? "پیک" : prefs.isTruck() ? "وانت" : "راننده") + " شما، سفر را کنسل کرد");
                        }
                    }
                })
                .on("promotion_caller_gift", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {

                        // No token check here, so every gift event notifies; args[0] is appended
                        // as the amount as-is, and an event with no arguments throws
                        // ArrayIndexOutOfBoundsException.
                        notifier.showNotification("افزایش موجودی", "موجودی شما " + args[0] + " تومان افزایش یافت");
                    }
                })
                .on("taxi_not_found", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {

                        if (prefs.getNotifyToken() != null) {
                            // Because any other tokened event overwrites the single stored token,
                            // a sequence such as not_found, travel_started, not_found on travel 42
                            // notifies for the second not_found again.
                            if (!prefs.getNotifyToken().equalsIgnoreCase(prefs.getTravelId() + "_taxi_not_found")) {
                                prefs.setNotifyToken(prefs.getTravelId() + "_taxi_not_found");
                                notifier.showNotification("تلاش مجدد", "لطفا مجددا تلاش کنید، " + (prefs.isPayk() ? "پیک های" : prefs.isTruck() ? "وانت های" : "خودرو های") + " اطراف مبدا انتخابی، در حال حاضر مشغول هستند");
                            }
                        } else {
                            prefs.setNotifyToken(prefs.getTravelId() + "_taxi_not_found");
                            notifier.showNotification("تلاش مجدد", "لطفا مجددا تلاش کنید، " + (prefs.isPayk() ? "پیک های" : prefs.isTruck() ? "وانت های" : "خودرو های") + " اطراف مبدا انتخابی، در حال حاضر مشغول هستند");
                        }
                    }
                })
                .on("support_canceled_travel", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {

                        if (prefs.getNotifyToken() != null) {
                            // Uses its own fixed text with no vehicle word, unlike the driver-side
                            // cancel listeners.
                            if (!prefs.getNotifyToken().equalsIgnoreCase(prefs.getTravelId() + "_support_canceled_travel")) {
                                prefs.setNotifyToken(prefs.getTravelId() + "_support_canceled_travel");
                                notifier.showNotification("کنسل", "سفر بواسطه ی پشتیبانی، کنسل شد");
                            }
                        } else {
                            prefs.setNotifyToken(prefs.getTravelId() + "_support_canceled_travel");
                            notifier.showNotification("کنسل", "سفر بواسطه ی پشتیبانی، کنسل شد");
                        }
                    }
                })
                .on("taxi_confirmed", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {

                        if (prefs.getNotifyToken() != null) {
                            if (!prefs.getNotifyToken().equalsIgnoreCase(prefs.getTravelId() + "_taxi_confirmed")) {
                                // When the main screen is showing, neither the token nor a
                                // notification is written, so the same confirmation arriving later
                                // while the screen is hidden still notifies.
                                if (!prefs.isMainActivityShowing()) {
                                    prefs.setNotifyToken(prefs.getTravelId() + "_taxi_confirmed");
                                    // Payk travels get a delivery-specific message; otherwise the
                                    // title and body switch between the truck word and the car or
                                    // driver word.
                                    if (prefs.isPayk())
                                        notifier.showNotification("تایید پیک", "پیک شما در حال رسیدن به مکان تحویل کالای شماست");
                                    else
                                        notifier.showNotification("تایید " + (prefs.isTruck() ? "وانت" : "خودرو"), (prefs.isTruck() ? "وانت" : "راننده") + " شما در حال رسیدن به مکان شماست");
                                }
                            }
                        } else {
                            if (!prefs.isMainActivityShowing()) {
                                prefs.setNotifyToken(prefs.getTravelId() + "_taxi_confirmed");
                                if (prefs.isPayk())
                                    notifier.showNotification("تایید پیک", "پیک شما در حال رسیدن به مکان تحویل کالای شماست");
                                else
                                    notifier.showNotification("تایید " + (prefs.isTruck() ? "وانت" : "خودرو"), (prefs.isTruck() ? "وانت" : "راننده") + " شما در حال رسیدن به مکان شماست");
                            }
                        }
                    }
                })
                .on("travel_started", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {

                        if (prefs.getNotifyToken() != null) {
                            // Same token rule as the other travel events; the message does not
                            // depend on the vehicle flags.
                            if (!prefs.getNotifyToken().equalsIgnoreCase(prefs.getTravelId() + "_travel_started")) {
                                prefs.setNotifyToken(prefs.getTravelId() + "_travel_started");
                                notifier.showNotification("سفر خوش", "ممنون از انتخاب تاکسی نمونه، سفر بخیر");
                            }
                        } else {
                            prefs.setNotifyToken(prefs.getTravelId() + "_travel_started");
                            notifier.showNotification("سفر خوش", "ممنون از انتخاب تاکسی نمونه، سفر بخیر");
                        }
                    }
                })
                .on("travel_finished", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {

                        if (prefs.getNotifyToken() != null) {
                            if (!prefs.getNotifyToken().equalsIgnoreCase(prefs.getTravelId() + "_travel_finished")) {
                                prefs.setNotifyToken(prefs.getTravelId() + "_travel_finished");
                                if (prefs != null) {
                                    // Only isPayk is consulted here, so truck and car travels
                                    // share the same arrival message.
                                    if (prefs.isPayk())
                                        notifier.showNotification("امتیاز به پیک", "کالای شما با موفقیت تحویل داده شد، لطفا به پیک خود، امتیاز بدهید");
                                    else
                                        notifier.showNotification("رسیدن به مقصد", "با موفقیت به مقصد رسیدید، لطفا به راننده و سفر خود، امتیاز بدهید");
                                }
                            }
                        } else {
                            prefs.setNotifyToken(prefs.getTravelId() + "_travel_finished");
                            if (prefs != null) {
                                if (prefs.isPayk())
                                    notifier.showNotification("امتیاز به پیک", "کالای شما با موفقیت تحویل داده شد، لطفا به پیک خود، امتیاز بدهید");
                                else
                                    notifier.showNotification("رسیدن به مقصد", "با موفقیت به مقصد رسیدید، لطفا به راننده و سفر خود، امتیاز بدهید");
                            }
                        }
                    }
                })
                .on("taxi_tracking_activate", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        // No token check: every tracking event shows a notification, repeated
                        // events included.
                        if (prefs != null) {
                            if (prefs.isPayk())
                                notifier.showNotification("در حال ردیابی پیک", "برای ردیابی پیک روی نقشه کلیک کنید");
                            else
                                notifier.showNotification("در حال ردیابی " + (prefs.isTruck() ? "وانت" : "خودرو"), "برای ردیابی " + (prefs.isTruck() ? "وانت" : "خودرو") + " روی نقشه کلیک کنید");
                        }
                    }
                })
                .on("taxi_arrived", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {

                        // Also un-deduplicated, so each arrival event produces its own
                        // notification.
                        if (prefs != null) {
                            if (prefs.isPayk())
                                notifier.showNotification("پیک شما رسید", "پیک شما منتظر شماست، تشریف ببرید");
                            else
                                notifier.showNotification((prefs.isTruck() ? "وانت" : "خودرو") + " شما رسید", (prefs.isTruck() ? "وانت" : "خودرو") + " شما منتظر شماست، تشریف ببرید");
                        }
                    }
                })
                .on("support-notify", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {

                        try {
                            // args[0] must be a JSONObject carrying notify_id, title, body and
                            // url. The id is stored before the image notification is built, so a
                            // payload missing only title, body or url still saves its id and then
                            // stops at the JSONException with nothing shown. A payload missing
                            // notify_id stops at the first getter, saving nothing and showing
                            // nothing. A non-JSONObject argument throws ClassCastException, which
                            // this catch does not handle.
                            prefs.setNotifyId(((JSONObject)args[0]).getInt("notify_id"));
                            notifier.showNotificationWithImage(((JSONObject)args[0]).getString("title"),
                                    ((JSONObject)args[0]).getString("body"),
                                    ((JSONObject)args[0]).getString("url"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
        ;

        // The visible flag stays true for as long as this service instance lives and is cleared in
        // onDestroy.
        teltenoApplication.setAppVisible(true);
    }

    @Override
    public void onDestroy() {
        // The shared socket outlives this service and stays connected for the app; only the
        // listeners added in onCreate are taken off it, and leaving the main screen starts the
        // service again.
        for (String event : new String[] {"taxi_canceled_travel", "taxi_put_off_travel", "promotion_caller_gift", "taxi_not_found", "support_canceled_travel",
                "taxi_confirmed", "travel_started", "travel_finished", "taxi_tracking_activate", "taxi_arrived", "support-notify"})
            for (Emitter.Listener listener : socket.listeners(event))
                if (listener.getClass().getEnclosingClass() == KcmService.class)
                    socket.off(event, listener);
        teltenoApplication.setAppVisible(false);
        super.onDestroy();
    }
}
