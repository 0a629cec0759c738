/*
 * Exercises ApiConnection's calls against the local parking replacement, with each call answering
 * through an HttpApiAdapter. adapter() stores a success or a failure in the one-slot answer array.
 * await() spins the main looper until that slot fills, then returns it and clears it, so the calls
 * in a test must be awaited one at a time, in order. setUp points every base URL back at the
 * replacement before each test.
 */
package com.teldaria.national.common;

import static com.teldaria.national.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.teldaria.national.BuildConfig;
import com.teldaria.national.TestServers;
import com.teldaria.national.model.DailyRate;
import com.teldaria.national.model.ParkingLot;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiConnectionTest {
    /**
     * A one-element array lets the anonymous adapter and the lambda both write the slot; null
     * means no answer yet.
     */
    private final Object[] answer = new Object[1];

    private HttpApiAdapter adapter() {
        return new HttpApiAdapter() {
            // A null response is stored as the string "null", so await() still sees an answer and
            // returns instead of timing out.
            @Override public void onSuccess(int statusCode, Object response) { answer[0] = response == null ? "null" : response; }
            @Override public void onFailure(Throwable error) { answer[0] = error; }
        };
    }

    /**
     * Clearing the slot lets the next call in the same test be awaited; otherwise a second await
     * would return the previous answer at once.
     */
    private Object await() throws InterruptedException {
        idleUntil(() -> answer[0] != null);
        Object result = answer[0];
        answer[0] = null;
        return result;
    }

    @Before
    public void setUp() throws Exception {
        TestServers.parking();
    }

    @Test
    public void lotsOfBoundedAreaBecomeParkingLotsWithRates() throws Exception {
        LatLngBounds downtown = new LatLngBounds(new LatLng(39.28, -76.63), new LatLng(39.30, -76.60));
        ApiConnection.getBoundResult(39.2866, -76.6108, downtown, "0", "", adapter());
        // Element 1 of the reply array holds the lots, and each lot wraps its fields under
        // "ParkingLot".
        JSONArray lots = ((JSONArray) await()).getJSONArray(1);
        List<ParkingLot> parsed = new ArrayList<>();
        for (int i = 0; i < lots.length(); i++) parsed.add(new ParkingLot(lots.getJSONObject(i).getJSONObject("ParkingLot")));
        assertEquals(3, parsed.size());
        assertEquals("Harbor Point Garage", parsed.get(0).getLocationName());
        assertEquals("Charles Center Garage", parsed.get(1).getLocationName());
        assertTrue(parsed.get(1).getDistance() > 0);

        ParkingLot lot = parsed.get(0);
        DateTime start = new DateTime(2030, 5, 1, 9, 0);
        // The window runs from 9:00 to 12:10, 3 hours 10 minutes. This adapter keeps the response
        // exactly as given, without the "null" substitution.
        ApiConnection.getDailyRates(lot.getId(), lot.getCapeId(), start, start.plusHours(3).plusMinutes(10), new HttpApiAdapter(false) {
            @Override public void onSuccess(int statusCode, Object response) { answer[0] = response; }
            @Override public void onFailure(Throwable error) { answer[0] = error; }
        });
        // ParserHelper turns the raw reply into DailyRate objects for that lot, kept in the
        // reply's order.
        List<DailyRate> rates = ParserHelper.getDailyRates(await(), lot);
        assertEquals("Self park", rates.get(0).getName());
        assertEquals(26.0, rates.get(0).getCost(), 0);
        assertEquals(32.0, rates.get(1).getCost(), 0);

        // The same area with the "trucks-monthly" argument returns the plain value "0" instead of
        // a lot array.
        ApiConnection.getBoundResult(39.2866, -76.6108, downtown, "0", "trucks-monthly", adapter());
        assertEquals("0", await());
    }

    @Test
    public void accountCallsAnswerMessageCodes() throws Exception {
        ApiConnection.postRegister("device", "Ann", "Lee", "ann@example.com", "secret1", "21201", 39.29, -76.61, adapter());
        // Path into the reply: element 1 of the array, its first object, then "data".
        JSONObject registered = ((JSONArray) await()).getJSONArray(1).getJSONObject(0).getJSONObject("data");
        assertEquals(1, registered.getInt("message"));
        // The same address in different letter case is refused with message 0, so duplicates are
        // matched without regard to case.
        ApiConnection.postRegister("device", "Ann", "Lee", "ANN@example.com", "other", "21201", 39.29, -76.61, adapter());
        assertEquals(0, ((JSONArray) await()).getJSONArray(1).getJSONObject(0).getJSONObject("data").getInt("message"));

        ApiConnection.postLogin("ann@example.com", "secret1", adapter());
        JSONObject login = ((JSONArray) await()).getJSONArray(1).getJSONObject(0).getJSONObject("data");
        assertEquals(1, login.getInt("message"));
        // Login returns the same userId that registration issued.
        assertEquals(registered.getString("userId"), login.getString("userId"));
        assertEquals("Lee", login.getString("lastName"));
        // A current password that does not match the registered one gives message code 3.
        ApiConnection.postChangePassword(login.getString("userId"), "new1", "wrong", adapter());
        assertEquals(3, ((JSONArray) await()).getJSONArray(1).getJSONObject(0).getJSONObject("data").getInt("message"));
    }

    @Test
    public void theParkingApiIsReachedOverHttpsUnlessPointedElsewhere() {
        // Checks the build's default URLs, not the loopback values that setUp assigned to
        // ApiConnection.
        assertTrue(BuildConfig.BASE_URL.startsWith("https://"));
        assertTrue(BuildConfig.NEW_SERVICES_BASE_URL.startsWith("https://"));
    }

    @Test
    public void serverDownGivesOnFailure() throws Exception {
        int port;
        // Binds a free port and closes it when the try block ends, leaving a port with nothing
        // listening, so the connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Only BASE_URL changes here; the next setUp restores it through TestServers.parking().
        ApiConnection.BASE_URL = "http://127.0.0.1:" + port + "/";
        ApiConnection.getVersionOnPlaystore(adapter());
        assertTrue(await() instanceof Throwable);
    }
}
