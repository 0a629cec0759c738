/*
 * Exercises the coupon, saved location, where-I-parked, order, monthly account and QR reader
 * screens. Each test builds activities with Robolectric, clicks their views, then checks what they
 * wrote to the content provider or SharedPreferences, or the intents they started. Fixtures are
 * inserted straight through the ContentResolver, or created over HTTP against the parking server
 * whose base URL setUp reads. started() and accept() drain the main looper around each action, so
 * posted work and dialogs are settled before assertions read them. Static state
 * (BaseTimeoutActivity.lastTimeResume, ApiConnection.BASE_URL) outlives a test, so setUp stamps
 * the one and the saved-locations test sets the other.
 */
package com.teldaria.national;

import static com.teldaria.national.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PointF;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.teldaria.national.common.ApiConnection;
import com.teldaria.national.common.Preferences;
import com.teldaria.national.common.Utils;
import com.teldaria.national.model.ParkingLot;
import com.teldaria.national.model.SideMenuItem;
import com.teldaria.national.presentation.common.QRCodeReaderActivity;
import com.teldaria.national.presentation.lots.LotDetailActivity;
import com.teldaria.national.presentation.lots.LotPurchaseWebViewActivity;
import com.teldaria.national.presentation.whereiparked.WhereIParkedFormFragment;
import com.teldaria.national.provider.DbProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Coupons, saved locations, where I parked, my orders and the monthly account, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class CouponsPlacesTest {
    private Application app;
    private ContentResolver resolver;
    private SharedPreferences prefs;
    /**
     * Base URL of the parking server, used both to break ApiConnection on purpose and to create
     * orders directly.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        base = TestServers.parking().baseUrl;
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // Mode 0 is private; the where-I-parked and saved-locations tests seed and read this file.
        prefs = app.getSharedPreferences("MyPrefs", 0);
        // Being static, this field would otherwise keep whatever value an earlier test left.
        BaseTimeoutActivity.lastTimeResume = System.currentTimeMillis();
    }

    /**
     * Opens MainActivity on the side-menu entry whose enum name is passed as the "index" extra.
     */
    private MainActivity main(SideMenuItem item) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("index", item.name())).setup().get();
    }

    /** The activity that action starts. */
    private Intent started(Runnable action) {
        // Queued starts are cleared first, so the result can only come from action; the idle
        // covers starts that are posted. The result is null when nothing was started, which the QR
        // test relies on.
        shadowOf(app).clearNextStartedActivities();
        action.run();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Idles so a pending dialog shows, presses the positive button of the latest AlertDialog, then
     * idles for work the click posts; throws NullPointerException if no AlertDialog was shown.
     */
    private static void accept() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each value is followed by ';', so two rows give "a;b;" and no rows give "". A null column
     * becomes "null" through StringBuilder.append.
     */
    private String coupons(String column) {
        Cursor cursor = resolver.query(DbProvider.COUPON_URI, new String[]{column}, null, null, null);
        StringBuilder values = new StringBuilder();
        while (cursor.moveToNext()) values.append(cursor.getString(0)).append(';');
        cursor.close();
        return values.toString();
    }

    /** A coupon as "get a coupon" stores it. */
    private long coupon(String activatedDate) throws Exception {
        // The new row id is parsed from the last path segment of the URI the provider returns.
        ContentValues v = new ContentValues();
        v.put("location_id", 101L);
        v.put("location_name", "Harbor Point Garage");
        v.put("location_address", "100 E Pratt St");
        v.put("location_lat", 39.2866);
        v.put("location_lng", -76.6108);
        v.put("location_parent_company_id", 1);
        v.put("price_title_1", "Enter after 4pm");
        v.put("price_1", "$9");
        v.put("barcode", "HP101-0-1");
        v.put("barcode_image", Utils.bitmapAsByteArray(Utils.generateQR("HP101-0-1")));
        v.put("activated_date", activatedDate);
        return Long.parseLong(resolver.insert(DbProvider.COUPON_URI, v).getLastPathSegment());
    }

    @Test
    public void couponTileShowsWhileCouponsExistAndTheListDropsOldActivatedOnes() throws Exception {
        // With no coupons stored, the dashboard tile is hidden.
        assertEquals(View.GONE, Robolectric.buildActivity(DashboardActivity.class).setup().get().findViewById(R.id.my_coupons).getVisibility());
        long id = coupon(null);
        // An activation long in the past sits beside an unactivated coupon; after the list loads,
        // only the unactivated one remains, both on screen and in the table.
        coupon("2000-01-01 10:00:00");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Intent toList = started(() -> dashboard.findViewById(R.id.my_coupons).performClick());
        assertEquals(SideMenuItem.PARKING_COUPONS.name(), toList.getStringExtra("index"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toList).setup().get();
        ListView list = (ListView) main.findViewById(R.id.coupon_list);
        // The list fills asynchronously, so the count is checked only after a first row appears.
        idleUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("null;", coupons("activated_date"));
        Intent detail = started(() -> list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0));
        assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Extras are strings, so the id and coordinates are joined into one text and compared; the
        // id is the one coupon(null) returned.
        assertEquals(id + " 39.2866 -76.6108", detail.getStringExtra("_id") + " " + detail.getStringExtra("location_lat") + " " + detail.getStringExtra("location_lng"));
    }

    @Test
    public void couponDetailActivatesReportsAnIssueAndDeletes() throws Exception {
        long id = coupon(null);
        CouponDetailActivity detail = Robolectric.buildActivity(CouponDetailActivity.class, new Intent(app, CouponDetailActivity.class)
                .putExtra("_id", String.valueOf(id)).putExtra("location_lat", "39.2866").putExtra("location_lng", "-76.6108")).setup().get();
        assertFalse(detail.findViewById(R.id.barcode_image).isShown());
        detail.findViewById(R.id.activate_cupon).performClick();
        accept();
        assertTrue(detail.findViewById(R.id.barcode_image).isShown());
        SimpleDateFormat stored = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The single row's activation time, with its ';' stripped, is parsed back from the stored
        // yyyy-MM-dd HH:mm:ss form.
        long activated = stored.parse(coupons("activated_date").replace(";", "")).getTime();
        // Expiry is activation plus 30 × 60 × 1000 = 1,800,000 ms, so an activation at 10:00 must
        // read "... at 10:30 AM".
        assertEquals(new SimpleDateFormat("MMM d, yyyy 'at' hh:mm a").format(activated + 30 * 60 * 1000),
                ((TextView) detail.findViewById(R.id.expiration_date)).getText().toString());

        detail.findViewById(R.id.report_issue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The contact fragment replaces the activity's content, and its arguments must carry the
        // coupon's barcode and location name.
        ContactFragment contact = (ContactFragment) detail.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("HP101-0-1 Harbor Point Garage", contact.getArguments().getString("barcode") + " " + contact.getArguments().getString("location_name"));
        detail.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        detail.findViewById(R.id.delete_coupon).performClick();
        accept();
        // Accepting the delete confirmation finishes the activity and empties the coupon table.
        assertTrue(detail.isFinishing());
        assertEquals("", coupons("_id"));
    }

    private void favorite(long id, String name, double lat, double lng) {
        ContentValues v = new ContentValues();
        v.put("location_id", id);
        v.put("location_name", name);
        v.put("location_address", "Baltimore");
        v.put("location_lat", lat);
        v.put("location_lng", lng);
        v.put("location_parent_company_id", 1);
        resolver.insert(DbProvider.FAVORITES_URI, v);
    }

    @Test
    public void savedLocationsPageTheListWithServerDistancesRetryAndOpenALot() throws Exception {
        // Inserted so that 102 is the newest and 101 the oldest of 52 rows. The list shows the
        // newest first, 50 at a time, so 101 appears only after paging.
        favorite(101, "Harbor Point Garage", 39.2866, -76.6108);
        for (int i = 0; i < 50; i++) favorite(9000 + i, "Lot " + i, 39.29, -76.61);
        favorite(102, "Camden Yards Lot C", 39.2826, -76.6198);
        // A stored position away from the lots, so the server-computed distances checked below
        // fall between 10 and 30.
        prefs.edit().putString("lat", "38.9784").putString("lng", "-76.4922").commit(); // Annapolis
        // A path under the server base that fails, so the first load ends in an error dialog.
        ApiConnection.BASE_URL = base + "down/";
        MainActivity main = main(SideMenuItem.SAVED_LOCATIONS);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Called after the failure and before accept(), whose retry must then fill the list.
        TestServers.parking();
        accept();

        // Pager pages are found by FragmentPagerAdapter's tag "android:switcher:<pager
        // id>:<position>"; position 1 is the list and 0 the map.
        FindFavoriteList favorites = (FindFavoriteList) main.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerfav + ":1");
        ListView list = favorites.getListView();
        assertEquals(50, list.getAdapter().getCount());
        ParkingLot newest = (ParkingLot) list.getAdapter().getItem(0);
        assertEquals(102, newest.getId());
        // Distances arrive after the rows, so the wait polls the row object itself.
        idleUntil(() -> newest.getDistance() > 10 && newest.getDistance() < 30);
        // Selecting the last of the first 50 rows loads the next page, giving 52.
        list.setSelection(49);
        idleUntil(() -> list.getAdapter().getCount() == 52);
        ParkingLot oldest = (ParkingLot) list.getAdapter().getItem(51);
        idleUntil(() -> oldest.getId() == 101 && oldest.getDistance() > 10);

        FindParkingMap map = (FindParkingMap) main.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerfav + ":0");
        // The map must end with one marker per saved location, 52 in all.
        idleUntil(() -> map.getMap() != null && map.getMap().getMarkers().size() == 52);
        Intent lot = started(() -> list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0));
        assertEquals(LotDetailActivity.class.getName(), lot.getComponent().getClassName());
        assertEquals("102", lot.getStringExtra("ID"));
    }

    /**
     * getMapAsync delivers the map later, so the idle lets the callback fill at[0] before it is
     * read; the result is null if the callback never ran.
     */
    private static LatLng marker(WhereIParkedFormFragment form) {
        LatLng[] at = new LatLng[1];
        ((SupportMapFragment) form.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> at[0] = m.getMarkers().get(0).getPosition());
        shadowOf(Looper.getMainLooper()).idle();
        return at[0];
    }

    /**
     * The idle lets the form fragment's transaction commit before it is read from the container.
     */
    private WhereIParkedFormFragment openForm(MainActivity main) {
        main.findViewById(R.id.edit_spot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (WhereIParkedFormFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void whereIParkedSavesTheSpotShowsItOnTheMapSharesAndDeletesIt() {
        // The stored position becomes the form's initial marker; both ALERT flags are stored as
        // false before the screen opens.
        prefs.edit().putString("lat", "39.2866").putString("lng", "-76.6108")
                .putBoolean("ALERT_LEAVE_APP", false).putBoolean("ALERT_DRIVING", false).commit();
        MainActivity main = main(SideMenuItem.WHERE_I_PARKED);
        WhereIParkedFormFragment form = openForm(main);
        assertEquals(new LatLng(39.2866, -76.6108).toString(), marker(form).toString());
        ((EditText) main.findViewById(R.id.notes)).setText("Level 3, row C");
        main.findViewById(R.id.save).performClick();
        accept();
        // Save writes the position and notes as three separate string preferences, joined here
        // with commas.
        assertEquals("39.2866,-76.6108,Level 3, row C", prefs.getString("WHEREIPARKED_LAT", null) + ","
                + prefs.getString("WHEREIPARKED_LNG", null) + "," + prefs.getString("WHEREIPARKED_NOTES", null));
        assertTrue(((TextView) main.findViewById(R.id.spot)).getText().toString().contains("Level 3, row C"));

        // Share and directions belong to the form, so it is opened again.
        openForm(main);
        Intent share = started(() -> shadowOf(main).clickMenuItem(R.id.action_share));
        assertEquals("Hey look where I parked https://maps.google.com/maps?q=39.2866,-76.6108&z=14 - CityLot", share.getStringExtra(Intent.EXTRA_TEXT));
        Intent directions = started(() -> main.findViewById(R.id.lot_direction).performClick());
        // The start address is the stored user position and the destination is the saved spot;
        // here both are the same point.
        assertEquals("https://maps.google.com/maps?saddr=39.2866,-76.6108&daddr=39.2866,-76.6108&dirflg=d", directions.getDataString());
        main.findViewById(R.id.delete).performClick();
        accept();
        assertFalse(prefs.contains("WHEREIPARKED_LAT") || prefs.contains("WHEREIPARKED_NOTES"));
        assertEquals(main.getString(R.string.whereiparked_no_spot), ((TextView) main.findViewById(R.id.spot)).getText().toString());
    }

    /**
     * The \A delimiter matches only at the start of input, so next() returns the whole UTF-8 body;
     * an empty body makes next() throw NoSuchElementException.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /** Lets a frame pass (the list lays out), then whether it holds at least count orders. */
    private static boolean shown(RecyclerView list, int count) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return list.getAdapter().getItemCount() >= count;
    }

    @Test
    public void myOrdersPagesThroughTheTokensAndARowOpensItsVoucher() throws Exception {
        List<String> hashes = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // Requests a monthly checkout for lot 101, option 0, and takes the completion token
            // from the returned page; if no link is found, the assertion fails.
            Matcher pay = Pattern.compile("checkout/complete\\?token=(\\w+)").matcher(get(base + "monthly/checkout?lot_id=101&option=0"));
            assertTrue(pay.find());
            get(base + "checkout/complete?token=" + pay.group(1));
            // Completing the checkout over HTTP and then saving the token locally gives My Orders
            // a real order to look up.
            Preferences.savePurchaseToken(pay.group(1));
            // Records the hex form of the token's String.hashCode, which the voucher URL must end
            // with. For example, "abc" hashes to 96354, giving "17862"; negative hashes give eight
            // hex digits.
            hashes.add(Integer.toHexString(pay.group(1).hashCode()));
        }
        MainActivity main = main(SideMenuItem.MY_ORDERS);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.order_recycler_view);
        // The first page holds at least ten orders; scrolling to the last loaded row must bring in
        // the rest, twelve in all.
        idleUntil(() -> shown(list, 10));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idleUntil(() -> shown(list, 12));
        assertEquals(12, list.getAdapter().getItemCount());
        // The row's click starts a web page intent whose CONTENT extra is the voucher URL; its
        // trailing hash must match one of the recorded tokens.
        Intent voucher = started(() -> list.getChildAt(0).performClick());
        Matcher hash = Pattern.compile(Pattern.quote(base) + "order/voucher/(\\w+)").matcher(voucher.getStringExtra("CONTENT"));
        assertTrue(hash.matches() && hashes.contains(hash.group(1)));
        String html = get(hash.group());
        // The voucher HTML must put the value shown in the row's price view in its heading,
        // followed by the lot name.
        assertTrue(html, html.contains("Order " + ((TextView) list.getChildAt(0).findViewById(R.id.price)).getText() + "</h2><p>Harbor Point Garage"));
        LotPurchaseWebViewActivity page = Robolectric.buildActivity(LotPurchaseWebViewActivity.class, voucher).setup().get();
        assertEquals(voucher.getStringExtra("CONTENT"), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void anOrderTheServerCannotAnswerLeavesTheRestOfItsPageShown() throws Exception {
        for (int i = 0; i < 7; i++) {
            Matcher pay = Pattern.compile("checkout/complete\\?token=(\\w+)").matcher(get(base + "monthly/checkout?lot_id=101&option=0"));
            assertTrue(pay.find());
            get(base + "checkout/complete?token=" + pay.group(1));
            Preferences.savePurchaseToken(pay.group(1));
        }
        // Tokens that were never checked out; the page must still show the seven real orders, and
        // no more.
        for (int i = 0; i < 3; i++) Preferences.savePurchaseToken("gone" + i); // orders the server no longer has
        MainActivity main = main(SideMenuItem.MY_ORDERS);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.order_recycler_view);
        idleUntil(() -> shown(list, 7));
        assertEquals(7, list.getAdapter().getItemCount());
    }

    @Test
    public void monthlyAccountOpensSignedInWithTheConfiguredCredentials() {
        // The account screen loads the configured URL. The HTTP auth challenge is then passed to
        // its WebViewClient with a stub handler that captures what proceed receives.
        WebView web = (WebView) main(SideMenuItem.MY_MONTHLY_ACCOUNT).findViewById(R.id.webView);
        assertEquals(BuildConfig.MONTHLY_ACCOUNT_URL, shadowOf(web).getLastLoadedUrl());
        String[] given = new String[2];
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                given[0] = username;
                given[1] = password;
            }
        }, "accounts.service.example", "monthly");
        // The client must answer with the BuildConfig credentials for the host and realm given.
        assertEquals(BuildConfig.MONTHLY_ACCOUNT_USERNAME + ":" + BuildConfig.MONTHLY_ACCOUNT_PASSWORD, given[0] + ":" + given[1]);
    }

    @Test
    public void qrReaderOpensADecodedUrlAndClosesButIgnoresOtherText() {
        // The camera feature and grant are set before the reader is built; the denied case is the
        // next test.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // resolveActivity finds only activities declared in the manifest.
        assertEquals(QRCodeReaderActivity.class.getName(), app.getPackageManager().resolveActivity(new Intent(app, QRCodeReaderActivity.class), 0).activityInfo.name);
        QRCodeReaderActivity reader = Robolectric.buildActivity(QRCodeReaderActivity.class).setup().get();
        assertTrue(reader.findViewById(R.id.qr_code_reader_view).isShown());
        // Robolectric's SurfaceView gives the reader's camera no surface, so no frame reaches its decoder: the
        // decoded text is handed to the screen's OnQRCodeReadListener directly.
        assertNull(started(() -> reader.onQRCodeRead("Table 12", new PointF[0])));
        // Plain text starts nothing and leaves the reader open; a URL starts ACTION_VIEW on it and
        // finishes the reader.
        assertFalse(reader.isFinishing());
        Intent opened = started(() -> reader.onQRCodeRead("http://127.0.0.1/offers/12", new PointF[0]));
        assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1/offers/12", opened.getAction() + " " + opened.getDataString());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void qrReaderClosesWhenTheCameraPermissionIsDenied() {
        QRCodeReaderActivity reader = Robolectric.buildActivity(QRCodeReaderActivity.class).setup().get();
        // Building the reader without a camera grant requests that permission first; a denied
        // result then finishes it.
        assertEquals(Manifest.permission.CAMERA, shadowOf(reader).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(reader.isFinishing());
        reader.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(reader.isFinishing());
    }
}
