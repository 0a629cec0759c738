/*
 * Drives a paid daily-rate checkout end to end against the local parking test server. It books a
 * two-hour stay, finds the payment link and its token in the returned HTML, and requests that link
 * to complete payment. It then fetches the order by that token and checks its location. The first
 * request answers through an async handler polled with idleUntil, while the order lookup runs on
 * its own thread joined with a timeout.
 */
package com.teldaria.national.presentation.orders;

import static com.teldaria.national.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.teldaria.national.TestServers;
import com.teldaria.national.common.ApiConnection;
import com.teldaria.national.common.HttpApiAdapter;

import cz.msebera.android.httpclient.Header;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CheckoutOrderTest {

    @Test
    public void paidCheckoutTokenGivesItsOrder() throws Exception {
        TestServers.parking();
        // A one-element array lets the anonymous handler hand its result to the test. Null means
        // no reply yet, and a failure stores "failed" so the wait still ends and the assertion
        // below prints the page.
        final String[] html = new String[1];
        DateTime start = new DateTime(2030, 5, 1, 9, 0);
        ApiConnection.checkOutDailyRate(0L, 501L, 101L, 7101L, start, start.plusHours(2), new AsyncHttpResponseHandler() {
            @Override public void onSuccess(int statusCode, Header[] headers, byte[] body) { html[0] = new String(body); }
            @Override public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) { html[0] = "failed"; }
        });
        idleUntil(() -> html[0] != null);
        // Group 1 is the full completion URL to request, and group 2 is the bare token that is
        // used later to look the order up.
        Matcher pay = Pattern.compile("href=\"([^\"]*/checkout/complete\\?token=(\\w+))\"").matcher(html[0]);
        assertTrue(html[0], pay.find() && html[0].contains("Total: $16.00"));
        assertEquals(200, ((HttpURLConnection) new URL(pay.group(1)).openConnection()).getResponseCode());

        final Object[] order = new Object[1];
        // order[0] holds either the JSON reply or the Throwable, so a failed lookup surfaces as a
        // ClassCastException at the cast below.
        Thread io = new Thread(() -> ApiConnection.getOrderDetails(pay.group(2), new HttpApiAdapter(false) {
            @Override public void onSuccess(int statusCode, Object response) { order[0] = response; }
            @Override public void onFailure(Throwable error) { order[0] = error; }
        }));
        io.start();
        // The join waits at most 20 seconds.
        io.join(20000);
        assertEquals("Harbor Point Garage", new Order((JSONObject) order[0]).getLocation());
    }
}
