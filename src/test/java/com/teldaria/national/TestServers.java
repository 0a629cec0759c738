/*
 * Starts local replacement servers for the parking API and for the offers backend. Each server
 * starts at most once per JVM, because the static fields keep it. Every call also writes the app's
 * static base URLs again, so a test that pointed one elsewhere gets it back at its next setup.
 * parking() always calls offers() first. idleUntil drives Robolectric's main looper, where the
 * app's HTTP answers arrive, until a condition holds.
 */
package com.teldaria.national;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melnolia.stub.OffersServer;
import com.melnolia.utils.MyData;
import com.melnolia.utils.UserInfo;
import com.teldaria.national.common.ApiConnection;
import com.teldaria.national.presentation.orders.MyOrdersFragment;
import com.teldaria.national.stub.ParkingApiServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the replacement servers, started once, and a wait for answers posted to the main looper. */
public final class TestServers {
    /**
     * Kept across tests and null until the first parking() call; start(0) lets the system pick a
     * free port.
     */
    private static ParkingApiServer parking;
    /**
     * Base URL of the offers replacement, null until offers() first runs.
     */
    private static String offers;

    /** Starts the parking API replacement (once) and points ApiConnection's base URLs and the voucher host at it. */
    public static ParkingApiServer parking() throws IOException {
        if (parking == null) parking = ParkingApiServer.start(0);
        offers(); // the app may sign in to the offers SDK (MainActivity.onLogin): keep that on loopback too
        // Assigned on every call, not just the first, so a URL changed by one test (for example to
        // a closed port) does not carry into the next test's setUp.
        ApiConnection.BASE_URL = parking.baseUrl;
        // Drops the last character of the base URL, a trailing slash when there is one, so paths
        // appended as "/..." do not get a double slash.
        ApiConnection.NEW_SERVICES_BASE_URL = parking.baseUrl.substring(0, parking.baseUrl.length() - 1);
        MyOrdersFragment.VOUCHER_BASE_URL = parking.baseUrl;
        return parking;
    }

    /** Starts the offers backend replacement (once), points the offers SDK (MyData, and setcThru's servers) at it, returns its base URL. */
    public static String offers() throws IOException {
        if (offers == null) offers = OffersServer.start();
        // All three offers URLs name the same server, so whichever one MyData uses stays on
        // loopback.
        MyData.BASE_URL = MyData.DEV_URL = MyData.LIVE_URL = offers;
        // Runs after the assignment, so it sees the replacement URL.
        MyData.initVars();
        // The Twitter keys MainActivity hands to setcThru: HomeScreen copies them once, when its class loads.
        UserInfo.setTwittter_Consumer_Key("TWITTER_CONSUMER_KEY_PLACEHOLDER");
        UserInfo.setTwittter_Secret_Key("TWITTER_SECRET_KEY_PLACEHOLDER");
        return offers;
    }

    /** Runs the main looper until done holds; fails after 20 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The 20000 ms deadline is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            // Checked before each pass, so a condition that never holds ends the test instead of
            // hanging it.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Runs everything queued on the main looper so far; answers from background threads
            // land there later, so one idle is not enough.
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives network threads time to post before the condition is checked
            // again.
            Thread.sleep(5);
        }
    }
}
