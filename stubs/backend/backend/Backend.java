/*
 * Stand-in for the app's server, which cannot be had: one port of 127.0.0.1 answers the Retrofit
 * calls of ir.telteno.passenger.api.ApiService (POST /<method name>, JSON replies) and the app's
 * socket.io events. Every answer is computed from what is sent, what is stored and backend/data.json
 * (places, drivers, tariffs, codes, support topics, about text, app versions). The drivers, the SMS
 * gateway and the bank gateway are played by a run through the public Java methods below.
 */
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

public class Backend {
    private static final Gson GSON = new Gson();
    private static final ObjectMapper JACKSON = new ObjectMapper();
    private static final JsonObject UNAUTHORIZED = new JsonObject();
    private static final String[] WAITING = {"customer_confirmed", "taxi_not_found", "put_off_searching"};

    /** The data file as loaded; a run may change it (e.g. the latest app version) before calls. */
    public final JsonObject data;
    private final int port;
    private final SocketIOServer io;
    private final Map<String, JsonObject> customers = new LinkedHashMap<>(), trips = new LinkedHashMap<>(),
            payments = new LinkedHashMap<>(), drivers = new LinkedHashMap<>();
    private final Map<String, String> phones = new HashMap<>(), codes = new HashMap<>();
    private final Map<String, SocketIOClient> clients = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Object[]> outbox = new ArrayList<>();
    private final Random random = new Random();
    private int seq;

    /** Starts on the given port of 127.0.0.1, or on a free one when port is 0. */
    public static Backend start(int port) throws IOException {
        if (port == 0) try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        return new Backend(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("backend at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    private Backend(int port) throws IOException {
        data = load();
        reset();
        files.put(s(data.getAsJsonObject("app"), "apk"), "stand-in update package".getBytes(StandardCharsets.UTF_8));
        java.io.ByteArrayOutputStream logo = new java.io.ByteArrayOutputStream(); // the about page's logo: a plain tile
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", logo);
        files.put(s(data.getAsJsonObject("about"), "image_url"), logo.toByteArray());
        this.port = port;
        Configuration c = new Configuration();
        c.setHostname("127.0.0.1");
        c.setPort(port);
        c.setMaxHttpContentLength(32 << 20);
        c.getSocketConfig().setReuseAddress(true);
        // long polling only: this server answers a websocket probe with one noop, and a client busy
        // with its next poll then waits in the upgrade, holding its emits, until the session times out
        c.setTransports(Transport.POLLING);
        io = new SocketIOServer(c);
        io.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline p) {
                super.addSocketioHandlers(p);
                p.addBefore(AUTHORIZE_HANDLER, "rest", new Rest());
            }
        });
        on("customer-connected", (cu, t, q) -> null);
        on("customer_confirm_travel", (cu, t, q) -> {
            boolean ok = t != null && in(s(t, "state"), WAITING);
            if (ok) dispatch(t);
            return obj("result", obj("result", ok));
        });
        on("customer_app_open", (cu, t, q) -> t == null ? new JsonObject() : obj("travel_data", travelData(t), "taxi_data", taxiData(t)));
        on("customer_opened_reconnect", (cu, t, q) -> t == null ? new JsonObject() : obj("travel_data", travelData(t), "taxi_data", taxiData(t)));
        on("customer_closed_reconnect", (cu, t, q) -> {
            if (t != null && !s(t, "state").equals(s(q, "travel_state"))) emit(t, "update_travel_info", info(t));
            return null;
        });
        on("customer_cancel_travel", (cu, t, q) -> {
            boolean ok = t != null && (in(s(t, "state"), WAITING) || s(t, "state").equals("taxi_confirmed"));
            if (ok) end(t, "customer_canceled");
            return new JsonPrimitive(ok);
        });
        on("customer_change_payment_type", (cu, t, q) -> {
            boolean ok = t != null && !b(t, "is_paid") && in(s(q, "payment_type"), "wallet", "cash") && !s(t, "state").contains("cancel");
            if (ok) { t.add("payment_type", q.get("payment_type")); walletPay(t); }
            return obj("result", ok);
        });
        on("update_travel_options", (cu, t, q) -> {
            boolean ok = t != null && (in(s(t, "state"), WAITING) || in(s(t, "state"), "taxi_confirmed", "travel_started"));
            if (ok) {
                t.addProperty("second_destination_lat", coord(d(q, "second_destination_lat")));
                t.addProperty("second_destination_lan", coord(d(q, "second_destination_lan")));
                t.addProperty("stop_time_value", i(q, "stop_time_value"));
                t.addProperty("is_two_way", b(q, "is_two_way"));
                t.addProperty("stop_time", s(q, "stop_time"));
                t.addProperty("discount_code", s(q, "discount_code"));
                t.addProperty("second_destination_place", d(t, "second_destination_lat") == 0 ? "" : placeName(d(t, "second_destination_lat"), d(t, "second_destination_lan")));
                price(t);
            }
            return new JsonPrimitive(ok);
        });
        io.start();
    }

    private static JsonObject load() throws IOException {
        InputStream in = Backend.class.getResourceAsStream("data.json");
        if (in == null) in = new FileInputStream("stubs/backend/backend/data.json");
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) { return JsonParser.parseReader(r).getAsJsonObject(); }
    }

    /** Forgets the trips and puts every driver back, free, where the data file has it (a run calls it between tests). */
    public synchronized void reset() throws IOException {
        trips.clear();
        drivers.clear();
        for (JsonElement d : load().getAsJsonArray("drivers")) drivers.put(s(d.getAsJsonObject(), "_id"), d.getAsJsonObject());
    }

    public String url() { return "http://127.0.0.1:" + port; }

    public int port() { return port; }

    public void stop() { io.stop(); }

    // ---- what a run plays: SMS, bank gateway, drivers ----

    /** The last verification code "sent by SMS" to this phone number (any prefix), or null. */
    public synchronized String smsCode(String phone) { return codes.get(phone(phone)); }

    /** The bank gateway: marks a pending payment paid, which credits the customer's wallet. */
    public void markPaid(String transactionId) {
        synchronized (this) {
            JsonObject p = payments.get(transactionId);
            if (p == null || b(p, "paid")) return;
            p.addProperty("paid", true);
            credit(customers.get(s(p, "customer_id")), i(p, "amount"), "wallet top-up", true);
        }
        flush();
    }

    public synchronized String latestTravelId() {
        String id = null;
        for (String k : trips.keySet()) id = k;
        return id;
    }

    /** A copy of the stored trip, as travel_data. */
    public synchronized JsonObject trip(String travelId) { return travelData(trips.get(travelId)); }

    public void arrive(String travelId) { drive(travelId, t -> { t.addProperty("is_arrived", true); emit(t, "taxi_arrived"); }); }

    public void start(String travelId) {
        drive(travelId, t -> { t.addProperty("is_arrived", true); t.addProperty("state", "travel_started"); emit(t, "travel_started", obj("result", obj("travel_data", travelData(t), "taxi_data", taxiData(t)))); });
    }

    public void finish(String travelId) {
        drive(travelId, t -> {
            JsonObject dr = drivers.get(s(t, "driver_id"));
            dr.add("lat", t.get("destination_lat"));
            dr.add("lan", t.get("destination_lan"));
            end(t, "finished");
            emit(t, "travel_finished");
            walletPay(t);
        });
    }

    /** The driver takes the fare in cash (or the trip is otherwise settled). */
    public void paid(String travelId) { drive(travelId, t -> { t.addProperty("is_paid", true); emit(t, "travel_is_paid"); }); }

    public void cancel(String travelId) { drive(travelId, t -> { end(t, "taxi_canceled"); emit(t, "taxi_canceled_travel"); }); }

    public void goOffline(String travelId) {
        drive(travelId, t -> { drivers.get(s(t, "driver_id")).addProperty("online", false); end(t, "taxi_canceled"); emit(t, "taxi_get_offline"); });
    }

    public void supportCancel(String travelId) { drive(travelId, t -> { end(t, "support_canceled"); emit(t, "support_canceled_travel"); }); }

    /** The driver drops the trip: it goes back to the search, without that driver. */
    public void putOff(String travelId) {
        drive(travelId, t -> {
            t.getAsJsonArray("put_off_by").add(s(t, "driver_id"));
            end(t, "put_off_searching");
            t.remove("driver_id");
            emit(t, "taxi_put_off_travel", s(t, "_id"));
            dispatch(t);
        });
    }

    /** Moves a driver; its customer, if on a trip, gets update_travel_info. */
    public void moveDriver(String driverId, double lat, double lan) {
        synchronized (this) {
            JsonObject dr = drivers.get(driverId);
            dr.addProperty("lat", lat);
            dr.addProperty("lan", lan);
            JsonObject t = trips.get(s(dr, "travel_id"));
            if (t != null) emit(t, "update_travel_info", info(t));
        }
        flush();
    }

    private interface TripAction { void run(JsonObject t); }

    private void drive(String travelId, TripAction a) {
        synchronized (this) { a.run(trips.get(travelId)); }
        flush();
    }

    // ---- trips ----

    private void dispatch(JsonObject t) {
        JsonObject best = null;
        double bestKm = d(data, "search_range_km");
        for (JsonObject dr : drivers.values()) {
            double km = km(d(dr, "lat"), d(dr, "lan"), d(t, "source_lat"), d(t, "source_lan"));
            if (b(dr, "online") && !dr.has("travel_id") && s(dr, "service_type").equals(s(t, "service_type"))
                    && !t.getAsJsonArray("put_off_by").contains(dr.get("_id")) && km <= bestKm) { best = dr; bestKm = km; }
        }
        if (best == null) {
            t.addProperty("state", "taxi_not_found");
            emit(t, "taxi_not_found", obj("result", obj("travel_id", s(t, "_id"))));
            return;
        }
        best.add("travel_id", t.get("_id"));
        t.add("driver_id", best.get("_id"));
        t.addProperty("state", "taxi_confirmed");
        emit(t, "taxi_confirmed", obj("result", obj("travel_data", travelData(t), "taxi_data", taxiData(t))));
    }

    private void end(JsonObject t, String state) {
        t.addProperty("state", state);
        JsonObject dr = drivers.get(s(t, "driver_id"));
        if (dr != null) dr.remove("travel_id");
    }

    /** Pays a finished trip from the wallet when it is set to wallet and the wallet covers it. */
    private void walletPay(JsonObject t) {
        if (b(t, "is_paid") || !in(s(t, "state"), "finished", "finish_commented")) return;
        int total = Math.max(0, i(t, "cost") - i(t, "discount_amount"));
        JsonObject c = customers.get(s(t, "customer_id"));
        if (total > 0 && !(s(t, "payment_type").equals("wallet") && i(c, "wallet") >= total)) return;
        if (total > 0) credit(c, total, "trip " + s(t, "travel_code"), false);
        t.addProperty("is_paid", true);
        emit(t, "travel_is_paid");
    }

    private JsonObject travelData(JsonObject t) {
        if (t == null) return null;
        JsonObject o = t.deepCopy();
        JsonObject dr = drivers.get(s(t, "driver_id"));
        if (dr != null) {
            o.addProperty("remaning_time", b(t, "is_arrived") ? 0 : (int) Math.ceil(km(d(dr, "lat"), d(dr, "lan"), d(t, "source_lat"), d(t, "source_lan")) / d(data, "speed_kmh") * 60));
            o.addProperty("driver_rate", Math.round(d(dr, "rate")));
        }
        return o;
    }

    private JsonObject taxiData(JsonObject t) {
        JsonObject dr = drivers.get(s(t, "driver_id"));
        if (dr == null) return new JsonObject();
        JsonObject o = pick(dr, "_id", "model", "car_color", "car_code", "car_code_base", "driver_name", "driver_phone_number", "driver_avatar");
        o.addProperty("rate", Math.round(d(dr, "rate")));
        o.add("location_lat", dr.get("lat"));
        o.add("location_lan", dr.get("lan"));
        return o;
    }

    private JsonObject info(JsonObject t) {
        return obj("result", obj("travel_data", travelData(t), "taxi_data", taxiData(t), "wallet", customers.get(s(t, "customer_id")).get("wallet")));
    }

    /** Fare of a route (source, destination, optional second destination, two-way, stop minutes); null when it can't be priced. */
    private double[] cost(JsonObject q) {
        JsonObject tariff = data.getAsJsonObject("tariffs").getAsJsonObject(s(q, "service_type"));
        double[] p = {d(q, "source_lat"), d(q, "source_lan"), d(q, "destination_lat"), d(q, "destination_lan"), d(q, "second_destination_lat"), d(q, "second_destination_lan")};
        if (tariff == null || p[0] == 0 || p[2] == 0) return null;
        double km = km(p[0], p[1], p[2], p[3]);
        int last = 2;
        if (p[4] != 0) { km += km(p[2], p[3], p[4], p[5]); last = 4; }
        if (b(q, "is_two_way")) km += km(p[last], p[last + 1], p[0], p[1]);
        double fare = d(tariff, "base") + d(tariff, "per_km") * km + d(tariff, "per_minute") * d(q, "stop_time_value");
        return new double[]{Math.round(fare / 100) * 100, km};
    }

    /** Discount a code gives on a cost, or -1 for an unknown code. */
    private int discount(String code, int cost) {
        for (JsonElement e : data.getAsJsonArray("discount_codes")) {
            JsonObject dc = e.getAsJsonObject();
            if (s(dc, "code").equalsIgnoreCase(code)) return Math.min(i(dc, "max_amount"), cost * i(dc, "percent") / 100);
        }
        return -1;
    }

    private void price(JsonObject t) {
        double[] c = cost(t);
        if (c != null) t.addProperty("cost", (int) c[0]);
        t.addProperty("discount_amount", Math.max(0, discount(s(t, "discount_code"), i(t, "cost"))));
    }

    private JsonObject saveTravel(JsonObject c, JsonObject q) {
        for (JsonObject o : trips.values())
            if (s(o, "customer_id").equals(s(c, "_id")) && in(s(o, "state"), "taxi_confirmed", "travel_started"))
                return rd(obj("result", false, "message", "You already have a trip in progress."));
        if (cost(q) == null) return rd(obj("result", false, "message", "The route can't be priced."));
        String id = "t" + (++seq);
        Date now = new Date();
        JsonObject t = obj("_id", id, "travel_code", String.valueOf(100000 + seq), "customer_id", s(c, "_id"), "state", "customer_confirmed",
                "service_type", s(q, "service_type"), "payment_type", s(q, "payment_type").isEmpty() ? "cash" : s(q, "payment_type"),
                "discount_code", s(q, "discount_code"), "is_free", false, "is_two_way", b(q, "is_two_way"),
                "stop_time", s(q, "stop_time"), "stop_time_value", i(q, "stop_time_value"), "is_arrived", false, "is_paid", false,
                "driver_rate", 0, "remaning_time", 0, "travel_rate", 0, "share_link", url() + "/share/" + id,
                "readable_date", new SimpleDateFormat("yyyy/MM/dd").format(now), "time", new SimpleDateFormat("HH:mm").format(now),
                "receiver", obj("full_name", s(q, "full_name"), "phone_number", s(q, "phone_number"), "address", s(q, "address"), "info", s(q, "info"), "afterpay", b(q, "afterpay")),
                "put_off_by", new JsonArray());
        for (String k : new String[]{"source", "destination", "second_destination"}) {
            double lat = d(q, k + "_lat"), lan = d(q, k + "_lan");
            JsonObject place = place(lat, lan);
            t.addProperty(k + "_lat", coord(lat));
            t.addProperty(k + "_lan", coord(lan));
            t.addProperty(k + "_place", lat == 0 ? "" : placeName(lat, lan));
            t.addProperty(k + "_place_id", place == null ? "" : s(place, "_id"));
        }
        price(t);
        trips.put(id, t);
        return rd(obj("result", true, "travel_id", id));
    }

    private JsonObject travelList(JsonObject c, JsonObject q) {
        List<JsonObject> mine = new ArrayList<>();
        int finished = 0;
        for (JsonObject t : trips.values()) {
            if (!s(t, "customer_id").equals(s(c, "_id"))) continue;
            JsonObject row = travelData(t);
            for (Map.Entry<String, JsonElement> e : taxiData(t).entrySet()) if (!e.getKey().equals("_id")) row.add(e.getKey(), e.getValue());
            mine.add(0, row);
            if (in(s(t, "state"), "finished", "finish_commented")) finished++;
        }
        return obj("result", obj("final_travels_list", page(mine, q), "customer_travels_count", obj("finished", finished)));
    }

    // ---- HTTP ----

    private JsonElement http(String m, JsonObject q) {
        String p = phone(s(q, "phone_number"));
        switch (m) {
            case "requestLogin":
                if (phones.containsKey(p)) sms(p);
                return rd(obj("result", phones.containsKey(p), "message", phones.containsKey(p) ? "" : "This number is not registered."));
            case "register": {
                if (p.length() < 10 || phones.containsKey(p)) return rd(obj("result", false, "message", "This number can't be registered."));
                String id = "c" + (++seq);
                customers.put(id, obj("_id", id, "token", "", "phone_number", p, "name", s(q, "name"), "sex", s(q, "sex"), "email", "", "address", "",
                        "avatar", "", "wallet", 0, "invite_code", "TL" + (1000 + seq), "current_notify_id", 0, "player_id", "",
                        "favorites", new JsonArray(), "transactions", new JsonArray(), "used_codes", new JsonArray(), "feedback", new JsonArray()));
                phones.put(p, id);
                for (JsonObject inviter : customers.values())
                    if (!s(q, "caller_number").isEmpty() && s(inviter, "invite_code").equalsIgnoreCase(s(q, "caller_number"))) {
                        credit(inviter, i(data, "invite_gift"), "invite gift", true);
                        emit(s(inviter, "_id"), "promotion_caller_gift", i(data, "invite_gift"));
                    }
                sms(p);
                return rd(obj("result", true));
            }
            case "resendVerificationCode":
                if (phones.containsKey(p)) sms(p);
                return rd(obj("result", phones.containsKey(p)));
            case "checkVerificationCode": {
                if (codes.get(p) == null || !codes.get(p).equals(s(q, "verification_code"))) return rd(obj("result", false));
                codes.remove(p);
                JsonObject c = customers.get(phones.get(p));
                c.addProperty("token", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
                return rd(obj("result", true, "customer_data", pick(c, "_id", "token", "name", "phone_number", "invite_code", "wallet", "address", "email", "avatar", "current_notify_id"),
                        "support_phone", obj("passenger_support", s(data, "support_phone"))));
            }
            case "checkUpdate": {
                JsonObject a = data.getAsJsonObject("app");
                int v = i(q, "current_version");
                String r = v < i(a, "inactive_below") ? "not_active" : a.getAsJsonArray("deprecated_versions").contains(new JsonPrimitive(v)) ? "deprecated"
                        : v < i(a, "min_version") ? "force_update" : v < i(a, "latest_version") ? "normal_update" : "no_update";
                return obj("result", obj("result", r, "message", s(a, "message"), "url", url() + "/" + s(a, "apk"), "package_name", s(a, "package_name")),
                        "google_map_api_key", s(data, "google_map_api_key"));
            }
        }
        JsonObject c = customers.get(s(q, "customer_id"));
        if (c == null || s(c, "token").isEmpty() || !s(c, "token").equals(s(q, "token"))) return UNAUTHORIZED;
        JsonObject t = trips.get(s(q, "travel_id"));
        if (t != null && !s(t, "customer_id").equals(s(c, "_id"))) t = null;
        switch (m) {
            case "sendPushId":
                c.add("player_id", q.get("player_id"));
                return obj("result", true);
            case "getUserInfo":
            case "getUserProfile": {
                JsonObject o = pick(c, "name", "email", "sex", "address", "birthday", "avatar", "wallet", "invite_code", "phone_number");
                boolean festival = false;
                for (JsonElement e : data.getAsJsonArray("festival_codes")) festival |= !c.getAsJsonArray("used_codes").contains(e.getAsJsonObject().get("code"));
                o.addProperty("result", true);
                o.addProperty("festival", festival);
                o.add("support_data", obj("passenger_support", s(data, "support_phone")));
                return rd(o);
            }
            case "changeUserInfo":
                for (String k : new String[]{"name", "email", "sex", "address", "birthday"}) if (q.has(k)) c.add(k, q.get(k));
                return obj("result", true);
            case "uploadPhoto": {
                byte[] image;
                try { image = Base64.getMimeDecoder().decode(s(q, "image")); } catch (IllegalArgumentException e) { image = new byte[0]; }
                if (image.length == 0) return rd(obj("result", false));
                String path = "uploads/" + s(c, "_id") + "-" + (++seq) + ".png";
                files.put(path, image);
                c.addProperty("avatar", path);
                return rd(obj("result", true, "avatar", path));
            }
            case "getInviteCodeInfo":
                return rd(obj("result", true, "data", obj("invite_code", s(c, "invite_code"),
                        "primary_invite_code_message", String.format(s(data, "invite_message"), i(data, "invite_gift")),
                        "share_invite_code_message", String.format(s(data, "share_message"), s(c, "invite_code")))));
            case "checkCustomerCode":
                for (JsonElement e : data.getAsJsonArray("festival_codes")) {
                    JsonObject f = e.getAsJsonObject();
                    if (s(f, "code").equalsIgnoreCase(s(q, "customer_code")) && !c.getAsJsonArray("used_codes").contains(f.get("code"))) {
                        c.getAsJsonArray("used_codes").add(f.get("code"));
                        credit(c, i(f, "gift"), "festival gift", true);
                        return obj("result", true, "massage", s(f, "message"));
                    }
                }
                return obj("result", false, "massage", "This code is not valid.");
            case "getCenterMarkerAddress": {
                JsonObject place = place(d(q, "lat"), d(q, "lan"));
                return rd(place == null ? obj("result", false) : obj("result", true, "place_name", s(place, "place_name"), "place_id", s(place, "_id")));
            }
            case "autoCompleteSearch": {
                List<JsonObject> found = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("places"))
                    if (!s(q, "text").trim().isEmpty() && s(e.getAsJsonObject(), "place_name").toLowerCase().contains(s(q, "text").trim().toLowerCase())) found.add(e.getAsJsonObject());
                found.sort((a, b) -> Double.compare(km(d(a, "lat"), d(a, "lan"), d(q, "lat"), d(q, "lan")), km(d(b, "lat"), d(b, "lan"), d(q, "lat"), d(q, "lan"))));
                JsonArray places = new JsonArray();
                for (JsonObject pl : found) places.add(obj("_id", s(pl, "_id"), "place_name", s(pl, "place_name"), "loc", loc(d(pl, "lat"), d(pl, "lan"))));
                return rd(obj("result", true, "places", places));
            }
            case "getAroundTaxies": {
                JsonArray taxis = new JsonArray();
                for (JsonObject dr : drivers.values())
                    if (b(dr, "online") && !dr.has("travel_id") && s(dr, "service_type").equals(s(q, "service_type"))
                            && km(d(dr, "lat"), d(dr, "lan"), d(q, "lat"), d(q, "lan")) <= d(data, "search_range_km"))
                        taxis.add(obj("_id", s(dr, "_id"), "location_lat", dr.get("lat"), "location_lan", dr.get("lan")));
                return rd(obj("result", taxis.size() > 0, "taxis_list", taxis));
            }
            case "getFavorites":
                return rd(obj("result", c.getAsJsonArray("favorites")));
            case "addFavorite": {
                JsonObject place = null;
                for (JsonElement e : data.getAsJsonArray("places")) if (s(e.getAsJsonObject(), "_id").equals(s(q, "place_id"))) place = e.getAsJsonObject();
                if (place == null) return rd(obj("result", false));
                JsonArray favs = c.getAsJsonArray("favorites");
                for (int k = favs.size() - 1; k >= 0; k--) if (s(favs.get(k).getAsJsonObject(), "_id").equals(s(place, "_id"))) favs.remove(k);
                favs.add(obj("_id", s(place, "_id"), "place_name", s(place, "place_name"), "loc", loc(d(q, "lat"), d(q, "lan"))));
                return rd(obj("result", true));
            }
            case "removeFavorite": {
                JsonArray favs = c.getAsJsonArray("favorites");
                boolean removed = false;
                for (int k = favs.size() - 1; k >= 0; k--)
                    if (s(favs.get(k).getAsJsonObject(), "_id").equals(s(q, "place_id"))) { favs.remove(k); removed = true; }
                return rd(obj("result", removed));
            }
            case "calculateCost": {
                double[] cost = cost(q);
                return rd(cost == null ? obj("result", false, "message", "The route can't be priced.")
                        : obj("result", true, "travel_cost", (int) cost[0], "is_free", false, "message", String.format("%.1f km", cost[1])));
            }
            case "checkDiscountCode": {
                int off = discount(s(q, "discount_code"), i(q, "travel_cost"));
                return off < 0 ? obj("result", false, "message", "This discount code is not valid.", "discount_amount", 0)
                        : obj("result", true, "message", "", "discount_amount", off);
            }
            case "saveTravel":
                return saveTravel(c, q);
            case "updateTravelInfo":
                return rd(t == null ? obj("result", false) : info(t).getAsJsonObject("result"));
            case "getTravelList":
                return travelList(c, q);
            case "getCommentInfo":
                return rd(t == null ? obj("result", false) : obj("result", true, "travel_data", travelData(t), "taxi_data", taxiData(t)));
            case "sendComment": {
                int rate = i(q, "rate");
                if (t == null || !s(t, "state").equals("finished") || rate < 1 || rate > 5) return obj("result", false);
                JsonObject dr = drivers.get(s(t, "driver_id"));
                dr.addProperty("rate", (d(dr, "rate") * d(dr, "rates") + rate) / (d(dr, "rates") + 1));
                dr.addProperty("rates", d(dr, "rates") + 1);
                t.addProperty("travel_rate", rate);
                t.addProperty("rate_text", s(q, "rate_text"));
                t.addProperty("state", "finish_commented");
                return obj("result", true);
            }
            case "getWallet":
                return obj("result", true, "wallet_data", obj("money", c.get("wallet")));
            case "getTransactionList": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement e : c.getAsJsonArray("transactions")) rows.add(0, e.getAsJsonObject());
                return obj("transactions", page(rows, q));
            }
            case "firstPaymentRequest": {
                if (i(q, "amount") <= 0) return obj("result", false);
                String id = "p" + (++seq);
                payments.put(id, obj("_id", id, "customer_id", s(c, "_id"), "amount", i(q, "amount"), "paid", false));
                return obj("result", true, "payment_result", url() + "/gateway/" + id, "transaction_id", id);
            }
            case "verifyPayment": {
                JsonObject pay = payments.get(s(q, "transaction_id"));
                boolean paid = pay != null && s(pay, "customer_id").equals(s(c, "_id")) && b(pay, "paid");
                return obj("result", paid, "wallet_data", obj("money", c.get("wallet")));
            }
            case "getSupportList":
                return obj("result", true, "passenger_phone", s(data, "support_phone"), "messages", data.getAsJsonArray("support_topics"));
            case "sendFeedback": {
                boolean ok = !s(q, "explanation").trim().isEmpty();
                boolean known = false;
                for (JsonElement e : data.getAsJsonArray("support_topics")) known |= s(e.getAsJsonObject(), "_id").equals(s(q, "message_id"));
                if (ok && known) c.getAsJsonArray("feedback").add(obj("message_id", s(q, "message_id"), "explanation", s(q, "explanation")));
                return obj("result", ok && known);
            }
            case "getAboutUs":
                return obj("result", true, "data", data.getAsJsonObject("about"));
        }
        return null;
    }

    /** Serves POST /<ApiService method>; GET serves uploaded files and the bank gateway's page. */
    private class Rest extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            if (!(msg instanceof FullHttpRequest) || ((FullHttpRequest) msg).uri().startsWith(io.getConfiguration().getContext())) {
                ctx.fireChannelRead(msg);
                return;
            }
            FullHttpRequest r = (FullHttpRequest) msg;
            HttpResponseStatus status = HttpResponseStatus.OK;
            String type = "application/json; charset=utf-8";
            byte[] out;
            try {
                String path = new QueryStringDecoder(r.uri()).path().substring(1);
                String body = r.content().toString(StandardCharsets.UTF_8);
                synchronized (Backend.this) {
                    if (r.method() == HttpMethod.GET) {
                        JsonObject pay = path.startsWith("gateway/") ? payments.get(path.substring(8)) : null;
                        out = pay != null ? ("<html><body>Payment " + s(pay, "_id") + ": " + i(pay, "amount") + " toman, " + (b(pay, "paid") ? "paid" : "unpaid") + "</body></html>").getBytes(StandardCharsets.UTF_8) : files.get(path);
                        type = pay != null ? "text/html; charset=utf-8" : "image/png";
                    } else {
                        JsonObject q = new JsonObject();
                        if (String.valueOf(r.headers().get("Content-Type")).contains("json")) q = JsonParser.parseString(body).getAsJsonObject();
                        else for (Map.Entry<String, List<String>> e : new QueryStringDecoder(body, false).parameters().entrySet()) q.addProperty(e.getKey(), e.getValue().get(0));
                        JsonElement a = http(path, q);
                        if (a == UNAUTHORIZED) { status = HttpResponseStatus.UNAUTHORIZED; a = obj("result", false, "message", "customer_id and token do not match"); }
                        out = a == null ? null : GSON.toJson(a).getBytes(StandardCharsets.UTF_8);
                    }
                }
            } finally {
                r.release();
            }
            if (out == null) { out = new byte[0]; status = HttpResponseStatus.NOT_FOUND; }
            FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, Unpooled.wrappedBuffer(out));
            res.headers().set("Content-Type", type).set("Content-Length", out.length).set("Connection", "close");
            ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
            flush();
        }
    }

    // ---- socket.io ----

    private interface Handler { JsonElement handle(JsonObject customer, JsonObject trip, JsonObject q); }

    /** Events carry customer_id + token (and travel_id); a mismatch gets the event's "false" answer. */
    @SuppressWarnings("unchecked")
    private void on(String event, Handler h) {
        io.addEventListener(event, Map.class, (client, map, ack) -> {
            JsonObject q = GSON.toJsonTree(map).getAsJsonObject();
            JsonElement reply;
            synchronized (this) {
                JsonObject c = customers.get(s(q, "customer_id"));
                if (c != null && (s(c, "token").isEmpty() || !s(c, "token").equals(s(q, "token")))) c = null;
                if (c != null) clients.put(s(c, "_id"), client);
                JsonObject t = c == null ? null : trips.get(s(q, "travel_id"));
                if (t != null && !s(t, "customer_id").equals(s(c, "_id"))) t = null;
                reply = h.handle(c, t, q);
            }
            if (reply != null && ack.isAckRequested()) ack.sendAckData(plain(reply));
            flush();
        });
    }

    private void emit(JsonObject trip, String event, Object... args) { emit(s(trip, "customer_id"), event, args); }

    private void emit(String customerId, String event, Object... args) { outbox.add(new Object[]{customerId, event, args}); }

    /** Sends queued events after the reply they follow (acks go out first). */
    private void flush() {
        List<Object[]> out;
        synchronized (this) { out = new ArrayList<>(outbox); outbox.clear(); }
        for (Object[] e : out) {
            SocketIOClient client;
            synchronized (this) { client = clients.get((String) e[0]); }
            Object[] args = (Object[]) e[2];
            for (int k = 0; k < args.length; k++) args[k] = plain(args[k]);
            if (client != null) client.sendEvent((String) e[1], args); // held for the next poll; dropped once disconnected
        }
    }

    /** gson trees become plain maps, lists and numbers for the socket's JSON encoder. */
    private static Object plain(Object o) {
        try {
            return o instanceof JsonElement ? JACKSON.readValue(o.toString(), Object.class) : o;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- small helpers ----

    private void sms(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        System.out.println("[backend] SMS to " + phone + ": " + code);
    }

    private void credit(JsonObject c, int amount, String description, boolean increase) {
        Date now = new Date();
        c.addProperty("wallet", i(c, "wallet") + (increase ? amount : -amount));
        c.getAsJsonArray("transactions").add(obj("time", new SimpleDateFormat("HH:mm").format(now), "readable_date", new SimpleDateFormat("yyyy/MM/dd").format(now),
                "description", description, "amount", String.valueOf(amount), "turnover_type", increase ? "increase" : "decrease"));
    }

    /** The nearest known place within place_range_km, or null. */
    private JsonObject place(double lat, double lan) {
        JsonObject best = null;
        double bestKm = d(data, "place_range_km");
        for (JsonElement e : data.getAsJsonArray("places")) {
            double km = km(lat, lan, d(e.getAsJsonObject(), "lat"), d(e.getAsJsonObject(), "lan"));
            if (km <= bestKm) { best = e.getAsJsonObject(); bestKm = km; }
        }
        return best;
    }

    private String placeName(double lat, double lan) {
        JsonObject p = place(lat, lan);
        return p != null ? s(p, "place_name") : String.format("%.5f, %.5f", lat, lan);
    }

    private static JsonArray page(List<JsonObject> rows, JsonObject q) {
        int per = Math.max(1, i(q, "per_page")), from = Math.max(0, i(q, "page") - 1) * per;
        JsonArray a = new JsonArray();
        for (int k = from; k < Math.min(rows.size(), from + per); k++) a.add(rows.get(k));
        return a;
    }

    private static double km(double lat1, double lan1, double lat2, double lan2) {
        double dLat = Math.toRadians(lat2 - lat1), dLan = Math.toRadians(lan2 - lan1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLan / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    /** A coordinate of a trip; no place is a plain 0, which the app's trip list reads as "0". */
    private static Number coord(double v) { return v == 0 ? (Number) 0 : v; }

    private static JsonArray loc(double lat, double lan) {
        JsonArray a = new JsonArray();
        a.add(lan);
        a.add(lat);
        return a;
    }

    /** Phone numbers are kept by their last 10 digits, whatever prefix ("98", "0") they come with. */
    private static String phone(String p) {
        String digits = p.replaceAll("\\D", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    private static JsonObject rd(JsonObject inner) { return obj("result", inner); }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) o.add((String) kv[k], GSON.toJsonTree(kv[k + 1]));
        return o;
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (src.has(k)) o.add(k, src.get(k).deepCopy());
        return o;
    }

    private static boolean in(String v, String... options) {
        for (String o : options) if (o.equals(v)) return true;
        return false;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double d(JsonObject o, String k) {
        try { return Double.parseDouble(s(o, k)); } catch (NumberFormatException e) { return 0; }
    }

    private static int i(JsonObject o, String k) { return (int) Math.round(d(o, k)); }

    private static boolean b(JsonObject o, String k) { return Boolean.parseBoolean(s(o, k)); }
}
