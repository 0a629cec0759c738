/*
 * Stands in for the offers SDK's backend that MyData.BASE_URL names (not reachable): a loopback-only
 * replacement that answers ServiceManager's POSTed JSON requests from offers.json beside this file.
 */
package com.melnolia.stub;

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
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * {@link #start()} returns the base URL ("http://127.0.0.1:PORT/service/") for MyData.BASE_URL. Lists are
 * active targets of the filter's type (ALL: all but AO, LIKE: liked by USER_ID, ALERT: with a reminder of
 * USER_ID, offers: AO), sorted by distance in miles from LATITUDE/LONGITUDE, each with the links and video that
 * offers.json gives it. Likes, visits and redemptions live in memory. A redemption
 * needs the target's code, redemption on and its total limit not reached; frequency 0 allows one per
 * user. Reminders are one per user and target. sdk_app_info (the SDK key check, a licence check) always refuses.
 */
public class OffersServer {

    public static final String DATA = "stubs/com/melnolia/stub/offers.json";

    private final JSONObject data;
    private final String appId;
    private final List<JSONObject> users = new ArrayList<>();
    private final Map<String, JSONObject> targets = new HashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();
    private final Map<String, String> scans = new HashMap<>();
    private final Map<String, String> alerts = new HashMap<>();

    public static String start() throws IOException {
        return start(new File(DATA));
    }

    public static String start(File dataFile) throws IOException {
        final OffersServer s = new OffersServer(dataFile);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/service/", ex -> s.handle(ex));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/service/";
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Offers backend at " + (args.length > 0 ? start(new File(args[0])) : start()));
    }

    private OffersServer(File dataFile) throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
            appId = data.getString("application_id");
            JSONArray u = data.getJSONArray("users"), t = data.getJSONArray("targets");
            for (int i = 0; i < u.length(); i++) users.add(u.getJSONObject(i));
            for (int i = 0; i < t.length(); i++) targets.put(t.getJSONObject(i).getString("t_id"), t.getJSONObject(i));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Object reply;
        try {
            JSONObject q = new JSONObject(new String(readAll(ex.getRequestBody()), "UTF-8"));
            reply = answer(ex.getRequestURI().getPath().substring("/service/".length()), q);
        } catch (Exception e) {
            reply = "{\"Message\":" + JSONObject.quote("Bad request: " + e) + "}";
        }
        byte[] body = reply.toString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private Object answer(String path, JSONObject q) throws Exception {
        String user = q.optString("USER_ID", null), client = q.optString("CLIENT_ID", null);
        JSONObject t = targets.get(q.optString("t_id"));
        switch (path) {
            case "sdk_app_info":
                return message("Please input registered sdk key.");
            case "sdk_signupForApplicationUser":
                if (!appId.equals(client)) return message("Invalid client");
                JSONObject found = null;
                for (JSONObject u : users) if (u.getString("email").equalsIgnoreCase(q.getString("email"))) found = u;
                if (found == null) {
                    found = new JSONObject().put("app_user_id", String.valueOf(42 + users.size()))
                            .put("email", q.getString("email")).put("username", q.getString("username"));
                    users.add(found);
                }
                return new JSONObject(found.toString()).put("Message", "success").put("application_id", appId);
            case "sdk_getLocationByFilter":
            case "sdk_getOfferInfo":
                if (!appId.equals(client)) return message("Invalid client").put("data", new JSONArray());
                return list(path.equals("sdk_getOfferInfo") ? "OFFER" : q.getString("FILTER").toUpperCase(Locale.US), user,
                        q.optString("LATITUDE", null), q.optString("LONGITUDE", null));
            case "sdk_getTargetInfo":
                for (JSONObject x : targets.values())
                    if (q.getString("TARGET_ID").equals(x.optString("target_id"))) return targetInfo(x, user, appId.equals(client));
                return message("No Data Found");
            case "sdk_getGeofenceDataFromId":
                for (JSONObject x : targets.values())
                    if (appId.equals(client) && active(x) && q.getString("GEOFENCE_ID").equals(x.optString("place_id")))
                        return new JSONObject().put("geofence_name", x.getString("address")).put("t_id", x.getString("t_id"))
                                .put("campaign_id", x.getString("t_id")).put("notification_title", x.getString("title"))
                                .put("notification_text", x.getString("description")).put("notification_description", x.getString("description"));
                return new JSONArray();
            case "sdk_getCommunicationFromBeacon":
                for (JSONObject x : targets.values())
                    if (appId.equals(client) && active(x) && q.getString("BEACON_ID").equals(x.optString("beacon_id")))
                        return new JSONObject().put("Message", "SUCCESS").put("beacon_id", x.getString("beacon_id"))
                                .put("t_id", x.getString("t_id")).put("notification_title", x.getString("title"))
                                .put("notification_description", x.getString("description"))
                                .put("image", new JSONArray().put(new JSONObject().put("image_url", x.optString("image_url", ""))
                                        .put("distance", miles(x, q.optString("LATITUDE", null), q.optString("LONGITUDE", null)))
                                        .put("repeat_visit", x.optString("repeat_visit", "0")).put("dwell", x.optString("dwell", "0"))));
                return message("No Data Found");
            case "sdk_addLike":
                if (t == null || user == null) return message("FAIL");
                vote(t, "liked_by", user, q.getString("ACTION").equals("1"));
                vote(t, "disliked_by", user, q.getString("ACTION").equals("0"));
                return message("SUCCESS").put("t_id", t.getString("t_id"))
                        .put("total_target_liked", t.getJSONArray("liked_by").length())
                        .put("total_target_disliked", t.getJSONArray("disliked_by").length());
            case "sdk_addLocation":
                if (t == null) return message("FAIL");
                String key = q.getString("MEDIA_TYPE") + "/" + t.getString("t_id");
                counts.merge(key, 1, Integer::sum);
                if (key.startsWith("SCAN/") && user != null) scans.put(user + "/" + t.getString("t_id"), LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                return message("SUCCESS").put("t_id", t.getString("t_id")).put("MEDIA_TYPE", q.getString("MEDIA_TYPE")).put("count", counts.get(key));
            case "sdk_setAlert":
                if (t == null || user == null) return message("FAIL");
                String when = LocalDateTime.parse(q.getString("alert_time"), DateTimeFormatter.ofPattern("yyyy-M-d H:m:ss"))
                        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                alerts.put(user + "/" + t.getString("t_id"), when);
                return message("SUCCESS").put("t_id", t.getString("t_id")).put("alert_time", when);
            case "sdk_getAlertInfo":
                JSONArray set = new JSONArray();
                if (t != null && alerts.containsKey(user + "/" + t.getString("t_id")))
                    set.put(new JSONObject().put("t_id", t.getString("t_id")).put("alert_time", alerts.get(user + "/" + t.getString("t_id"))));
                return set;
            case "sdk_removeAlert":
                return message(t != null && alerts.remove(user + "/" + t.getString("t_id")) != null ? "SUCCESS" : "FAIL");
            case "checkRedemption":
                if (t == null || !appId.equals(client) || !active(t)) return message("FAIL");
                if (t.getInt("redemption") == 0 || count("REDEEM/" + t.getString("t_id")) >= t.getInt("limit")) return message("REDEMPTION_OFF");
                if (!t.getString("code").equals(q.optString("qr_code"))) return message("FAIL");
                if (t.getInt("frequency") == 0 && count(user + "/" + t.getString("t_id")) > 0) return message("FAIL");
                counts.merge("REDEEM/" + t.getString("t_id"), 1, Integer::sum);
                counts.merge(user + "/" + t.getString("t_id"), 1, Integer::sum);
                return message("SUCCESS");
            default:
                return message("Unknown request " + path);
        }
    }

    private JSONObject list(String filter, String user, String lat, String lng) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject x : targets.values()) {
            String type = x.getString("type");
            boolean wanted = filter.equals("OFFER") ? type.equals("AO") : !type.equals("AO")
                    && (filter.equals("ALL") || filter.equals(type) || filter.equals("LIKE") && has(x, "liked_by", user)
                    || filter.equals("ALERT") && alerts.containsKey(user + "/" + x.getString("t_id")));
            if (wanted && active(x)) rows.add(row(x, user, lat, lng));
        }
        rows.sort((a, b) -> Double.compare(a.optDouble("distance", 0), b.optDouble("distance", 0)));
        return message(rows.isEmpty() ? "No Data Found" : "SUCCESS").put("data", new JSONArray(rows));
    }

    private JSONObject row(JSONObject x, String user, String lat, String lng) throws Exception {
        String id = x.getString("t_id"), type = x.getString("type"), miles = miles(x, lat, lng);
        String scan = scans.get(user + "/" + id);
        JSONObject r = common(x, user).put("target_type", type).put("distance", miles)
                .put("show_distance", !miles.isEmpty()).put("txt_distance", miles.isEmpty() ? null : miles + " mi")
                .put("latest_scan_time", scan).put("show_time", scan != null).put("txt_time", scan)
                .put("show_lable", true).put("txt_lable", x.getString("title"))
                .put("redemption_count", count(user + "/" + id)).put("target_liked_by_me", has(x, "liked_by", user) ? 1 : 0)
                .put("target_disliked_by_me", has(x, "disliked_by", user) ? 1 : 0);
        String where = type.equals("GEO") ? "geofence_" : type.equals("PR") ? "proximity_" : type.equals("AR") ? "scan_" : null;
        if (where != null) {
            r.put(where + "latitude", x.getString("latitude")).put(where + "longitude", x.getString("longitude"))
                    .put(where.equals("scan_") ? "location_address" : where + "address", x.getString("address"))
                    .put(where + "distance", miles);
        }
        return r.put("place_id", x.optString("place_id", null)).put("beacon_id", x.optString("beacon_id", null))
                .put("repeat_visit", x.optString("repeat_visit", null)).put("is_dwell", x.optString("dwell", null));
    }

    private JSONObject targetInfo(JSONObject x, String user, boolean authorized) throws Exception {
        LocalDate today = LocalDate.now();
        return common(x, user).put("image_url", x.optString("image_url", null)).put("Message", "SUCCESS").put("target_created_date", x.getString("from"))
                .put("authorized", authorized).put("active", !today.isBefore(LocalDate.parse(x.getString("from"))))
                .put("expired", !active(x) && today.isAfter(LocalDate.parse(x.getString("to")))).put("target_active", active(x))
                .put("user_id", user).put("redemption_count", count(user + "/" + x.getString("t_id")))
                .put("is_liked_by_me", has(x, "liked_by", user)).put("is_disliked_by_me", has(x, "disliked_by", user))
                .put("total_target_likes", String.valueOf(x.getJSONArray("liked_by").length()))
                .put("total_target_dislikes", String.valueOf(x.getJSONArray("disliked_by").length()));
    }

    private static JSONObject common(JSONObject x, String user) throws Exception {
        return new JSONObject().put("t_id", x.getString("t_id")).put("campaign_id", x.getString("t_id"))
                .put("target_id", x.optString("target_id", null)).put("target_name", x.getString("name"))
                .put("target_description", x.getString("description")).put("notification_title", x.getString("title"))
                .put("notification_description", x.getString("description")).put("image_url", x.optString("image_url", "")).put("target_image_url", "")
                .put("image_text", x.getString("image_text")).put("video_url", x.optString("video_url", null))
                .put("video_image_url", x.optString("video_image_url", "")).put("linked_url", x.optString("linked_url", ""))
                .put("target_from_expiry_date", x.getString("from")).put("target_to_expiry_date", x.getString("to"))
                .put("run_indefinitely", x.getString("run_indefinitely")).put("redemption", x.getInt("redemption"))
                .put("frequency", x.getInt("frequency")).put("total_target_liked", x.getJSONArray("liked_by").length())
                .put("total_target_disliked", x.getJSONArray("disliked_by").length());
    }

    private static boolean active(JSONObject x) throws Exception {
        LocalDate today = LocalDate.now();
        return !today.isBefore(LocalDate.parse(x.getString("from")))
                && (x.getString("run_indefinitely").equals("1") || !today.isAfter(LocalDate.parse(x.getString("to"))));
    }

    /** Great-circle miles from the user to the target, two decimals; "" when either position is unknown. */
    private static String miles(JSONObject x, String lat, String lng) {
        if (lat == null || lng == null || !x.has("latitude")) return "";
        double la1 = Math.toRadians(Double.parseDouble(lat)), la2 = Math.toRadians(x.optDouble("latitude"));
        double dla = la2 - la1, dlo = Math.toRadians(x.optDouble("longitude") - Double.parseDouble(lng));
        double a = Math.pow(Math.sin(dla / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
        return String.format(Locale.US, "%.2f", 3958.8 * 2 * Math.asin(Math.sqrt(a)));
    }

    private static void vote(JSONObject t, String key, String user, boolean on) throws Exception {
        JSONArray a = t.getJSONArray(key), b = new JSONArray();
        for (int i = 0; i < a.length(); i++) if (!a.getString(i).equals(user)) b.put(a.getString(i));
        t.put(key, on ? b.put(user) : b);
    }

    private static boolean has(JSONObject x, String key, String user) throws Exception {
        JSONArray a = x.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) if (a.getString(i).equals(user)) return true;
        return false;
    }

    private int count(String key) {
        return counts.getOrDefault(key, 0);
    }

    private static JSONObject message(String m) throws Exception {
        return new JSONObject().put("Message", m);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
