/*
 * Builds each API request as a URL plus form parameters and hands it to one of two shared clients.
 * All requests carry the same user agent and Basic authorization header. The handler's mode picks
 * the client, except getDailyRatesSync, which always blocks.
 */
package com.teldaria.national.common;

import com.google.android.gms.maps.model.LatLngBounds;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.teldaria.national.BuildConfig;

import org.joda.time.DateTime;

/**
 * Calls of the parking API. Lots, search, coupons and the account go to BASE_URL; rates, events,
 * monthly options, checkout and orders go to NEW_SERVICES_BASE_URL. Both default to the build's
 * constants and may be pointed elsewhere (e.g. at a local server).
 */
public class ApiConnection {

    /**
     * Public and not final: anything may reassign it at run time, and every later call uses the
     * new value. Endpoints are appended directly, so this value must end in a slash.
     */
    public static String BASE_URL = BuildConfig.BASE_URL;
    /**
     * Endpoints here begin with a slash, so this value is expected without a trailing one.
     */
    public static String NEW_SERVICES_BASE_URL = BuildConfig.NEW_SERVICES_BASE_URL;

    /**
     * One client pair for the whole app. Headers set in setUp go on every request either client
     * sends.
     */
    private static final AsyncHttpClient client = setUp(new AsyncHttpClient());
    private static final AsyncHttpClient syncClient = setUp(new SyncHttpClient());

    /**
     * Both header values are read from Utils once, when the class loads; later changes there are
     * not picked up.
     */
    private static AsyncHttpClient setUp(AsyncHttpClient httpClient) {
        httpClient.setUserAgent(Utils.getUserAgent());
        httpClient.addHeader("Authorization", "Basic " + Utils.getBase64Credentials());
        return httpClient;
    }

    // A handler made on a thread without a looper can only be run on the calling thread.
    private static AsyncHttpClient clientFor(AsyncHttpResponseHandler handler) {
        return handler.getUseSynchronousMode() ? syncClient : client;
    }

    /**
     * Every GET and POST except getDailyRatesSync goes through clientFor, so the handler decides
     * whether the call blocks.
     */
    private static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        clientFor(handler).get(url, params, handler);
    }

    private static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        clientFor(handler).post(url, params, handler);
    }

    public static void isOfferEnabledForPosition(double lat, double lng, HttpApiAdapter handler) {
        get(BASE_URL + "offers/enabled.json", new RequestParams("lat", lat, "lng", lng), handler);
    }

    public static void getVersionOnPlaystore(HttpApiAdapter handler) {
        get(BASE_URL + "versions.json", null, handler);
    }

    /**
     * Without bounds, only the centre point, user and filters are sent. With bounds, the
     * north-east and south-west corners are added as text.
     */
    public static void getBoundResult(double lat, double lng, LatLngBounds bounds, String userId, String filterAttributes, HttpApiAdapter handler) {
        // RequestParams takes alternating keys and values.
        RequestParams params = new RequestParams("lat", lat, "lng", lng, "user_id", userId, "filters", filterAttributes);
        if (bounds != null) {
            params.put("ne_lat", String.valueOf(bounds.northeast.latitude));
            params.put("ne_lng", String.valueOf(bounds.northeast.longitude));
            params.put("sw_lat", String.valueOf(bounds.southwest.latitude));
            params.put("sw_lng", String.valueOf(bounds.southwest.longitude));
        }
        get(BASE_URL + "parking_lots/bounds.json", params, handler);
    }

    public static void getSearchByZone(String zoneId, String userId, String filterAttributes, HttpApiAdapter handler) {
        get(BASE_URL + "parking_zones/view.json", new RequestParams("id", zoneId, "user_id", userId, "filters", filterAttributes), handler);
    }

    public static void getSearchByAttraction(String attractionId, String userId, String filterAttributes, HttpApiAdapter handler) {
        get(BASE_URL + "attractions/view.json", new RequestParams("id", attractionId, "user_id", userId, "filters", filterAttributes), handler);
    }

    public static void getSearchResult(String query, HttpApiAdapter handler) {
        get(BASE_URL + "search.json", new RequestParams("q", query), handler);
    }

    public static void getFavoriteResult(double lat, double lng, String ids, String userId, HttpApiAdapter handler) {
        get(BASE_URL + "parking_lots/favorites.json", new RequestParams("lat", lat, "lng", lng, "ids", ids, "user_id", userId), handler);
    }

    public static void getLocationDetail(String locationId, String userId, HttpApiAdapter handler) {
        get(BASE_URL + "parking_lots/view.json", new RequestParams("id", locationId, "user_id", userId), handler);
    }

    public static void getCoupon(String lotId, String userId, HttpApiAdapter handler) {
        post(BASE_URL + "coupons/add.json", new RequestParams("lot_id", lotId, "user_id", userId), handler);
    }

    public static void postComment(String email, String comments, String issue, String deviceUuid, HttpApiAdapter handler) {
        post(BASE_URL + "contacts/add.json", new RequestParams("email", email, "comments", comments, "issue", issue, "device_id", deviceUuid), handler);
    }

    public static void postLogin(String email, String password, HttpApiAdapter handler) {
        post(BASE_URL + "users/login.json", new RequestParams("email", email, "password", password), handler);
    }

    public static void postPassword(String email, HttpApiAdapter handler) {
        post(BASE_URL + "users/forgot_password.json", new RequestParams("email", email), handler);
    }

    public static void getUserDetail(String userId, HttpApiAdapter handler) {
        get(BASE_URL + "users/view.json", new RequestParams("user_id", userId), handler);
    }

    public static void postUserEdit(String userId, String name, String lastName, String email, String zip, HttpApiAdapter handler) {
        post(BASE_URL + "users/edit.json", new RequestParams("user_id", userId, "name", name, "last_name", lastName, "email", email, "zip", zip), handler);
    }

    public static void postRegister(String androidId, String name, String lastName, String email, String password, String zip, double lat, double lng, HttpApiAdapter handler) {
        post(BASE_URL + "users/register.json", new RequestParams("device_id", androidId, "name", name, "last_name", lastName,
                "email", email, "password", password, "zip", zip, "lat", lat, "lng", lng), handler);
    }

    public static void postChangePassword(String userId, String password, String currentPassword, HttpApiAdapter handler) {
        post(BASE_URL + "users/change_password.json", new RequestParams("user_id", userId, "password", password, "current_password", currentPassword), handler);
    }

    /**
     * Shared by the rate lookup and checkout, so both send the same lot, cape and time window for
     * the same arguments.
     */
    private static RequestParams rateParams(long lotId, long capeId, DateTime start, DateTime end) {
        return new RequestParams("lot_id", lotId, "cape_id", capeId, "start", start, "end", end);
    }

    public static void getDailyRates(long lotId, long capeId, DateTime start, DateTime end, HttpApiAdapter handler) {
        get(NEW_SERVICES_BASE_URL + "/cape/rates", rateParams(lotId, capeId, start, end), handler);
    }

    /**
     * Uses the synchronous client whatever the handler's mode, so the call returns only after the
     * handler has run. It must not be called on the main thread.
     */
    public static void getDailyRatesSync(long lotId, long capeId, DateTime start, DateTime end, HttpApiAdapter handler) {
        syncClient.get(NEW_SERVICES_BASE_URL + "/cape/rates", rateParams(lotId, capeId, start, end), handler);
    }

    /**
     * Takes a plain AsyncHttpResponseHandler, so the body arrives as raw bytes, without
     * HttpApiAdapter's parsing; the same holds for checkout and monthly options.
     */
    public static void getEvents(long lotId, long capeId, AsyncHttpResponseHandler handler) {
        get(NEW_SERVICES_BASE_URL + "/cape/events", new RequestParams("lot_id", lotId, "cape_id", capeId), handler);
    }

    public static void checkOutDailyRate(long eventId, long rateId, long lotId, long capeId, DateTime start, DateTime end, AsyncHttpResponseHandler handler) {
        // The event and rate ids are added as decimal text on top of the rate window. The checkout
        // therefore names the same window as the rate lookup when given the same start and end.
        RequestParams params = rateParams(lotId, capeId, start, end);
        params.put("event_id", String.valueOf(eventId));
        params.put("rate_id", String.valueOf(rateId));
        post(NEW_SERVICES_BASE_URL + "/cape/checkout", params, handler);
    }

    public static void loadLotMonthlyOptions(long lotId, AsyncHttpResponseHandler handler) {
        get(NEW_SERVICES_BASE_URL + "/monthly/options", new RequestParams("lot_id", lotId), handler);
    }

    public static void getOrderDetails(String purchaseToken, HttpApiAdapter handler) {
        get(NEW_SERVICES_BASE_URL + "/orders/view", new RequestParams("token", purchaseToken), handler);
    }
}
