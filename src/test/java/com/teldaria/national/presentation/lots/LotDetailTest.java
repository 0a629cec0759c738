/*
 * Drives LotDetailActivity for lot 101 through Robolectric, against the replacement parking
 * server. setUp stores the user's position in "MyPrefs" and turns on telephony. It then launches
 * the screen with the lot's title, id and coordinates and waits until the monthly tab shows, by
 * which time the detail, events and monthly replies have arrived. Helpers click and then idle the
 * main looper, press OK on the newest alert dialog, and take the next started intent and build its
 * activity so its content can be checked. The chosen period is static, so it is cleared after
 * every test. checkOutFirstDailyRate is public and static so other tests can drive the same
 * checkout.
 */
package com.teldaria.national.presentation.lots;

import static com.teldaria.national.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.teldaria.national.CouponDetailActivity;
import com.teldaria.national.MainActivity;
import com.teldaria.national.R;
import com.teldaria.national.TestServers;
import com.teldaria.national.common.ApiConnection;
import com.teldaria.national.model.SideMenuItem;
import com.teldaria.national.presentation.common.PeriodSelectorActivity;
import com.teldaria.national.provider.DbProvider;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Lot detail (LotDetailActivity / LotDetailFragment and its tabs) of Harbor Point Garage, answered by the replacement parking server. */
@RunWith(RobolectricTestRunner.class)
public class LotDetailTest {
    private Application app;
    /**
     * The "MyPrefs" file, where the app reads the user's position and the Text-N-Go car details.
     */
    private SharedPreferences prefs;
    private LotDetailActivity lot;

    @Before
    public void setUp() throws Exception {
        TestServers.parking();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("MyPrefs", 0);
        // The user's position; the directions test expects it back as the route's start.
        prefs.edit().putString("lat", "39.2904").putString("lng", "-76.6122").commit();
        // Set before the activity is built, so any check the screen makes during setup already
        // sees a telephony device.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Intent intent = new Intent(app, LotDetailActivity.class).putExtra("TITLE", "Harbor Point Garage").putExtra("ID", "101")
                .putExtra("LAT", "39.2866").putExtra("LNG", "-76.6108");
        // setup() takes the activity through create, start and resume, so its fragment and first
        // requests are live.
        lot = Robolectric.buildActivity(LotDetailActivity.class, intent).setup().get();
        idleUntil(() -> lot.findViewById(R.id.tab_monthly).getVisibility() == View.VISIBLE); // detail, events, then monthly options
    }

    @After
    public void resetPeriod() { // the chosen period is static: back to "from now, 2 hours" for the next test
        ReflectionHelpers.setStaticField(PeriodSelectorActivity.class, "startDateTime", null);
    }

    private void click(int id) {
        lot.findViewById(id).performClick();
        // Click handlers may post work, so the looper is idled before the caller looks at the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses OK on the dialog on top (its click is posted). */
    private static void ok() {
        // Takes the most recently shown alert, so with two dialogs stacked the newest is answered
        // first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) lot.findViewById(id)).getText().toString();
    }

    private Intent next() {
        // Consumes the recorded intent, so successive calls return successive starts;
        // peekNextStartedActivity, used in the waits, leaves it in place.
        return shadowOf(lot).getNextStartedActivity();
    }

    private <T extends Activity> T open(Class<T> type) {
        Intent intent = next();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the started activity from the exact intent the lot screen sent, as if the system
        // had launched it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void detailShowsTheLotAndItsAdditionalInformation() {
        assertEquals("Harbor Point Garage", lot.getSupportActionBar().getTitle().toString());
        assertTrue(text(R.id.address).startsWith("100 E Pratt St"));
        assertEquals("Pratt St", text(R.id.entrance));
        click(R.id.additional_information);
        LotAdditionalInformationActivity info = open(LotAdditionalInformationActivity.class);
        assertEquals("24 hours", ((TextView) info.findViewById(R.id.hours_operation)).getText().toString());
        assertEquals(info.getString(R.string.indoors), ((TextView) info.findViewById(R.id.indoors_outdoors)).getText().toString());
        assertEquals("Visa, MasterCard", ((TextView) info.findViewById(R.id.payment_options)).getText().toString());
        assertEquals("Self Parking", ((TextView) info.findViewById(R.id.service_type)).getText().toString());
    }

    @Test
    public void callShareAndDirectionsHandTheLotToOtherApps() {
        click(R.id.call_container);
        // The phone number comes from the lot data served by the replacement.
        assertEquals("tel:410-555-0101", next().getDataString());
        // A handler registered for text/plain ACTION_SEND gives the share chooser a target; the
        // started intent is the chooser, and the real share travels in its EXTRA_INTENT.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.example";
        mail.activityInfo.name = "Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        shadowOf(lot).clickMenuItem(R.id.action_share);
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("100 E Pratt St - Convenient parking in Baltimore - Demo Garage", share.getStringExtra(Intent.EXTRA_TEXT));
        click(R.id.directions_container);
        ok(); // leaving the app
        ok(); // driving warning
        // saddr is the position stored in prefs, daddr is the lot's LAT/LNG extras, and dirflg=d
        // asks for driving directions.
        assertEquals("https://maps.google.com/maps?saddr=39.2904,-76.6122&daddr=39.2866,-76.6108&dirflg=d", next().getDataString());
    }

    @Test
    public void eventsTabChecksOutTheEventsParking() throws Exception {
        click(R.id.tab_events);
        View first = ((ViewGroup) lot.findViewById(R.id.events_container)).getChildAt(0);
        assertEquals("Ballgame: Baltimore vs. Boston", ((TextView) first.findViewById(R.id.name)).getText().toString());
        first.findViewById(R.id.select_button).performClick();
        // Selecting an event goes through the server before anything opens, so the test waits for
        // the start instead of idling once.
        idleUntil(() -> shadowOf(lot).peekNextStartedActivity() != null);
        LotPurchaseWebViewActivity checkout = open(LotPurchaseWebViewActivity.class);
        // The checkout page is loaded as HTML data with a base URL, so its text is read from that
        // data.
        String page = shadowOf((WebView) checkout.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Ballgame: Baltimore vs. Boston (event parking)") && page.contains("Total: $25.00"));
    }

    @Test
    @Config(qualifiers = "h800dp") // a phone tall enough for the plans below the detail
    public void monthlyTabOpensTheChosenPlansPage() {
        click(R.id.tab_monthly);
        RecyclerView plans = (RecyclerView) lot.findViewById(R.id.parking_options_recycler_view);
        // 100 ms of looper time lets delayed layout work run, so the view holders exist before
        // they are used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, plans.getAdapter().getItemCount());
        // Picks the second plan, position 1, which shows up as option=1 in the checkout URL.
        plans.findViewHolderForAdapterPosition(1).itemView.performClick();
        click(R.id.proceed_checkout_button);
        LotPurchaseWebViewActivity page = open(LotPurchaseWebViewActivity.class);
        // Monthly checkout loads a URL under the new-services base rather than HTML data.
        assertEquals(ApiConnection.NEW_SERVICES_BASE_URL + "/monthly/checkout?lot_id=101&option=1",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    private boolean favoriteStored() {
        // Queries the app's content provider for location 101; try-with-resources closes the
        // cursor.
        try (Cursor c = app.getContentResolver().query(DbProvider.FAVORITES_URI, null, "location_id = ?", new String[]{"101"}, null)) {
            return c.getCount() == 1;
        }
    }

    @Test
    public void favoriteAddsAndRemovesTheSavedLocation() {
        View favorite = lot.findViewById(R.id.favorite_container);
        assertFalse(favorite.isActivated());
        click(R.id.favorite_container);
        // The activated state and the stored row must change together, and back again on the
        // second click.
        assertTrue(favorite.isActivated() && favoriteStored());
        click(R.id.favorite_container);
        assertFalse(favorite.isActivated() || favoriteStored());
    }

    @Test
    public void mobileCouponIsStoredAndOpened() throws Exception {
        click(R.id.mobile_coupon_button);
        // Storing the coupon goes through the server first, so the test waits for the activity
        // start.
        idleUntil(() -> shadowOf(lot).peekNextStartedActivity() != null);
        Intent coupon = next();
        assertEquals(CouponDetailActivity.class.getName(), coupon.getComponent().getClassName());
        // The intent carries the stored row's _id as a string extra, which ties the opened screen
        // to that row.
        try (Cursor c = app.getContentResolver().query(DbProvider.COUPON_URI, null, "_id = ?", new String[]{coupon.getStringExtra("_id")}, null)) {
            assertTrue(c.moveToFirst());
            // Only the barcode's prefix is fixed; the rest differs from run to run.
            assertTrue(c.getString(c.getColumnIndex("barcode")).startsWith("HP101-0-"));
            assertEquals("Baltimore", c.getString(c.getColumnIndex("city_name")));
        }
    }

    @Test
    public void textNGoSendsTheValetRequestBySms() {
        // Granted up front, so sending goes ahead without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        // Saved car details for the valet request.
        prefs.edit().putString("TEX_N_GO_CAR_COLOR", "Blue").putString("TEX_N_GO_CAR_TYPE", "Sedan")
                .putString("TEX_N_GO_LICENSE_PLATE", "ABC123").putString("TEX_N_GO_CONTACT_NUMBER", "4105550000").commit();
        click(R.id.text_n_go_container);
        // Confirms the dialog that opens with Text-N-Go.
        ok();
        ((EditText) lot.findViewById(R.id.valet_ticket)).setText("778");
        ((EditText) lot.findViewById(R.id.parking_spot)).setText("B2");
        click(R.id.get_now);
        // The SMS goes to the lot's number from the server, not to TEX_N_GO_CONTACT_NUMBER, the
        // user's own number saved above.
        assertEquals("4105550199", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().startsWith("Please be ready: now\nValet Ticket: 778"));
    }

    @Test
    public void parkHereOpensWhereIParked() {
        click(R.id.park_here_container);
        Intent intent = next();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // MainActivity receives the side-menu item as the enum's name in the "index" extra.
        assertEquals(SideMenuItem.WHERE_I_PARKED.name(), intent.getStringExtra("index"));
    }

    @Test
    public void periodSelectorCountsTheHalfHours() {
        click(R.id.period_view);
        // The selector is started for a result, so it is built from that recorded intent.
        PeriodSelectorActivity selector = Robolectric.buildActivity(PeriodSelectorActivity.class, shadowOf(lot).getNextStartedActivityForResult().intent).setup().get();
        // Two days ahead keeps the chosen times in the future.
        DateTime day = DateTime.now().plusDays(2);
        for (int field : new int[]{R.id.start_date, R.id.end_date}) {
            selector.findViewById(field).performClick();
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 10:00 to 12:30 on the same day is 150 minutes, which must show as "2 hours 30 minutes".
        int[][] times = {{R.id.start_time, 10, 0}, {R.id.end_time, 12, 30}};
        for (int[] time : times) {
            selector.findViewById(time[0]).performClick();
            ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(time[1], time[2]);
            ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("2 hours 30 minutes", ((TextView) selector.findViewById(R.id.period_text_view)).getText().toString());
    }

    /** Selects the lot's first daily rate and presses checkout; the daily tab comes with the detail reply. */
    public static void checkOutFirstDailyRate(Activity lot) throws InterruptedException {
        // The daily rates list exists only once the detail reply has arrived.
        idleUntil(() -> lot.findViewById(R.id.daily_rates_recycler_view) != null);
        RecyclerView rates = (RecyclerView) lot.findViewById(R.id.daily_rates_recycler_view);
        // The list has to fill too, or there is no position 0 to select.
        idleUntil(() -> rates.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Selects the first rate and checks out; the reply comes later, so callers wait for the
        // started activity.
        rates.findViewHolderForAdapterPosition(0).itemView.performClick();
        lot.findViewById(R.id.proceed_checkout_button).performClick();
    }

    @Test
    public void checkoutAnsweredAfterItsTabWasLeftStillOpensThePurchasePage() throws Exception {
        // The detail fragment sits in android.R.id.content, and its tabs are child fragments.
        LotDetailFragment detail = (LotDetailFragment) lot.getSupportFragmentManager().findFragmentById(android.R.id.content);
        checkOutFirstDailyRate(lot);
        lot.findViewById(R.id.tab_events).performClick(); // the daily tab is left before the reply comes
        // Runs the tab switch now, so the checkout reply finds the daily tab already replaced.
        detail.getChildFragmentManager().executePendingTransactions();
        idleUntil(() -> shadowOf(lot).peekNextStartedActivity() != null);
        String page = shadowOf((WebView) open(LotPurchaseWebViewActivity.class).findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        // The purchase page still opens with the first rate's total, although its tab is gone.
        assertTrue(page, page.contains("Total: $16.00"));

        ((ViewGroup) lot.findViewById(R.id.events_container)).getChildAt(0).findViewById(R.id.select_button).performClick();
        lot.findViewById(R.id.tab_daily).performClick(); // and the events tab too
        detail.getChildFragmentManager().executePendingTransactions();
        idleUntil(() -> shadowOf(lot).peekNextStartedActivity() != null);
        page = shadowOf((WebView) open(LotPurchaseWebViewActivity.class).findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Ballgame: Baltimore vs. Boston (event parking)"));
    }

    @Test
    public void tabsComeBackWhenTheDetailReturnsFromTheBackStack() {
        click(R.id.text_n_go_container);
        ok(); // Text-N-Go opens over the detail
        // Back pops the Text-N-Go screen and brings the detail back from the back stack.
        lot.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, lot.findViewById(R.id.tab_events).getVisibility());
        assertEquals(View.VISIBLE, lot.findViewById(R.id.tab_monthly).getVisibility());
        // The daily tab is selected again, as on first display.
        assertTrue(lot.findViewById(R.id.tab_daily).isSelected());
        click(R.id.tab_events);
        View first = ((ViewGroup) lot.findViewById(R.id.events_container)).getChildAt(0);
        assertEquals("Ballgame: Baltimore vs. Boston", ((TextView) first.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void detailAnsweredAfterTheScreenIsLeftIsDropped() throws Exception {
        Intent intent = new Intent(app, LotDetailActivity.class).putExtra("TITLE", "Harbor Point Garage").putExtra("ID", "101");
        synchronized (TestServers.parking()) { // the replacement server answers one request at a time: it answers once the user has left
            Robolectric.buildActivity(LotDetailActivity.class, intent).setup().pause().stop().destroy();
        }
        // Two seconds of wall time let the held-back reply be served and delivered; the test
        // passes as long as nothing throws.
        long end = System.currentTimeMillis() + 2000;
        idleUntil(() -> System.currentTimeMillis() > end); // its reply reaches the detached fragment meanwhile, and nothing throws
    }
}
