/*
 * Tests HomeScreen's offers list and its actions against the local offers server. It covers
 * pull-to-refresh, drawer and tab filters, detail and map frames, likes, reminders, redemption
 * through CaptureActivity, sharing, AR scan results and proximity notifications. setUp fixes the
 * shared UserInfo statics and holds the background SDK work, and start() builds the activity.
 * Actions go through tap(), which clicks and then settles, so request threads and the loader
 * dialog are finished before anything is asserted. Rows are located by t_id in the static
 * HomeScreen.locationData and rendered fresh through the list adapter.
 */
package com.telraTor.us;

import static com.teldaria.national.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.gimbal.android.Gimbal;
import com.melnolia.utils.JSONThreadPostMethod;
import com.melnolia.utils.MyData;
import com.melnolia.utils.UserInfo;
import com.melnoliaLib.R;
import com.obreVex.us.melnoLiaManager;
import com.teldaria.national.TestServers;
import com.vuforia.samples.VuforiaSamples.app.CloudRecognition.CloudRecoRenderer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** The nearby-offers jobs from HomeScreen, behind the SDK key check, set up as its successful reply would leave them. */
@RunWith(RobolectricTestRunner.class)
public class NearbyOffersTest {
    /**
     * Both are set by start(). list is the pull-to-refresh ListView whose adapter renders the
     * rows.
     */
    private HomeScreen home;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestServers.offers();
        UserInfo.CLIENT_ID = "7";
        // Each run gets a unique id, so this user starts without likes or reminders. Tests that
        // need rows under every drawer filter switch to the user "42".
        UserInfo.AppUserId = "user-" + System.nanoTime();
        UserInfo.setAppName("Offers");
        UserInfo.setIsOffer(true);
        UserInfo.setIsAR(true);
        UserInfo.setIsGEO(true);
        UserInfo.setIsPR(true);
        UserInfo.setProximity(true);
        UserInfo.Onoffer = false;
        // A fixed position keeps the distances shown in the list the same from run to run.
        UserInfo.Latitude = "39.2904";
        UserInfo.Longitude = "-76.6122";
        // As in OffersScreensTest: Facebook's SDK keeps its background work and uploads to itself.
        FacebookSdk.setExecutor(command -> { });
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
        // View animations advance only as views draw: the radar's endless one would otherwise keep idle() from ending.
        ShadowView.setUseRealViewAnimations(true);
    }

    /** HomeScreen as the drawer starts it. */
    private void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class).putExtra("activity", "MainActivity");
        // setup() takes the activity through create, start and resume, so its first requests are
        // already sent when it returns.
        home = Robolectric.buildActivity(HomeScreen.class, intent).setup().get();
        list = home.findViewById(R.id.pulltorefresh);
    }

    /**
     * Requests made through JSONThreadPostMethod run as threads of their own, so a live one means
     * a reply may still arrive.
     */
    private static boolean requesting() {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof JSONThreadPostMethod && t.isAlive()) return true;
        return false;
    }

    /** Runs the main looper until every request, and those their replies send, is answered and the loader is gone. */
    @After
    public void settle() throws InterruptedException {
        // Loops until a pass finds no request thread alive both before and after draining the main
        // looper, and no shown dialog holds the loader image. A reply that sends another request
        // makes the next pass wait for that one too.
        idleUntil(() -> {
            boolean out = requesting(); // requests that ended before this have their replies queued by now
            shadowOf(Looper.getMainLooper()).idle();
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && d.findViewById(R.id.loader_image) != null) return false;
            return !out && !requesting();
        });
    }

    private void tap(View v) throws InterruptedException {
        // Callers that must catch a dialog or a started activity before replies are run use
        // performClick alone instead.
        v.performClick();
        settle();
    }

    private void tap(int id) throws InterruptedException {
        tap(home.findViewById(id));
    }

    private List<String> tIds() {
        // Reads the t_id of each entry of HomeScreen.locationData, which the adapter renders, so
        // the list order is the on-screen order.
        List<String> ids = new ArrayList<>();
        for (HashMap<String, String> r : HomeScreen.locationData) ids.add(r.get(HomeScreen.TAG_T_ID));
        return ids;
    }

    private View row(String tId) {
        // The adapter puts header views first, so the data index is shifted by their count. For
        // example, "201" in [203, 201, 202, 204] is data index 1, so it sits at adapter position 1
        // plus the header count. tId must be listed, because indexOf otherwise gives -1.
        int i = tIds().indexOf(tId);
        // With no convertView a new row is built, so it reflects locationData at this moment and
        // carries the listeners the adapter sets.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(View root, int id) {
        // Drawables are compared by the resource id they were created from, which the Robolectric
        // shadow records.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static AlertDialog nextAlert(AlertDialog before) throws InterruptedException {
        // Returns the first alert that differs from before. Passing in the alert seen before the
        // action keeps a stale one from being returned, and before may be null.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void pullToRefreshListsRowsWithIconDistanceExpiryAndLikes() throws Exception {
        start();
        // A drag from y 0 to 2000 pulls the list down far enough to start a refresh. refreshing is
        // true at once and turns false when the reply has been applied.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 2000, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 2000, 0));
        assertTrue(home.refreshing);
        idleUntil(() -> !home.refreshing);
        assertEquals("[203, 201, 202, 204]", tIds().toString());
        View pr = row("203"), geo = row("201"), ar = row("204");
        assertEquals(R.drawable.location_icon, icon(pr, R.id.list_item_location_icon));
        assertEquals(R.drawable.camera_icon, icon(ar, R.id.list_item_location_icon));
        assertEquals("0.34 mi", text(geo, R.id.list_item_distance));
        assertEquals("0.93 mi", text(ar, R.id.list_item_distance));
        assertEquals(View.GONE, geo.findViewById(R.id.list_item_label).getVisibility());
        // Row 201 has no expiry label, while 202's shows the days left. That text is matched by
        // pattern because it depends on today's date.
        assertTrue(text(row("202"), R.id.list_item_label).matches("\\d+d left"));
        assertEquals("1", text(geo, R.id.list_item_like_counter));
        assertEquals("1", text(pr, R.id.list_item_dislike_counter));
    }

    @Test
    public void offersTabAndDrawerFiltersAskTheServer() throws Exception {
        // User "42" has a row under each drawer filter. Each filter replaces the list with the
        // server's answer, and View all brings back all four rows.
        UserInfo.AppUserId = "42";
        start();
        // The menu button opens the drawer whose items are tapped next.
        tap(R.id.home_menu);
        tap(R.id.menu_my_buzze);
        assertEquals("[203]", tIds().toString());
        tap(R.id.menu_my_scan);
        assertEquals("[204]", tIds().toString());
        tap(R.id.menu_my_like);
        assertEquals("[201]", tIds().toString());
        tap(R.id.menu_view_all);
        assertEquals(4, tIds().size());
        tap(R.id.home_offer);
        assertEquals("[205]", tIds().toString());
        assertEquals("Half price on Sundays", text(row("205"), R.id.list_item_address));
    }

    @Test
    public void drawerFiltersAfterTheOffersTabShowTheirRows() throws Exception {
        UserInfo.AppUserId = "42";
        start();
        tap(R.id.home_offer);
        assertEquals("[205]", tIds().toString());
        tap(R.id.home_menu);
        // A filter chosen while the offers tab is showing must still replace the tab's rows.
        tap(R.id.menu_my_like);
        assertEquals("[201]", tIds().toString());
    }

    @Test
    public void myRemindersListsTheOffersWithAReminder() throws Exception {
        start();
        tap(R.id.home_collection);
        // The reminder button opens the date and time picker directly, so performClick without
        // settling is enough to read it as the latest dialog.
        row("202").findViewById(R.id.list_item_reminder).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(2030, 2, 9);
        // updateDate takes a zero-based month, so 2 above is March. Saving marks 202 as having a
        // reminder, which is why My reminders lists only it.
        tap(picker.findViewById(R.id.save));
        tap(R.id.home_menu);
        tap(R.id.menu_my_reminder);
        assertEquals("[202]", tIds().toString());
    }

    @Test
    public void drawerLogoutSignsTheSdkUserOutAndCloses() throws Exception {
        start();
        tap(R.id.home_menu);
        tap(R.id.menu_logout);
        // Logout clears UserInfo.AppUserId and finishes HomeScreen.
        assertNull(UserInfo.AppUserId);
        assertTrue(home.isFinishing());
    }

    @Test
    public void detailVideoButtonOpensTheOffersVideo() throws Exception {
        start();
        tap(R.id.home_collection);
        tap(row("202").findViewById(R.id.list_item_coupon_text));
        tap(R.id.video);
        // The detail's video button starts a view intent for that offer's video URL.
        assertEquals("http://127.0.0.1/offers/ballpark-tees.mp4", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void openDetailKeepsItsOwnLinkWhenTheListReloads() throws Exception {
        start();
        tap(R.id.home_collection);
        tap(row("201").findViewById(R.id.list_item_coupon_text)); // its add-location reply reloads the list
        // The arrow starts the detail's link for a result. It must still be 201's link even though
        // the add-location reply reloaded locationData meanwhile.
        tap(R.id.arrow);
        assertEquals("http://127.0.0.1/offers/harbor-fries", shadowOf(home).getNextStartedActivityForResult().intent.getDataString());
    }

    @Test
    public void rowOpensItsDetailAndTheMenuButtonClosesIt() throws Exception {
        start();
        tap(R.id.home_collection);
        tap(row("201").findViewById(R.id.list_item_coupon_text));
        assertEquals(View.VISIBLE, home.findViewById(R.id.frame_full).getVisibility());
        assertEquals("FRIES", text(home.fullFrame, R.id.coupon_text));
        assertEquals("1", text(home.fullFrame, R.id.like_counter));
        tap(R.id.home_menu);
        assertEquals(View.GONE, home.findViewById(R.id.frame_full).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.list_layout).getVisibility());
    }

    /** The server's count of COUPON views of tId, read by logging one more view (a plain request to the local server). */
    private static int couponViews(String tId) throws Exception {
        // Posting to ADD_LOCATION records a view itself, so each call adds one and the count it
        // returns already includes it.
        HttpURLConnection c = (HttpURLConnection) new URL(MyData.ADD_LOCATION).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(new JSONObject().put("MEDIA_TYPE", "COUPON").put("t_id", tId).toString().getBytes("UTF-8"));
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getInt("count");
        }
    }

    @Test
    public void openingARowsDetailLogsOneCouponView() throws Exception {
        start();
        tap(R.id.home_collection);
        int before = couponViews("203");
        tap(row("203").findViewById(R.id.list_item_coupon_text));
        // Suppose before is n, which counts the first call's own view. Opening the detail adds one
        // (n+1), and this second call adds one more, so it returns n+2.
        assertEquals(before + 2, couponViews("203"));
    }

    @Test
    public void mapDetailOfAVisitedOneTimeOfferCanBeRedeemed() throws Exception {
        start();
        tap(R.id.home_collection);
        startProximity();
        Gimbal.visit("place-ballpark", true); // makes the place and, through its notification, its offer id redeemable
        settle();
        // Tapping the location icon opens the map detail. A green, enabled redeem button there
        // shows that the visit made 202 redeemable.
        tap(row("202").findViewById(R.id.list_item_location_icon));
        assertEquals("333 W Camden St", text(home.fullFrame, R.id.map_address));
        assertEquals(R.drawable.redem_green, icon(home.fullFrame, R.id.redeemption));
        assertTrue(home.findViewById(R.id.redeemption).isEnabled());
    }

    @Test
    public void likeFromARowAndDislikeFromTheDetailMoveTheServersCounts() throws Exception {
        start();
        tap(R.id.home_collection);
        // Counts are read first so the checks hold whatever totals the server already has.
        String likes = text(row("202"), R.id.list_item_like_counter), dislikes = text(row("202"), R.id.list_item_dislike_counter);
        String moreDislikes = String.valueOf(Integer.parseInt(dislikes) + 1);
        tap(row("202").findViewById(R.id.list_item_like));
        assertEquals(String.valueOf(Integer.parseInt(likes) + 1), text(row("202"), R.id.list_item_like_counter));
        tap(row("202").findViewById(R.id.list_item_coupon_text));
        tap(R.id.dislike);
        // A dislike replaces this user's earlier like. For example, likes 1 become 2 after the
        // like and 1 again after the dislike, while dislikes go from 0 to 1.
        assertEquals(likes, text(home.fullFrame, R.id.like_counter));
        assertEquals(moreDislikes, text(home.fullFrame, R.id.dislike_counter));
        // Reloading the tab shows that the server kept these counts, not only the views.
        tap(R.id.home_collection);
        assertEquals(likes, text(row("202"), R.id.list_item_like_counter));
        assertEquals(moreDislikes, text(row("202"), R.id.list_item_dislike_counter));
    }

    /**
     * Builds CaptureActivity from the intent HomeScreen started, types the code and presses enter.
     * It then returns the alert that follows, with any earlier alert excluded.
     */
    private AlertDialog redeem(Intent intent, String code) throws InterruptedException {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        ((EditText) capture.findViewById(R.id.redem_code)).setText(code);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        capture.findViewById(R.id.enter_redeem).performClick();
        return nextAlert(before);
    }

    @Test
    public void redeemFromARowTakesTheCodeAndTheRowShowsRedeemed() throws Exception {
        start();
        tap(R.id.home_collection);
        row("201").findViewById(R.id.list_item_redeemption).performClick();
        Intent capture = shadowOf(home).getNextStartedActivity();
        assertEquals("201", capture.getStringExtra("t_id"));
        assertEquals("Oops! Invalide redemption.", shadowOf(redeem(capture, "FRY-WRONG")).getMessage());
        AlertDialog done = redeem(capture, "FRY201");
        assertEquals("Success ! Your coupon is now redeemed.", shadowOf(done).getMessage());
        // The row's redemption count changes to "1" after OK only once a later reply lands, hence
        // the wait instead of a direct assert.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "1".equals(HomeScreen.locationData.get(tIds().indexOf("201")).get(HomeScreen.TAG_REDEEMPTION_COUNT)));
        // Once redeemed, the row's icon turns red and another click only shows an alert.
        assertEquals(R.drawable.redem_red, icon(row("201"), R.id.list_item_redeemption));
        row("201").findViewById(R.id.list_item_redeemption).performClick();
        assertEquals("This promotion has been redeemed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // The same intent is sent with t_id 204, where a code the server knows still meets a
        // refusal for an offer not open to redemption.
        capture.putExtra("t_id", "204");
        assertEquals("Oops! This offer is not available for redemption at this point.", shadowOf(redeem(capture, "ART204")).getMessage());
    }

    @Test
    public void shareByMailFacebookAndTwitter() throws Exception {
        // Both flags are set before start() so the row's share panel includes the Facebook and
        // Twitter buttons.
        UserInfo.setFacebookShare(true);
        UserInfo.setTwitterShare(true);
        start();
        tap(R.id.home_collection);
        View r = row("201");
        tap(r.findViewById(R.id.list_item_share));
        // Tapping share sets the row's TAG_IS_VISIBLE to "1". The buttons of the view r, rendered
        // earlier, are then clicked directly.
        assertEquals("1", HomeScreen.locationData.get(tIds().indexOf("201")).get(HomeScreen.TAG_IS_VISIBLE));

        r.findViewById(R.id.mail).performClick();
        // Mail goes through a chooser, so the started intent carries the ACTION_SEND intent in
        // EXTRA_INTENT.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Offers with proximity", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        r.findViewById(R.id.facebook).performClick();
        assertEquals(FacebookActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("http://127.0.0.1/offers/harbor-fries", home.shareUrl);

        // Twitter's OAuth request goes to a socket on this machine, which drops it.
        try (ServerSocket oauth = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Port 0 picks a free port, a backlog of 1 covers the single request, and the timeout
            // bounds accept at 20 seconds.
            oauth.setSoTimeout(20000);
            // The property is set before the click so the request it builds goes to this socket.
            System.setProperty("twitter4j.oauth.requestTokenURL", "http://127.0.0.1:" + oauth.getLocalPort() + "/oauth/request_token");
            r.findViewById(R.id.twitter).performClick();
            StringBuilder head = new StringBuilder();
            try (Socket s = oauth.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                // Only the request head is read, up to its blank line. The socket is then closed
                // unanswered, which makes the connection fail.
                for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) head.append(line).append('\n');
            }
            assertTrue(head.toString(), head.toString().startsWith("POST /oauth/request_token"));
            assertTrue(head.toString().contains("oauth_consumer_key=\"TWITTER_CONSUMER_KEY_PLACEHOLDER\""));
        }
        // The dropped request ends in this toast, which arrives asynchronously.
        idleUntil(() -> "Twitter Connection failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reminderIsSetOpenedAndRemoved() throws Exception {
        start();
        tap(R.id.home_collection);
        row("202").findViewById(R.id.list_item_reminder).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(2030, 2, 9);
        ((TimePicker) picker.findViewById(R.id.timePicker1)).setCurrentHour(7);
        ((TimePicker) picker.findViewById(R.id.timePicker1)).setCurrentMinute(5);
        tap(picker.findViewById(R.id.save));
        // Saving the date 2030-03-09 at 07:05 sets the row's TAG_IS_ALERT to "1".
        assertEquals("1", HomeScreen.locationData.get(tIds().indexOf("202")).get(HomeScreen.TAG_IS_ALERT));

        tap(row("202").findViewById(R.id.list_item_reminder));
        Dialog open = ShadowDialog.getLatestDialog();
        // A second tap opens a new dialog, filled with the saved reminder.
        assertTrue(open != picker && open.isShowing());
        DatePicker date = open.findViewById(R.id.datePicker1);
        // Fields are read raw, so "2030-2-9 7" is the zero-based month 2 and the hour 7 saved
        // above.
        assertEquals("2030-2-9 7", date.getYear() + "-" + date.getMonth() + "-" + date.getDayOfMonth() + " "
                + ((TimePicker) open.findViewById(R.id.timePicker1)).getCurrentHour());
        assertEquals("Remove", text(open.getWindow().getDecorView(), R.id.cancel));
        // For a row that already has a reminder, cancel is labelled Remove, and it clears
        // TAG_IS_ALERT back to "0".
        tap(open.findViewById(R.id.cancel));
        assertEquals("0", HomeScreen.locationData.get(tIds().indexOf("202")).get(HomeScreen.TAG_IS_ALERT));
    }

    /**
     * Under Robolectric, ScanActivity's AR set-up ends in an INIT_ERROR alert. The test waits for
     * that alert, then hands targetId to CloudRecoRenderer.targetRecognised as if the camera had
     * found it. The refusal is returned so callers can wait for an alert newer than it.
     */
    private static AlertDialog scan(Intent intent, String targetId) throws InterruptedException {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Robolectric.buildActivity(ScanActivity.class, intent).setup();
        AlertDialog refused = nextAlert(before);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.INIT_ERROR), shadowOf(refused).getTitle());
        CloudRecoRenderer.targetRecognised(targetId);
        return refused;
    }

    @Test
    public void scannedTargetOpensItsDetailOrItsValidityDialog() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        start();
        home.findViewById(R.id.home_scan).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());
        scan(intent, "ar-poster-1");
        // A current target opens its offer in HomeScreen's detail frame once the lookup returns.
        idleUntil(() -> home.fullFrame.getVisibility() == View.VISIBLE);
        assertEquals("Poster Prize", text(home.fullFrame, R.id.coupon_text));
        // For the expired and the not-yet-active target, the alert after the refusal carries the
        // validity title.
        assertEquals("Coupon/Video Expired", shadowOf(nextAlert(scan(intent, "ar-poster-old"))).getTitle());
        assertEquals("Coupon/Video Inactive", shadowOf(nextAlert(scan(intent, "ar-poster-next"))).getTitle());
    }

    /** Proximity services started as the login manager starts them after sign-up. */
    private void startProximity() {
        melnoLiaManager manager = new melnoLiaManager(home);
        manager.InitializeBeacon();
        manager.InitializeGeofence();
        manager.StartProximityService();
    }

    @Test
    public void geofenceAndBeaconRaiseTheRadarAndANotificationThatReopensTheOffer() throws Exception {
        start();
        tap(R.id.home_collection);
        startProximity();
        // Reports the app's only process as cached, which puts it in the background where these
        // events show as notifications.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(home.getPackageName(), 1, new String[] {home.getPackageName()});
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(home.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(background));
        NotificationManager notifications = home.getSystemService(NotificationManager.class);

        Gimbal.visit("place-harbor", true);
        idleUntil(() -> shadowOf(notifications).size() == 1);
        // The first geofence visit also starts the radar icon's animation.
        assertNotNull(home.findViewById(R.id.home_green_icon).getAnimation());
        assertEquals("Harbor Fries", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        Gimbal.sight("beacon-7", -60);
        // The wait ends once the first notification's title is the beacon offer's.
        idleUntil(() -> "Coffee nearby".equals(shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE)));
        // The saved intent is the one inside the notification's PendingIntent. Starting HomeScreen
        // with it opens that offer's detail directly.
        Intent tapped = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        HomeScreen reopened = Robolectric.buildActivity(HomeScreen.class, tapped).setup().get();
        assertEquals(View.VISIBLE, reopened.fullFrame.getVisibility());
        assertEquals("COFFEE", text(reopened.fullFrame, R.id.coupon_text));
    }

    /** Visits placeId with the app in the background and returns the intent its notification opens. */
    private Intent notificationFor(String placeId) throws InterruptedException {
        startProximity();
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(home.getPackageName(), 1, new String[] {home.getPackageName()});
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(home.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(background));
        NotificationManager notifications = home.getSystemService(NotificationManager.class);
        Gimbal.visit(placeId, true);
        idleUntil(() -> shadowOf(notifications).size() == 1);
        // Settling here finishes the requests the visit started before the intent is handed back.
        settle();
        return shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void notificationOpensItsOfferForRedeemingOrTheListWhenNoRowsAreCached() throws Exception {
        start();
        tap(R.id.home_collection);
        Intent tapped = notificationFor("place-harbor");
        HomeScreen reopened = Robolectric.buildActivity(HomeScreen.class, tapped).setup().get();
        settle();
        assertEquals("FRIES", text(reopened.fullFrame, R.id.coupon_text));
        reopened.findViewById(R.id.redeemption).performClick();
        // Redeeming from a detail opened by a notification starts CaptureActivity for t_id 201.
        assertEquals("201", shadowOf(reopened).getNextStartedActivity().getStringExtra("t_id"));

        // A user without likes asks for My likes: the cached list is now empty.
        tap(reopened.findViewById(R.id.home_menu));
        // The first menu tap closed the open detail, as in
        // rowOpensItsDetailAndTheMenuButtonClosesIt, and this one opens the drawer.
        tap(reopened.findViewById(R.id.home_menu));
        tap(reopened.findViewById(R.id.menu_my_like));
        assertTrue(tIds().isEmpty());
        reopened = Robolectric.buildActivity(HomeScreen.class, tapped).setup().get();
        // With no cached rows, the same notification intent falls back to the list instead of the
        // detail.
        assertEquals(View.GONE, reopened.fullFrame.getVisibility());
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.list_layout).getVisibility());
    }

    @Test
    public void withoutInternetTheScreenShowsOnlyTheErrorWhoseOkCloses() throws Exception {
        start();
        tap(R.id.home_collection);
        Intent tapped = notificationFor("place-harbor");
        // A null active network makes the app see no connection for both the plain launch intent
        // and the notification's.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (Intent launch : new Intent[] {home.getIntent(), tapped}) {
            HomeScreen offline = Robolectric.buildActivity(HomeScreen.class, launch).setup().get();
            AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("No internet connection available", shadowOf(error).getMessage());
            // The error's OK has to finish each of the two activities.
            tap(error.getButton(DialogInterface.BUTTON_POSITIVE));
            assertTrue(offline.isFinishing());
        }
    }

    @Test
    public void settingsProximitySwitchStopsAndStartsTheServices() throws Exception {
        start();
        startProximity();
        View radar = home.findViewById(R.id.home_green_icon);
        home.findViewById(R.id.menu_my_setting).performClick();
        // Settings is built from the intent the settings button started.
        Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(home).getNextStartedActivity()).setup().get();
        View proximity = settings.findViewById(R.id.proximity_check);

        // Each switch click is followed by a looper idle so its posted work runs. The first click
        // turns proximity off.
        proximity.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserInfo.isProximity());
        proximity.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With proximity back on, a beacon sighting restarts the radar animation, and the third
        // click turns it off and clears the animation again.
        Gimbal.sight("beacon-7", -60);
        settle();
        assertNotNull(radar.getAnimation());
        proximity.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(radar.getAnimation());
    }
}
