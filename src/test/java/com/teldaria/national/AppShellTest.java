/*
 * Robolectric tests that run SplashActivity and MainActivity against the parking and offers test
 * servers. Location fixes come in through the shadow LocationManager, and each test checks what
 * was started, shown in the container, toasted or stored. Robolectric does not launch started
 * activities, so a test builds MainActivity itself from the intent SplashActivity queued.
 * peekNextStartedActivity looks at that intent without consuming it; getNextStartedActivity, used
 * by started, removes it. Tests share the MyPrefs file, UserInfo statics, ApiConnection.BASE_URL
 * and BaseTimeoutActivity.lastTimeResume, and set them before launching.
 */
package com.teldaria.national;

import static com.teldaria.national.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.melnolia.utils.UserInfo;
import com.teldaria.national.common.ApiConnection;
import com.teldaria.national.model.SideMenuItem;
import com.teldaria.national.presentation.MyMonthlyAccount;
import com.teldaria.national.presentation.orders.MyOrdersFragment;
import com.teldaria.national.presentation.whereiparked.WhereIParkedFragment;
import com.teldaria.national.provider.DbProvider;
import com.teldaria.national.shadows.ShadowPlayServicesAvailability;
import com.teldaria.national.stub.ParkingApiServer;
import com.telraTor.us.HomeScreen;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The start, the onboarding and the shell (drawer, log out, timeout), through the app's own activities. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestServers.parking();
        TestServers.offers();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("MyPrefs", 0);
        // Fine location is granted before any launch; tests that need a fix then supply one with
        // locate.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Statics outlive a test, so the user id set by another test is cleared.
        UserInfo.AppUserId = null;
    }

    private void locate(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        // The shadow delivers the fix to registered listeners and keeps it as the last known
        // location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    private SplashActivity launch() {
        // Built from the launcher intent, so SplashActivity starts as it would from the home
        // screen.
        return Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    private static MainActivity main(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private MainActivity main(SideMenuItem item) {
        return main(new Intent(app, MainActivity.class).putExtra("index", item.name()));
    }

    private static Class<?> started(Activity activity) throws Exception {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Consumes the queued intent; null means nothing was started, which some tests assert.
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }

    private static Class<?> shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass();
    }

    private static ListView drawer(MainActivity activity) {
        // The drawer fragment's root view is the ListView itself.
        return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    private static void tap(ListView list, int row) {
        // A freshly inflated row view is passed so the drawer's item click listener runs as on a
        // real tap; the id is the position.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    @Test
    public void launcherGoesThroughSplashToFindParkingWithTheDashboard() throws Exception {
        locate(38.9784, -76.4922); // Annapolis, outside the offers area
        SplashActivity splash = launch();
        // Peeking leaves the intent queued for main() below.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        // The default is true, so false proves the app stored that offers are off for this
        // position.
        assertFalse(prefs.getBoolean("IS_OFFER_ENABLED_FOR_POSITION", true));
        MainActivity activity = main(shadowOf(splash).getNextStartedActivity());
        assertSame(HomeFragment.class, shown(activity));
        // The dashboard is started on top while HomeFragment fills the container.
        assertSame(DashboardActivity.class, started(activity));
    }

    @Test
    public void aNewerForcedVersionInTheServersDataAsksForTheUpdateAtStart() throws Exception {
        // Copies the server's data with a higher forced versionCode, serves the copy from a second
        // server and points BASE_URL at it.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(ParkingApiServer.DATA)), "UTF-8"));
        data.getJSONObject("android").put("versionCode", 77).put("forceUpdate", true);
        File file = File.createTempFile("parking_api", ".json");
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        ParkingApiServer newer = new ParkingApiServer(file, 0);
        ApiConnection.BASE_URL = newer.baseUrl;
        locate(38.9784, -76.4922);
        SplashActivity splash = launch();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        main(shadowOf(splash).getNextStartedActivity());
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Update Required", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.title)).getText().toString());
        newer.stop();
    }

    @Test
    public void firstRunInTheOffersAreaShowsOnboardingWhoseSignInOpensSignIn() throws Exception {
        locate(39.2866, -76.6108);
        SplashActivity splash = launch();
        ViewPager[] pager = new ViewPager[1];
        idleUntil(() -> (pager[0] = (ViewPager) splash.findViewById(R.id.pager)) != null);
        pager[0].setCurrentItem(2);
        splash.onBackPressed();
        // Back on the last onboarding page moves one page back instead of leaving the splash.
        assertEquals(1, pager[0].getCurrentItem());
        pager[0].setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        splash.findViewById(R.id.button_sign_in).performClick();
        MainActivity activity = main(shadowOf(splash).getNextStartedActivity());
        assertSame(LoginFragment.class, shown(activity));
        // Signing in from onboarding shows LoginFragment with no dashboard started over it.
        assertNull(started(activity));
        // In the offers area MainActivity asks the offers SDK's key check, which refuses: its reply ends this test.
        idleUntil(() -> "Please input registered sdk key.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void firstRunWithoutAFixGoesOnAfterThreeEmptyLocationCallbacks() throws Exception {
        SplashActivity splash = launch();
        shadowOf(Looper.getMainLooper()).idle(); // connected, no last location: live updates start
        // Three empty callbacks make the splash give up on a fix, toast, and go on to
        // MainActivity.
        for (int i = 0; i < 3; i++) splash.onLocationChanged(null);
        assertEquals("Unable to get your location", ShadowToast.getTextOfLatestToast());
        assertSame(MainActivity.class, started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstRunWaitingForAFixGoesOnWithTheFixAfterAPauseWithoutAStop() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        shadowOf(Looper.getMainLooper()).idle(); // connected, no last location: live updates start
        // A pause without a stop must keep the location request alive, so the fix sent afterwards
        // still moves the start on.
        controller.pause().resume();
        locate(38.9784, -76.4922); // Annapolis, outside the offers area
        idleUntil(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        assertSame(MainActivity.class, started(controller.get()));
    }

    @Test
    @Config(shadows = ShadowPlayServicesAvailability.class, instrumentedPackages = "com.google.android.gms.common")
    public void playServicesInstalledFromTheErrorDialogLetTheStartGoOn() throws Exception {
        prefs.edit().putBoolean("SHOW_NEARBY_OFFERS_PROMO", false).commit();
        ShadowPlayServicesAvailability.status = 1; // SERVICE_MISSING
        SplashActivity splash = launch();
        // The error dialog holds the start, so nothing is launched yet.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // The shadow reports success before the result arrives, as after an install.
        ShadowPlayServicesAvailability.status = ConnectionResult.SUCCESS;
        splash.onActivityResult(1001, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(MainActivity.class, started(splash));
    }

    @Test
    public void locationUpdatesSkipAnEmptyOneAndGoOnAfterAPauseWithoutAStop() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("index", SideMenuItem.SETTINGS.name())).setup();
        shadowOf(Looper.getMainLooper()).idle(); // connected: updates requested
        controller.get().onLocationChanged(null); // no fix yet
        controller.pause().resume(); // e.g. a dialog of another app covered it
        locate(39.30, -76.60);
        shadowOf(Looper.getMainLooper()).idle();
        // The stored latitude is the fix sent after the pause, written as "39.3" for 39.30.
        assertEquals("39.3", prefs.getString("lat", null));
    }

    @Test
    public void recreatedWithNearbyOffersSelectedAndOffersTurnedOff() throws Exception {
        prefs.edit().putBoolean("BEACONS_ACTIVE", true).commit();
        UserInfo.AppUserId = "42";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("index", SideMenuItem.FIND_PARKING.name())).setup();
        // Row 4 is NEARBY_OFFERS; with beacons active and a user id it starts HomeScreen.
        tap(drawer(controller.get()), 4);
        assertSame(HomeScreen.class, started(controller.get()));
        prefs.edit().putBoolean("BEACONS_ACTIVE", false).commit();
        // Once offers are off, the recreated activity must neither restore the offers row as
        // checked nor show it, and falls back to HomeFragment.
        controller.recreate();
        assertSame(HomeFragment.class, shown(controller.get()));
        assertFalse(drawer(controller.get()).isItemChecked(4));
    }

    @Test
    public void eachDrawerRowOpensItsScreenAndBackReturns() throws Exception {
        ContentValues coupon = new ContentValues();
        coupon.put("location_name", "Harbor Point Garage");
        coupon.put("barcode", "HP101-0-1");
        // A coupon is stored before launch, so the coupon screen has content when it opens.
        app.getContentResolver().insert(DbProvider.COUPON_URI, coupon);
        prefs.edit().putBoolean("BEACONS_ACTIVE", true).commit();
        UserInfo.AppUserId = "42";
        MainActivity activity = main(SideMenuItem.FIND_PARKING);
        ListView list = drawer(activity);
        // The expected screen for each drawer row in order: activities are checked as started
        // intents, fragments as the container's content.
        Class<?>[] screens = {DashboardActivity.class, HomeFragment.class, MyMonthlyAccount.class, MyOrdersFragment.class,
                HomeScreen.class, WhereIParkedFragment.class, CouponListFragment.class, MyFavoritesFragment.class,
                LoginFragment.class, SettingsFragment.class, ContactFragment.class};
        assertEquals(screens.length, list.getAdapter().getCount());
        for (int row = 0; row < screens.length; row++) {
            tap(list, row);
            Class<?> opened = Fragment.class.isAssignableFrom(screens[row]) ? shown(activity) : started(activity);
            // The row's label is the failure message, naming the row that opened the wrong screen.
            assertSame(list.getAdapter().getItem(row).toString(), screens[row], opened);
        }
        // The last tap opened ContactFragment; back returns to SettingsFragment, and the drawer's
        // selection must follow.
        activity.onBackPressed();
        assertSame(SettingsFragment.class, shown(activity));
        assertEquals(SideMenuItem.SETTINGS, ((NavigationDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)).getCurrentSelection());
    }

    @Test
    public void withOffersOffTheOffersRowIsInertAndWhereIParkedStillOpens() throws Exception {
        MainActivity activity = main(SideMenuItem.FIND_PARKING);
        ListView list = drawer(activity);
        assertEquals(SideMenuItem.NEARBY_OFFERS, list.getAdapter().getItem(4));
        tap(list, 4);
        assertSame(HomeFragment.class, shown(activity));
        // Inert means nothing is started and HomeFragment stays.
        assertNull(started(activity));
        tap(list, 5);
        assertSame(WhereIParkedFragment.class, shown(activity));
    }

    @Test
    public void logOutClearsTheUserAndTheDrawerOffersSignIn() {
        prefs.edit().putString("UserId", "1").putString("NAME", "Dana").putString("EMAIL", "demo@parking.example").commit();
        MainActivity activity = main(SideMenuItem.SETTINGS);
        ListView list = drawer(activity);
        // LOG_OUT is third from the end: with eleven rows that is index 8, which turns into
        // SIGN_IN after logging out.
        int logOut = list.getCount() - 3;
        assertEquals(SideMenuItem.LOG_OUT, list.getAdapter().getItem(logOut));
        tap(list, logOut);
        assertFalse(prefs.contains("UserId") || prefs.contains("NAME") || prefs.contains("EMAIL"));
        assertEquals(SideMenuItem.SIGN_IN, drawer(activity).getAdapter().getItem(logOut));
        assertEquals("You have been successfully logged out!", ShadowToast.getTextOfLatestToast());
        assertSame(HomeFragment.class, shown(activity));
    }

    @Test
    public void afterFifteenMinutesAwayTheDashboardOpensOverTheScreenLeft() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("index", SideMenuItem.REGISTER.name())).setup();
        MainActivity activity = controller.get();
        controller.pause();
        // Moves the last resume back by one millisecond more than fifteen minutes (900000 ms), so
        // the next resume sees the timeout passed.
        BaseTimeoutActivity.lastTimeResume -= 900001L;
        controller.resume();
        assertSame(DashboardActivity.class, started(activity));
        // The dashboard opens over UserFragment, which stays in the container.
        assertSame(UserFragment.class, shown(activity));
    }

    @Test
    public void eligibilityFailureShowsARetryDialogWhoseOkAsksAgain() throws Exception {
        locate(39.2866, -76.6108);
        // The socket is bound and then closed, leaving a local port with nothing listening, so the
        // eligibility request fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiConnection.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        SplashActivity splash = launch();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connection Unavailable", shadowOf(dialog).getTitle().toString());
        // The server is restored before OK, so the retry can succeed and the onboarding pager
        // appears.
        TestServers.parking();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> splash.findViewById(R.id.pager) != null);
    }
}
