/*
 * Robolectric tests drive the parking screens against the local test servers: sign-in, lot detail,
 * checkout through to My Orders, mobile coupons, the Find Parking filter tab, the QR reader and
 * Where I Parked. main opens MainActivity on a drawer item, and lot101 opens the detail of lot 101
 * from its extras. Server replies arrive asynchronously, so tests wait with idleUntil before they
 * assert. Results are read back from the "MyPrefs" shared preferences and from shadows of started
 * activities, web views and fragments.
 */
package com.teldaria.national;

import static com.teldaria.national.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.teldaria.national.adapter.FilterAdapter;
import com.teldaria.national.common.MyApplication;
import com.teldaria.national.common.Preferences;
import com.teldaria.national.common.Utils;
import com.teldaria.national.model.SideMenuItem;
import com.teldaria.national.presentation.common.QRCodeReaderActivity;
import com.teldaria.national.presentation.lots.LotDetailActivity;
import com.teldaria.national.presentation.lots.LotDetailTest;
import com.teldaria.national.presentation.lots.LotPurchaseWebViewActivity;
import com.teldaria.national.presentation.whereiparked.WhereIParkedFormFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ParkingScreensTest {
    private Application app;
    /**
     * This is the "MyPrefs" file, where the app stores the signed-in user's fields and the Where I
     * Parked spot; tests read it and seed it.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // This must run before any activity is built, so that every request the screens make goes
        // to the test servers.
        TestServers.parking();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("MyPrefs", 0);
    }

    private MainActivity main(SideMenuItem item) {
        // The "index" extra carries the enum constant's name(), which selects the screen
        // MainActivity shows first.
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("index", item.name())).setup().get();
    }

    /**
     * Both fields are filled before the click, so validation sees both values. The password field
     * is returned because the incorrect-password and required-field errors are both set on it.
     */
    private EditText signIn(MainActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        EditText passwordField = (EditText) activity.findViewById(R.id.password);
        passwordField.setText(password);
        activity.findViewById(R.id.email_sign_in_button).performClick();
        return passwordField;
    }

    @Test
    public void signInStoresTheUserAndTheDrawerOffersLogOut() throws Exception {
        MainActivity activity = main(SideMenuItem.SIGN_IN);
        signIn(activity, "demo@parking.example", "demo1234");
        // Sign-in completes asynchronously; UserId appearing in prefs is the signal to wait for
        // before the other stored fields are read.
        idleUntil(() -> prefs.contains("UserId"));
        assertEquals("1", prefs.getString("UserId", null));
        assertEquals("Dana Demo demo@parking.example", prefs.getString("NAME", null) + " " + prefs.getString("LAST_NAME", null) + " " + prefs.getString("EMAIL", null));
        // A signed-in drawer must list no SIGN_IN item and at least one LOG_OUT item, so every
        // adapter item is checked.
        ListAdapter drawer = ((NavigationDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)).displayItem().getAdapter();
        boolean logOut = false;
        for (int i = 0; i < drawer.getCount(); i++) {
            assertTrue(drawer.getItem(i) != SideMenuItem.SIGN_IN);
            logOut |= drawer.getItem(i) == SideMenuItem.LOG_OUT;
        }
        assertTrue(logOut);
    }

    @Test
    public void wrongPasswordIsShownOnThePasswordField() throws Exception {
        MainActivity activity = main(SideMenuItem.SIGN_IN);
        EditText password = signIn(activity, "demo@parking.example", "not-the-password");
        // The test waits on the field error rather than on prefs, because a failed sign-in stores
        // nothing.
        idleUntil(() -> password.getError() != null);
        assertEquals(activity.getString(R.string.error_incorrect_password), password.getError().toString());
        assertFalse(prefs.contains("UserId"));
    }

    @Test
    public void invalidEmailIsRefusedWithoutAsking() {
        MainActivity activity = main(SideMenuItem.SIGN_IN);
        // "demo@" fails the email format check and the empty password fails the required check.
        // Both errors are set synchronously, and the hidden progress bar shows that no request was
        // started.
        EditText password = signIn(activity, "demo@", "");
        assertEquals(activity.getString(R.string.error_field_required), password.getError().toString());
        assertEquals(activity.getString(R.string.error_invalid_email), ((EditText) activity.findViewById(R.id.email)).getError().toString());
        assertFalse(activity.findViewById(R.id.progressBar).isShown());
    }

    private LotDetailActivity lot101() {
        // The extras are strings, as LotDetailActivity reads them. The title starts as "Lot", and
        // the tests later wait for it to become the name the server returns.
        Intent intent = new Intent(app, LotDetailActivity.class).putExtra("TITLE", "Lot").putExtra("ID", "101")
                .putExtra("LAT", "39.2866").putExtra("LNG", "-76.6108");
        return Robolectric.buildActivity(LotDetailActivity.class, intent).setup().get();
    }

    @Test
    public void lotDetailOpensFromItsExtrasAndShowsTheLotsTitle() throws Exception {
        LotDetailActivity activity = lot101();
        // Building the lot detail is expected to raise the application's back-from-lot-detail flag
        // at once, with no server reply needed.
        assertTrue(((MyApplication) app).isBackFromLotDetailFragment());
        idleUntil(() -> "Harbor Point Garage".equals(String.valueOf(activity.getSupportActionBar().getTitle())));
    }

    @Test
    public void completedCheckoutSavesATokenThatMyOrdersLists() throws Exception {
        LotDetailActivity lot = lot101();
        LotDetailTest.checkOutFirstDailyRate(lot);
        // The checkout activity is started only after the rate reply arrives, so the test polls
        // until something has been started.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        LotPurchaseWebViewActivity checkout = Robolectric.buildActivity(LotPurchaseWebViewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        WebView webView = (WebView) checkout.findViewById(R.id.webView);
        // The regex pulls the Pay link's URL, which ends in checkout/complete?token= followed by
        // word characters, out of the HTML the checkout passed to loadDataWithBaseURL.
        Matcher pay = Pattern.compile("href=\"([^\"]*checkout/complete\\?token=\\w+)\"").matcher(shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertTrue(pay.find());
        // The web view follows the Pay link: the server completes the order, then the page ends.
        assertEquals(200, ((HttpURLConnection) new URL(pay.group(1)).openConnection()).getResponseCode());
        // Calling onPageFinished with the Pay URL is what the WebViewClient reacts to; it must
        // leave exactly one purchase token in Preferences.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, pay.group(1));
        assertEquals(1, Preferences.getPurchaseTokens().size());

        MainActivity orders = main(SideMenuItem.MY_ORDERS);
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.order_recycler_view);
        // The test waits until the orders adapter reports the single order. The extra 100 ms idle
        // then lets the RecyclerView lay out its row, so that findViewHolderForAdapterPosition(0)
        // is not null.
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Harbor Point Garage", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void mobileCouponOpensItsDetailWhoseReportIssueOpensTheContactForm() throws Exception {
        LotDetailActivity lot = lot101();
        // The coupon button exists only once the lot data has loaded, so the test polls for it
        // before clicking.
        idleUntil(() -> lot.findViewById(R.id.mobile_coupon_button) != null);
        lot.findViewById(R.id.mobile_coupon_button).performClick();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        CouponDetailActivity coupon = Robolectric.buildActivity(CouponDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Only the prefix of the barcode text is fixed; the part after "HP101-0-" is not asserted.
        assertTrue(((TextView) coupon.findViewById(R.id.barcode)).getText().toString().startsWith("Code HP101-0-"));
        coupon.findViewById(R.id.report_issue).performClick();
        // Idling commits the fragment transaction started by Report issue, so findFragmentById can
        // see the ContactFragment in android.R.id.content.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(coupon.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ContactFragment);
    }

    /** Find Parking's filter tab, opened by paging to it. */
    private FilterFragment filterTab(MainActivity activity) {
        // The child fragment tag "android:switcher:<pager id>:2" is the name FragmentPagerAdapter
        // gives the page at position 2. Idling for 100 ms lets the pager create that page before
        // it is looked up.
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (FilterFragment) home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
    }

    @Test
    public void filterTabTogglesFiltersInTheirKeyOrder() {
        MainActivity activity = main(SideMenuItem.FIND_PARKING);
        FilterFragment filters = filterTab(activity);
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The toggle in the row at index 3 is clicked. After it, the attributes string built from
        // the prefs is just "oversize", and the tab title counts one active filter.
        filters.getListView().getChildAt(3).findViewById(R.id.toggleButton).performClick();
        assertEquals("oversize", Utils.buildFilterAttributes(activity));
        assertEquals("FILTER (1)", String.valueOf(home.getTabLayout().getTabAt(2).getText()));
    }

    @Test
    public void aFilterAddedToTheFilterTabIsListed() {
        MainActivity activity = main(SideMenuItem.FIND_PARKING);
        FilterFragment filters = filterTab(activity);
        FilterAdapter adapter = (FilterAdapter) filters.getListAdapter();
        int count = adapter.getCount();
        // add appends, so the new row is at the old count: with n rows before, getView(n) must
        // show the added title.
        adapter.add("Electric charging");
        assertEquals(count + 1, adapter.getCount());
        assertEquals("Electric charging", ((TextView) adapter.getView(count, null, filters.getListView()).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void qrReaderIgnoresAnAddressNoAppOpens() {
        // The camera feature and permission let the reader activity start.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app).checkActivities(true); // only an installed app opens what is scanned
        QRCodeReaderActivity reader = Robolectric.buildActivity(QRCodeReaderActivity.class).setup().get();
        // A content: address that no installed app resolves; with checkActivities on, the reader
        // must catch this case and stay open instead of finishing.
        reader.onQRCodeRead("content://menus.example/table/12", new PointF[0]);
        assertFalse(reader.isFinishing());
    }

    @Test
    public void whereIParkedShowsTheSavedSpotAndOpensItsForm() {
        // The spot is seeded in prefs before the activity starts, so the Where I Parked screen
        // reads it when it is first created.
        prefs.edit().putString("WHEREIPARKED_LAT", "39.2866").putString("WHEREIPARKED_LNG", "-76.6108")
                .putString("WHEREIPARKED_NOTES", "Level 3, row C").commit();
        MainActivity activity = main(SideMenuItem.WHERE_I_PARKED);
        String spot = ((TextView) activity.findViewById(R.id.spot)).getText().toString();
        // The spot text is passed as the failure message, so a mismatch shows what was actually
        // displayed.
        assertTrue(spot, spot.contains("39.2866, -76.6108") && spot.contains("Level 3, row C"));
        activity.findViewById(R.id.edit_spot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment form = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(form instanceof WhereIParkedFormFragment);
        // The form receives the saved longitude as a double argument named "lng"; the delta 0
        // demands the exact parsed value.
        assertEquals(-76.6108, form.getArguments().getDouble("lng"), 0);
    }
}
