/*
 * Drives the app end to end inside Robolectric with native graphics and writes a PNG of each
 * screen it reaches. start() sets a simulated GPS fix and builds the launcher activity. It answers
 * that activity's location permission request and passes onboarding if a pager appears. It then
 * follows each started intent with next(): first to MainActivity, then, after pausing it, to the
 * activity MainActivity started. The steps must stay in this order, because each next() reads the
 * intent that the previous activity started. show() shares the shot counter across calls, so the
 * files are numbered in the order the screens were reached.
 */
package com.teldaria.national;

import static com.teldaria.national.TestServers.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see README): starts the replacement servers, launches the app from its launcher intent on a
 * fresh install in Baltimore and follows its own flow to Find Parking with the Dashboard, saving each screen under
 * target/start/. Not a test: surefire runs it only when named (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private final File dir = new File("target/start");
    /**
     * Incremented before use, so the first file is "1-<ActivityName>.png".
     */
    private int shot;

    /**
     * Idles the main looper for 500 ms of simulated time so posted layout and work finish, then
     * draws the decor view into a bitmap of its current size and saves it as a lossless PNG; the
     * description only goes to standard output.
     */
    private void show(Activity activity, String what) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View decor = activity.getWindow().getDecorView();
        // A decor that has not been measured has zero width or height here, and createBitmap
        // rejects zero dimensions.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(dir, ++shot + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing " + activity.getClass().getSimpleName() + " (" + what + "): " + png);
    }

    /**
     * Consumes the intent the activity most recently started, loads the class it names and builds
     * it through setup with that intent, so its extras reach the new activity. If nothing was
     * started the intent is null and this throws NullPointerException. The cast is unchecked, so a
     * caller that names the wrong T fails only when it uses the result.
     */
    private static <T extends Activity> ActivityController<T> next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void start() throws Exception {
        // mkdirs does nothing if the folder exists, so a new run overwrites the files with the
        // same numbers.
        dir.mkdirs();
        System.out.println("Parking API replacement: " + TestServers.parking().baseUrl);
        System.out.println("Offers backend replacement: " + TestServers.offers());
        Application app = RuntimeEnvironment.getApplication();
        // The fix carries the current time and is handed to the shadow LocationManager before any
        // activity is built.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.2866);
        here.setLongitude(-76.6108);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        // The first activity is resolved from the app's launcher intent rather than named here.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        // Drops anything the splash started during setup, so that next(splash) later reads what it
        // starts after the permission step.
        shadowOf(splash).getNextStartedActivity();
        // getLastRequestedPermission is null if the splash requested nothing, which would fail
        // here.
        show(splash, "asking for " + shadowOf(splash).getLastRequestedPermission().requestedPermissions[0] + "; granted");
        // The grant is recorded on the application before the result callback runs, so a
        // permission check inside the callback agrees with it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // One-element array, because the lambda can only capture effectively final locals.
        ViewPager[] pager = new ViewPager[1];
        // Waits for either outcome of the grant: an onboarding pager on the splash, or the splash
        // starting the next activity.
        idleUntil(() -> (pager[0] = (ViewPager) splash.findViewById(R.id.pager)) != null || shadowOf(splash).peekNextStartedActivity() != null);
        if (pager[0] != null) {
            show(splash, "first run in the offers area: onboarding");
            pager[0].setCurrentItem(2);
            show(splash, "onboarding, last page");
            splash.findViewById(R.id.button_skip_for_now).performClick();
        }

        ActivityController<Activity> main = next(splash);
        MainActivity shell = (MainActivity) main.get();
        // Wall-clock deadline two seconds ahead; idling until it passes lets the shell's
        // background loads post their results.
        long settle = System.currentTimeMillis() + 2000;
        idleUntil(() -> System.currentTimeMillis() > settle);
        show(shell, "Find Parking: " + shell.getSupportFragmentManager().findFragmentById(R.id.container).getClass().getSimpleName());
        // Pausing and stopping the shell stands for it being covered by the activity it started,
        // which next(shell) then builds.
        main.pause().stop();
        show(next(shell).get(), "Dashboard over Find Parking");
        // The message treats any dialog as a forced-update prompt.
        System.out.println(ShadowDialog.getLatestDialog() == null ? "No dialog (no forced update)" : "A dialog is showing");
    }
}
