/*
 * Stands in for the parking API that BuildConfig.BASE_URL and NEW_SERVICES_BASE_URL name (not reachable):
 * a loopback-only replacement that answers ApiConnection's requests from parking_api.json beside this file.
 */
package com.teldaria.national.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Start with {@link #start(int)} (0 picks a free port); {@link #baseUrl} is "http://127.0.0.1:PORT/".
 * Lots are filtered by area (bounds, or near_radius miles of the point) and by filter keys (each key
 * names a lot field that must be set: a number above 0 or a text other than "", "0", "N"), sorted
 * by distance in miles. Users, contact messages, coupons and checkouts live in memory. A checkout page
 * links to baseUrl + "checkout/complete?token=T"; opening it completes order T for "orders/view", and
 * "order/voucher/HASH" answers the voucher page of the completed order with that hash.
 */
public class ParkingApiServer {

    public static final String DATA = "stubs/com/teldaria/national/stub/parking_api.json";
    private static final DateTimeFormatter API_TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss Z", Locale.US);
    private static final DateTimeFormatter DB_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);

    public final String baseUrl;
    public final int port;
    private final HttpServer server;
    private final JSONObject data;
    private final ZoneId zone;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> checkouts = new HashMap<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private int nextUserId, nextOrderId = 1, coupons;

    public static ParkingApiServer start(int port) throws IOException {
        return new ParkingApiServer(new File(DATA), port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Parking API at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl);
    }

    public ParkingApiServer(File dataFile, int port) throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
            zone = ZoneId.of(data.getJSONObject("city").getString("time_zone"));
            for (JSONObject u : list(data.getJSONArray("users"))) {
                users.put(u.getString("userId"), u);
                nextUserId = Math.max(nextUserId, u.getInt("userId"));
            }
            for (JSONObject o : list(data.getJSONArray("orders"))) {
                o.put("completed_at", API_TIME.format(ZonedDateTime.now(zone).minusDays(o.getInt("days_ago"))));
                o.put("hash", Integer.toHexString(o.getString("token").hashCode()));
                checkouts.put(o.getString("token"), o);
                nextOrderId = Math.max(nextOrderId, o.getInt("id") + 1);
            }
        } catch (Exception e) {
            throw new IOException("bad data file " + dataFile, e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        this.port = server.getAddress().getPort();
        baseUrl = "http://127.0.0.1:" + this.port + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(readAll(ex.getRequestBody()), "UTF-8"), p);
        Object reply;
        int code = 200;
        try {
            reply = route(ex.getRequestURI().getPath(), p, "http://" + ex.getRequestHeaders().getFirst("Host") + "/");
        } catch (Exception e) {
            reply = "Bad request: " + e;
            code = 400;
        }
        if (reply == null) {
            reply = "Not found";
            code = 404;
        }
        String text = reply.toString();
        ex.getResponseHeaders().set("Content-Type", (reply instanceof String ? text.startsWith("<") ? "text/html" : "text/plain" : "application/json") + "; charset=utf-8");
        byte[] body = text.getBytes("UTF-8");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(String path, Map<String, String> p, String base) throws Exception {
        if (path.startsWith("/order/voucher/")) return voucher(path.substring(15));
        switch (path) {
            case "/versions.json":
                return envelope(new JSONObject().put("android", data.getJSONObject("android")));
            case "/offers/enabled.json": {
                JSONObject area = data.getJSONObject("offers");
                double d = miles(num(p, "lat"), num(p, "lng"), area);
                return d <= area.getDouble("radius") ? envelope(new JSONObject().put("Offer", new JSONObject().put("enabled", true).put("distance", round(d)))) : "";
            }
            case "/parking_lots/bounds.json":
                return lots(p, num(p, "lat"), num(p, "lng"), data.getDouble("near_radius"), p.containsKey("ne_lat"), new JSONObject().put("status", "OK"));
            case "/parking_zones/view.json":
                return area(p, "zones", "ParkingZone");
            case "/attractions/view.json":
                return area(p, "attractions", "Attraction");
            case "/parking_lots/favorites.json": {
                JSONArray found = new JSONArray();
                List<String> ids = Arrays.asList(p.get("ids").split("-"));
                for (JSONObject lot : sortedLots(num(p, "lat"), num(p, "lng")))
                    if (ids.contains(lot.getString("id"))) found.put(summary(lot));
                return new JSONArray().put(new JSONObject().put("status", "OK")).put(found);
            }
            case "/search.json":
                return search(p.get("q").trim().toLowerCase(Locale.US));
            case "/parking_lots/view.json":
                return detail(p.get("id"));
            case "/coupons/add.json":
                return coupon(p);
            case "/contacts/add.json":
                return contact(p);
            case "/users/register.json":
            case "/users/login.json":
            case "/users/forgot_password.json":
            case "/users/view.json":
            case "/users/edit.json":
            case "/users/change_password.json":
                return envelope(new JSONObject().put("data", account(path.substring(7, path.length() - 5), p)));
            case "/cape/rates":
                return rates(p);
            case "/cape/events":
                return events(p);
            case "/cape/checkout":
                return checkout(p, base);
            case "/monthly/options":
                return monthlyOptions(p, base);
            case "/monthly/checkout":
                return monthlyCheckout(p, base);
            case "/checkout/complete":
                return complete(p.get("token"));
            case "/orders/view":
                return order(p.get("token"));
            default:
                return null;
        }
    }

    // ---- lots ----

    private Object lots(Map<String, String> p, double lat, double lng, double radius, boolean bounds, Object header) throws Exception {
        String filters = p.containsKey("filters") ? p.get("filters") : "";
        JSONArray found = new JSONArray();
        int inArea = 0;
        for (JSONObject lot : sortedLots(lat, lng)) {
            if (!(bounds ? inBounds(p, lot) : lot.getDouble("distance") <= radius)) continue;
            inArea++;
            if (matches(lot, filters)) found.put(summary(lot));
        }
        return found.length() == 0 && inArea > 0 ? "0" : new JSONArray().put(header).put(found);
    }

    private Object area(Map<String, String> p, String kind, String key) throws Exception {
        for (JSONObject a : list(data.getJSONArray(kind))) {
            if (!a.getString("id").equals(p.get("id"))) continue;
            JSONObject header = new JSONObject(a.toString()).put("city", data.getJSONObject("city").getString("name"));
            return lots(p, a.getDouble("latitude"), a.getDouble("longitude"), a.getDouble("radius"), false,
                    new JSONArray().put(new JSONObject().put(key, header)));
        }
        return null;
    }

    /** Bounds may cross the 180th meridian (west east of east). */
    private static boolean inBounds(Map<String, String> p, JSONObject lot) throws Exception {
        double lat = lot.getDouble("latitude"), lng = lot.getDouble("longitude"), west = num(p, "sw_lng"), east = num(p, "ne_lng");
        return num(p, "sw_lat") <= lat && lat <= num(p, "ne_lat") && (west <= east ? west <= lng && lng <= east : west <= lng || lng <= east);
    }

    private static boolean matches(JSONObject lot, String filters) {
        for (String key : filters.split("-")) {
            if (key.isEmpty()) continue;
            Object v = lot.opt(key);
            if (v instanceof Number ? ((Number) v).doubleValue() <= 0 : v == null || Arrays.asList("", "0", "N").contains(v.toString().trim()))
                return false;
        }
        return true;
    }

    /** Every lot (a copy of its ParkingLot object) with "distance" from the point, nearest first. */
    private List<JSONObject> sortedLots(double lat, double lng) throws Exception {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject entry : list(data.getJSONArray("lots"))) {
            JSONObject lot = new JSONObject(entry.getJSONObject("ParkingLot").toString());
            result.add(lot.put("distance", round(miles(lat, lng, lot))));
        }
        result.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
        return result;
    }

    private static JSONObject summary(JSONObject lot) throws Exception {
        JSONObject s = new JSONObject().put("parkingLotId", lot.getLong("id"));
        for (String k : new String[]{"location_name", "latitude", "longitude", "parent_company_id", "hascoupon", "lot_address", "distance", "cape_id"})
            s.put(k, lot.get(k));
        return new JSONObject().put("ParkingLot", s);
    }

    private JSONObject entry(String lotId) throws Exception {
        for (JSONObject e : list(data.getJSONArray("lots")))
            if (e.getJSONObject("ParkingLot").getString("id").equals(lotId)) return e;
        return null;
    }

    private JSONObject entry(Map<String, String> p) throws Exception {
        JSONObject e = entry(p.get("lot_id"));
        return e != null && (!p.containsKey("cape_id") || e.getJSONObject("ParkingLot").getString("cape_id").equals(p.get("cape_id"))) ? e : null;
    }

    private Object search(String q) throws Exception {
        JSONArray found = new JSONArray();
        List<JSONObject> places = new ArrayList<>();
        for (JSONObject a : list(data.getJSONArray("attractions")))
            places.add(place(a.getString("name"), a.getString("address"), a));
        for (JSONObject z : list(data.getJSONArray("zones")))
            places.add(place(z.getString("location"), z.getString("location"), z));
        for (JSONObject e : list(data.getJSONArray("lots"))) {
            JSONObject lot = e.getJSONObject("ParkingLot");
            places.add(place(lot.getString("location_name"), lot.getString("lot_address").replace("<br/>", ", "), lot));
        }
        JSONObject city = data.getJSONObject("city");
        places.add(place(city.getString("name"), city.getString("name") + ", " + city.getString("state"), city));
        for (JSONObject place : places) {
            String name = place.getString("name").toLowerCase(Locale.US);
            if (!q.isEmpty() && (name.contains(q) || q.contains(name) || place.getString("address").toLowerCase(Locale.US).contains(q)))
                found.put(place);
        }
        return found.length() == 0 ? "" : found;
    }

    private static JSONObject place(String name, String address, JSONObject at) throws Exception {
        return new JSONObject().put("name", name).put("address", address)
                .put("lat", at.getDouble("latitude")).put("lng", at.getDouble("longitude"));
    }

    private Object detail(String id) throws Exception {
        JSONObject e = entry(id);
        if (e == null) return null;
        JSONObject lot = e.getJSONObject("ParkingLot");
        JSONObject d = new JSONObject().put("ParkingLot", lot).put("hasCoupon", lot.getInt("hascoupon"));
        if (e.has("site")) d.put("ParkingLotSite", e.getJSONObject("site"));
        JSONArray standard = e.getJSONArray("standard_rates");
        JSONObject rates = new JSONObject();
        for (int i = 0; i < standard.length(); i++)
            rates.put("title_" + (i + 1), standard.getJSONArray(i).getString(0)).put("price_" + (i + 1), standard.getJSONArray(i).getString(1));
        d.put("nonCouponRate", standard.length() > 0 ? String.valueOf(standard.length()) : "false").put("NonCouponRates", rates);
        JSONObject city = data.getJSONObject("city");
        return new JSONArray().put(d.put("City", new JSONObject().put("name", city.getString("name")).put("time_zone", city.getString("time_zone"))));
    }

    private Object coupon(Map<String, String> p) throws Exception {
        JSONObject e = entry(p.get("lot_id"));
        if (e == null) return null;
        JSONObject reply = new JSONObject();
        if (e.getJSONObject("ParkingLot").getInt("hascoupon") == 1 && e.has("site")) {
            reply.put("error", 0).put("code", e.getJSONObject("site").getString("barcode_code") + "-" + p.get("user_id") + "-" + (++coupons))
                    .put("expirationDate", DB_TIME.format(ZonedDateTime.now(zone).plusHours(e.getInt("coupon_valid_hours"))));
        } else {
            reply.put("error", 1);
        }
        return new JSONArray().put(reply);
    }

    // ---- account ----

    private Object contact(Map<String, String> p) throws Exception {
        boolean ok = !blank(p, "email") && !blank(p, "comments");
        if (ok) messages.add(new JSONObject(p));
        return envelope(new JSONObject().put("data", new JSONObject().put("message", ok ? 1 : 2)));
    }

    private JSONObject account(String action, Map<String, String> p) throws Exception {
        JSONObject user = users.get(p.get("user_id"));
        JSONObject byEmail = null;
        for (JSONObject u : users.values())
            if (u.getString("email").equalsIgnoreCase(String.valueOf(p.get("email")).trim())) byEmail = u;
        int message;
        switch (action) {
            case "register":
                if (blank(p, "name") || blank(p, "last_name") || blank(p, "email") || blank(p, "password")) message = 2;
                else if (byEmail != null) message = 0;
                else {
                    user = new JSONObject().put("userId", String.valueOf(++nextUserId)).put("password", p.get("password"));
                    users.put(user.getString("userId"), fill(user, p));
                    message = 1;
                }
                return reply(message, message == 1 ? user : null).put("sql", message == 1 ? "1" : "0");
            case "login":
                if (blank(p, "email") || blank(p, "password")) message = 2;
                else message = byEmail != null && byEmail.getString("password").equals(p.get("password")) ? 1 : 0;
                return profile(reply(message, message == 1 ? byEmail : null), byEmail);
            case "forgot_password":
                message = blank(p, "email") ? 2 : byEmail == null ? 0 : 1;
                return reply(message, byEmail);
            case "view":
                return profile(reply(user == null ? 0 : 1, user), user);
            case "edit":
                if (user == null) message = 0;
                else if (blank(p, "name") || blank(p, "email")) message = 2;
                else if (byEmail != null && byEmail != user) message = 3;
                else {
                    fill(user, p);
                    message = 1;
                }
                return reply(message, user);
            default:
                if (user == null || blank(p, "password")) message = 2;
                else if (!user.getString("password").equals(p.get("current_password"))) message = 3;
                else {
                    user.put("password", p.get("password"));
                    message = 1;
                }
                return reply(message, user);
        }
    }

    private static JSONObject fill(JSONObject user, Map<String, String> p) throws Exception {
        return user.put("name", p.get("name").trim()).put("lastName", String.valueOf(p.get("last_name")).trim())
                .put("email", p.get("email").trim()).put("postalCode", String.valueOf(p.get("zip")).trim());
    }

    private static JSONObject reply(int message, JSONObject user) throws Exception {
        return new JSONObject().put("message", message).put("userId", user == null ? "0" : user.getString("userId"));
    }

    private static JSONObject profile(JSONObject reply, JSONObject user) throws Exception {
        if (reply.getInt("message") == 1)
            for (String k : new String[]{"name", "lastName", "email", "postalCode"}) reply.put(k, user.getString(k));
        return reply;
    }

    // ---- rates, events, checkout, orders ----

    private static double cost(JSONObject rate, long minutes) {
        double max = rate.optDouble("daily_max");
        return minutes / 1440 * max + Math.min(Math.ceil(minutes % 1440 / 60.0) * rate.optDouble("per_hour"), max);
    }

    private Object rates(Map<String, String> p) throws Exception {
        JSONObject e = entry(p);
        if (e == null) return null;
        ZonedDateTime start = time(p, "start"), end = time(p, "end");
        long minutes = Duration.between(start, end).toMinutes();
        List<JSONObject> rates = list(e.getJSONArray("rates"));
        rates.sort((a, b) -> Double.compare(cost(a, minutes), cost(b, minutes)));
        JSONObject cape = new JSONObject();
        for (int i = 0; minutes > 0 && i < rates.size() && i < 3; i++) {
            JSONObject r = rates.get(i);
            String id = r.getString("id");
            cape.put(String.valueOf(i), new JSONObject().put("id", r.getLong("id"))
                    .put("product", new JSONObject().put(id, new JSONObject().put("name", r.getString("name"))))
                    .put("details", new JSONObject().put(id, new JSONObject().put("total_cost", money(cost(r, minutes)))
                            .put("start_at", API_TIME.format(start)).put("stop_at", API_TIME.format(end)))));
        }
        return new JSONObject().put("Cape", cape);
    }

    /** The lot's coming events (parking not yet over), dated days_ahead days from today. */
    private List<JSONObject> upcoming(JSONObject e) throws Exception {
        List<JSONObject> result = new ArrayList<>();
        ZonedDateTime now = ZonedDateTime.now(zone);
        for (JSONObject ev : list(e.getJSONArray("events"))) {
            LocalDate day = now.toLocalDate().plusDays(ev.getInt("days_ahead"));
            ZonedDateTime stop = at(day, ev.getString("parking_stop"));
            if (stop.isBefore(now)) continue;
            result.add(new JSONObject()
                    .put("cape_events", new JSONObject().put("id", ev.getLong("id")).put("name", ev.getString("name"))
                            .put("start_at", API_TIME.format(at(day, ev.getString("start"))))
                            .put("parking_start_at", API_TIME.format(at(day, ev.getString("parking_start"))))
                            .put("parking_stop_at", API_TIME.format(stop)))
                    .put("cape_venues", new JSONObject().put("name", ev.getString("venue")))
                    .put("cape_products", new JSONObject().put("id", ev.getLong("product_id")).put("price", ev.getString("price"))));
        }
        result.sort((a, b) -> a.optJSONObject("cape_events").optString("start_at").compareTo(b.optJSONObject("cape_events").optString("start_at")));
        return result;
    }

    private Object events(Map<String, String> p) throws Exception {
        JSONObject e = entry(p);
        return e == null ? null : new JSONObject().put("capeevents", new JSONArray(upcoming(e)));
    }

    private Object checkout(Map<String, String> p, String base) throws Exception {
        JSONObject e = entry(p);
        if (e == null) return null;
        ZonedDateTime start = time(p, "start"), end = time(p, "end");
        String description = null, total = null;
        if (Long.parseLong(p.get("event_id")) > 0) {
            for (JSONObject ev : upcoming(e))
                if (ev.getJSONObject("cape_events").getString("id").equals(p.get("event_id"))
                        && ev.getJSONObject("cape_products").getString("id").equals(p.get("rate_id"))) {
                    description = ev.getJSONObject("cape_events").getString("name") + " (event parking)";
                    total = ev.getJSONObject("cape_products").getString("price");
                }
        } else {
            for (JSONObject r : list(e.getJSONArray("rates")))
                if (r.getString("id").equals(p.get("rate_id")) && end.isAfter(start)) {
                    description = r.getString("name");
                    total = money(cost(r, Duration.between(start, end).toMinutes()));
                }
        }
        return description == null ? null : page(e, description, total, API_TIME.format(start) + " - " + API_TIME.format(end), base);
    }

    private Object monthlyOptions(Map<String, String> p, String base) throws Exception {
        JSONObject e = entry(p);
        if (e == null) return null;
        JSONArray options = e.getJSONArray("monthly_options");
        JSONObject response = new JSONObject();
        if (options.length() == 1) {
            response.put("monthlyPurchaseUrl", monthlyUrl(base, p, 0)).put("monthlyPriceToDisplay", options.getJSONObject(0).getString("rateAmount"))
                    .put("monthlyTitleToDisplay", options.getJSONObject(0).getString("rateDescription"));
        } else if (options.length() == 0) {
            response.put("monthlyPurchaseUrl", "");
        } else {
            JSONArray rates = new JSONArray();
            for (int i = 0; i < options.length(); i++)
                rates.put(new JSONObject(options.getJSONObject(i).toString()).put("purchaseUrl", monthlyUrl(base, p, i)));
            response.put("rates", rates);
        }
        if (e.has("monthly_footer")) response.put("monthlyFooterTextToDisplay", e.getString("monthly_footer"));
        return new JSONObject().put("response", response);
    }

    private static String monthlyUrl(String base, Map<String, String> p, int option) {
        return base + "monthly/checkout?lot_id=" + p.get("lot_id") + "&option=" + option;
    }

    private Object monthlyCheckout(Map<String, String> p, String base) throws Exception {
        JSONObject e = entry(p);
        if (e == null || Integer.parseInt(p.get("option")) >= e.getJSONArray("monthly_options").length()) return null;
        JSONObject option = e.getJSONArray("monthly_options").getJSONObject(Integer.parseInt(p.get("option")));
        LocalDate today = LocalDate.now(zone);
        return page(e, "Monthly: " + option.getString("rateDescription"), option.getString("rateAmount").replace("$", ""),
                today + " - " + today.plusMonths(1), base);
    }

    /** Records a pending checkout and answers its payment page. */
    private String page(JSONObject e, String description, String total, String period, String base) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        checkouts.put(token, new JSONObject().put("token", token).put("lot_id", e.getJSONObject("ParkingLot").getLong("id"))
                .put("description", description).put("total", total).put("period", period));
        String name = e.getJSONObject("ParkingLot").getString("location_name");
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>Checkout</title></head><body>"
                + "<h2>" + esc(name) + "</h2><p>" + esc(description) + "</p><p>" + esc(period) + "</p><p><b>Total: $" + esc(total) + "</b></p>"
                + "<p><a id=\"pay\" href=\"" + base + "checkout/complete?token=" + token + "\">Pay $" + esc(total) + "</a></p></body></html>";
    }

    private Object complete(String token) throws Exception {
        JSONObject o = checkouts.get(token);
        if (o == null) return null;
        if (!o.has("id")) {
            o.put("id", nextOrderId++).put("completed_at", API_TIME.format(ZonedDateTime.now(zone)))
                    .put("hash", Integer.toHexString(token.hashCode()));
        }
        return "<!DOCTYPE html><html><body><h2>Thank you</h2><p>Order #" + o.getLong("id") + ": " + esc(o.getString("description"))
                + ", $" + esc(o.getString("total")) + "</p></body></html>";
    }

    private Object order(String token) throws Exception {
        JSONObject o = checkouts.get(token);
        if (o == null || !o.has("id")) return null;
        JSONObject lot = entry(o.getString("lot_id")).getJSONObject("ParkingLot");
        return new JSONObject().put("info", new JSONObject().put("id", o.getLong("id")).put("completed_at", o.getString("completed_at"))
                        .put("description", o.getString("description")).put("total", o.getString("total")))
                .put("lot", new JSONObject().put("location_name", lot.getString("location_name")).put("lot_address", lot.getString("lot_address")))
                .put("hash", o.getString("hash"));
    }

    private Object voucher(String hash) throws Exception {
        for (JSONObject o : checkouts.values()) {
            if (!o.has("id") || !o.getString("hash").equals(hash)) continue;
            String name = entry(o.getString("lot_id")).getJSONObject("ParkingLot").getString("location_name");
            return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>Voucher</title></head><body>"
                    + "<h2>Order #" + o.getLong("id") + "</h2><p>" + esc(name) + "</p><p>" + esc(o.getString("description")) + "</p><p>"
                    + esc(o.getString("period")) + "</p><p><b>Total: $" + esc(o.getString("total")) + "</b></p></body></html>";
        }
        return null;
    }

    // ---- helpers ----

    private static JSONArray envelope(JSONObject item) throws Exception {
        return new JSONArray().put(new JSONObject().put("status", "OK")).put(new JSONArray().put(item));
    }

    private static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) result.add(array.getJSONObject(i));
        return result;
    }

    private static double miles(double lat, double lng, JSONObject to) throws Exception {
        double dLat = Math.toRadians(to.getDouble("latitude") - lat), dLng = Math.toRadians(to.getDouble("longitude") - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(to.getDouble("latitude"))) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(a));
    }

    private static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    private static double num(Map<String, String> p, String key) {
        return Double.parseDouble(p.get(key));
    }

    private static boolean blank(Map<String, String> p, String key) {
        return p.get(key) == null || p.get(key).trim().isEmpty();
    }

    private ZonedDateTime time(Map<String, String> p, String key) {
        return OffsetDateTime.parse(p.get(key)).atZoneSameInstant(zone);
    }

    private ZonedDateTime at(LocalDate day, String hhmm) {
        return day.atTime(LocalTime.parse(hhmm)).atZone(zone);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
