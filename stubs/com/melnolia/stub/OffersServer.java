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
        final OffersServer offers = new OffersServer(dataFile);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/service/", ex -> offers.handle(ex));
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
            JSONArray userRows = data.getJSONArray("users"), targetRows = data.getJSONArray("targets");
            for (int i = 0; i < userRows.length(); i++) users.add(userRows.getJSONObject(i));
            for (int i = 0; i < targetRows.length(); i++) targets.put(targetRows.getJSONObject(i).getString("t_id"), targetRows.getJSONObject(i));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Object reply;
        try {
            JSONObject request = new JSONObject(new String(readAll(ex.getRequestBody()), "UTF-8"));
            reply = answer(ex.getRequestURI().getPath().substring("/service/".length()), request);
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

    private Object answer(String path, JSONObject request) throws Exception {
        String user = request.optString("USER_ID", null), client = request.optString("CLIENT_ID", null);
        JSONObject target = targets.get(request.optString("t_id"));
        switch (path) {
            case "sdk_app_info":
                return message("Please input registered sdk key.");
            case "sdk_signupForApplicationUser":
                if (!appId.equals(client)) return message("Invalid client");
                JSONObject found = null;
                for (JSONObject known : users) if (known.getString("email").equalsIgnoreCase(request.getString("email"))) found = known;
                if (found == null) {
                    found = new JSONObject().put("app_user_id", String.valueOf(42 + users.size()))
                            .put("email", request.getString("email")).put("username", request.getString("username"));
                    users.add(found);
                }
                return new JSONObject(found.toString()).put("Message", "success").put("application_id", appId);
            case "sdk_getLocationByFilter":
            case "sdk_getOfferInfo":
                if (!appId.equals(client)) return message("Invalid client").put("data", new JSONArray());
                return list(path.equals("sdk_getOfferInfo") ? "OFFER" : request.getString("FILTER").toUpperCase(Locale.US), user,
                        request.optString("LATITUDE", null), request.optString("LONGITUDE", null));
            case "sdk_getTargetInfo":
                for (JSONObject candidate : targets.values())
                    if (request.getString("TARGET_ID").equals(candidate.optString("target_id"))) return targetInfo(candidate, user, appId.equals(client));
                return message("No Data Found");
            case "sdk_getGeofenceDataFromId":
                for (JSONObject candidate : targets.values())
                    if (appId.equals(client) && active(candidate) && request.getString("GEOFENCE_ID").equals(candidate.optString("place_id")))
                        return new JSONObject().put("geofence_name", candidate.getString("address")).put("t_id", candidate.getString("t_id"))
                                .put("campaign_id", candidate.getString("t_id")).put("notification_title", candidate.getString("title"))
                                .put("notification_text", candidate.getString("description")).put("notification_description", candidate.getString("description"));
                return new JSONArray();
            case "sdk_getCommunicationFromBeacon":
                for (JSONObject candidate : targets.values())
                    if (appId.equals(client) && active(candidate) && request.getString("BEACON_ID").equals(candidate.optString("beacon_id")))
                        return new JSONObject().put("Message", "SUCCESS").put("beacon_id", candidate.getString("beacon_id"))
                                .put("t_id", candidate.getString("t_id")).put("notification_title", candidate.getString("title"))
                                .put("notification_description", candidate.getString("description"))
                                .put("image", new JSONArray().put(new JSONObject().put("image_url", candidate.optString("image_url", ""))
                                        .put("distance", miles(candidate, request.optString("LATITUDE", null), request.optString("LONGITUDE", null)))
                                        .put("repeat_visit", candidate.optString("repeat_visit", "0")).put("dwell", candidate.optString("dwell", "0"))));
                return message("No Data Found");
            case "sdk_addLike":
                if (target == null || user == null) return message("FAIL");
                vote(target, "liked_by", user, request.getString("ACTION").equals("1"));
                vote(target, "disliked_by", user, request.getString("ACTION").equals("0"));
                return message("SUCCESS").put("t_id", target.getString("t_id"))
                        .put("total_target_liked", target.getJSONArray("liked_by").length())
                        .put("total_target_disliked", target.getJSONArray("disliked_by").length());
            case "sdk_addLocation":
                if (target == null) return message("FAIL");
                String key = request.getString("MEDIA_TYPE") + "/" + target.getString("t_id");
                counts.merge(key, 1, Integer::sum);
                if (key.startsWith("SCAN/") && user != null) scans.put(user + "/" + target.getString("t_id"), LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                return message("SUCCESS").put("t_id", target.getString("t_id")).put("MEDIA_TYPE", request.getString("MEDIA_TYPE")).put("count", counts.get(key));
            case "sdk_setAlert":
                if (target == null || user == null) return message("FAIL");
                String when = LocalDateTime.parse(request.getString("alert_time"), DateTimeFormatter.ofPattern("yyyy-M-d H:m:ss"))
                        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                alerts.put(user + "/" + target.getString("t_id"), when);
                return message("SUCCESS").put("t_id", target.getString("t_id")).put("alert_time", when);
            case "sdk_getAlertInfo":
                JSONArray set = new JSONArray();
                if (target != null && alerts.containsKey(user + "/" + target.getString("t_id")))
                    set.put(new JSONObject().put("t_id", target.getString("t_id")).put("alert_time", alerts.get(user + "/" + target.getString("t_id"))));
                return set;
            case "sdk_removeAlert":
                return message(target != null && alerts.remove(user + "/" + target.getString("t_id")) != null ? "SUCCESS" : "FAIL");
            case "checkRedemption":
                if (target == null || !appId.equals(client) || !active(target)) return message("FAIL");
                if (target.getInt("redemption") == 0 || count("REDEEM/" + target.getString("t_id")) >= target.getInt("limit")) return message("REDEMPTION_OFF");
                if (!target.getString("code").equals(request.optString("qr_code"))) return message("FAIL");
                if (target.getInt("frequency") == 0 && count(user + "/" + target.getString("t_id")) > 0) return message("FAIL");
                counts.merge("REDEEM/" + target.getString("t_id"), 1, Integer::sum);
                counts.merge(user + "/" + target.getString("t_id"), 1, Integer::sum);
                return message("SUCCESS");
            default:
                return message("Unknown request " + path);
        }
    }

    private JSONObject list(String filter, String user, String lat, String lng) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject target : targets.values()) {
            String type = target.getString("type");
            boolean wanted = filter.equals("OFFER") ? type.equals("AO") : !type.equals("AO")
                    && (filter.equals("ALL") || filter.equals(type) || filter.equals("LIKE") && has(target, "liked_by", user)
                    || filter.equals("ALERT") && alerts.containsKey(user + "/" + target.getString("t_id")));
            if (wanted && active(target)) rows.add(row(target, user, lat, lng));
        }
        rows.sort((a, b) -> Double.compare(a.optDouble("distance", 0), b.optDouble("distance", 0)));
        return message(rows.isEmpty() ? "No Data Found" : "SUCCESS").put("data", new JSONArray(rows));
    }

    private JSONObject row(JSONObject target, String user, String lat, String lng) throws Exception {
        String id = target.getString("t_id"), type = target.getString("type"), miles = miles(target, lat, lng);
        String scan = scans.get(user + "/" + id);
        JSONObject entry = common(target, user).put("target_type", type).put("distance", miles)
                .put("show_distance", !miles.isEmpty()).put("txt_distance", miles.isEmpty() ? null : miles + " mi")
                .put("latest_scan_time", scan).put("show_time", scan != null).put("txt_time", scan)
                .put("show_lable", true).put("txt_lable", target.getString("title"))
                .put("redemption_count", count(user + "/" + id)).put("target_liked_by_me", has(target, "liked_by", user) ? 1 : 0)
                .put("target_disliked_by_me", has(target, "disliked_by", user) ? 1 : 0);
        String where = type.equals("GEO") ? "geofence_" : type.equals("PR") ? "proximity_" : type.equals("AR") ? "scan_" : null;
        if (where != null) {
            entry.put(where + "latitude", target.getString("latitude")).put(where + "longitude", target.getString("longitude"))
                    .put(where.equals("scan_") ? "location_address" : where + "address", target.getString("address"))
                    .put(where + "distance", miles);
        }
        return entry.put("place_id", target.optString("place_id", null)).put("beacon_id", target.optString("beacon_id", null))
                .put("repeat_visit", target.optString("repeat_visit", null)).put("is_dwell", target.optString("dwell", null));
    }

    private JSONObject targetInfo(JSONObject target, String user, boolean authorized) throws Exception {
        LocalDate today = LocalDate.now();
        return common(target, user).put("image_url", target.optString("image_url", null)).put("Message", "SUCCESS").put("target_created_date", target.getString("from"))
                .put("authorized", authorized).put("active", !today.isBefore(LocalDate.parse(target.getString("from"))))
                .put("expired", !active(target) && today.isAfter(LocalDate.parse(target.getString("to")))).put("target_active", active(target))
                .put("user_id", user).put("redemption_count", count(user + "/" + target.getString("t_id")))
                .put("is_liked_by_me", has(target, "liked_by", user)).put("is_disliked_by_me", has(target, "disliked_by", user))
                .put("total_target_likes", String.valueOf(target.getJSONArray("liked_by").length()))
                .put("total_target_dislikes", String.valueOf(target.getJSONArray("disliked_by").length()));
    }

    private static JSONObject common(JSONObject target, String user) throws Exception {
        return new JSONObject().put("t_id", target.getString("t_id")).put("campaign_id", target.getString("t_id"))
                .put("target_id", target.optString("target_id", null)).put("target_name", target.getString("name"))
                .put("target_description", target.getString("description")).put("notification_title", target.getString("title"))
                .put("notification_description", target.getString("description")).put("image_url", target.optString("image_url", "")).put("target_image_url", "")
                .put("image_text", target.getString("image_text")).put("video_url", target.optString("video_url", null))
                .put("video_image_url", target.optString("video_image_url", "")).put("linked_url", target.optString("linked_url", ""))
                .put("target_from_expiry_date", target.getString("from")).put("target_to_expiry_date", target.getString("to"))
                .put("run_indefinitely", target.getString("run_indefinitely")).put("redemption", target.getInt("redemption"))
                .put("frequency", target.getInt("frequency")).put("total_target_liked", target.getJSONArray("liked_by").length())
                .put("total_target_disliked", target.getJSONArray("disliked_by").length());
    }

    private static boolean active(JSONObject target) throws Exception {
        LocalDate today = LocalDate.now();
        return !today.isBefore(LocalDate.parse(target.getString("from")))
                && (target.getString("run_indefinitely").equals("1") || !today.isAfter(LocalDate.parse(target.getString("to"))));
    }

    /** Great-circle miles from the user to the target, two decimals; "" when either position is unknown. */
    private static String miles(JSONObject target, String lat, String lng) {
        if (lat == null || lng == null || !target.has("latitude")) return "";
        double la1 = Math.toRadians(Double.parseDouble(lat)), la2 = Math.toRadians(target.optDouble("latitude"));
        double dla = la2 - la1, dlo = Math.toRadians(target.optDouble("longitude") - Double.parseDouble(lng));
        double a = Math.pow(Math.sin(dla / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
        return String.format(Locale.US, "%.2f", 3958.8 * 2 * Math.asin(Math.sqrt(a)));
    }

    private static void vote(JSONObject target, String key, String user, boolean on) throws Exception {
        JSONArray voters = target.getJSONArray(key), others = new JSONArray();
        for (int i = 0; i < voters.length(); i++) if (!voters.getString(i).equals(user)) others.put(voters.getString(i));
        target.put(key, on ? others.put(user) : others);
    }

    private static boolean has(JSONObject target, String key, String user) throws Exception {
        JSONArray voters = target.getJSONArray(key);
        for (int i = 0; i < voters.length(); i++) if (voters.getString(i).equals(user)) return true;
        return false;
    }

    private int count(String key) {
        return counts.getOrDefault(key, 0);
    }

    private static JSONObject message(String text) throws Exception {
        return new JSONObject().put("Message", text);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
