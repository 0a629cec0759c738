/*
 * Tests the remaining offers screens against the local offers server. These are HomeScreen's list
 * and map, CaptureActivity decoding a generated QR frame, and CaptureActivity scanning again after
 * a pause. It also covers a redemption error when the server is unreachable, ScanActivity refusing
 * its licence, and Settings opening AboutUs. setUp fixes the shared UserInfo statics. Each test
 * builds its own activity with Robolectric and waits by idling the main looper or with idleUntil.
 */
package com.telraTor.us;

import static com.teldaria.national.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melnolia.utils.MyData;
import com.melnolia.utils.UserInfo;
import com.melnoliaLib.R;
import com.teldaria.national.TestServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

/** The offers screens behind the SDK key check, set up as its successful reply would leave them. */
@RunWith(RobolectricTestRunner.class)
public class OffersScreensTest {

    @Before
    public void setUp() throws Exception {
        TestServers.offers();
        UserInfo.CLIENT_ID = "7";
        UserInfo.AppUserId = "user-" + System.nanoTime();
        UserInfo.setAppName("Offers");
        UserInfo.Latitude = "39.2904";
        UserInfo.Longitude = "-76.6122";
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeScreenFromTheMenuListsTheServersOffersAndMapsOne() throws Exception {
        // HomeScreen starts Facebook's SDK: hold its background work and uploads so nothing leaves this machine.
        FacebookSdk.setExecutor(command -> { });
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class).putExtra("activity", "MainActivity");
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class, intent).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.frame_full).getVisibility());

        home.findViewById(R.id.home_collection).performClick();
        ListView list = home.findViewById(R.id.pulltorefresh);
        // The list fills asynchronously after the tab click, so the wait ends at the first rows.
        idleUntil(() -> !HomeScreen.locationData.isEmpty());
        assertEquals(4, HomeScreen.locationData.size());
        // The position just past the headers is the first data row.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Coffee nearby : Second coffee free", text(row, R.id.list_item_address));

        // Tapping the row's location icon switches HomeScreen to its map frame.
        row.findViewById(R.id.list_item_location_icon).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.frame_map).getVisibility());
        assertEquals(2, home.googleMap.getMarkers().size());
        assertEquals(39.2905, home.googleMap.getCameraPosition().target.latitude, 1e-9);
    }

    private static Bitmap qrFrame(String text) throws Exception {
        // QRCodeWriter scales the code to the requested 120×120, so each matrix cell maps to
        // exactly one pixel of the frame.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
        Bitmap frame = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 120; x++)
            for (int y = 0; y < 120; y++)
                frame.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
        return frame;
    }

    @Test
    public void captureDecodesAQrCodeAndTheServerRedeemsIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("t_id", "201");
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        // The surface callback is called by hand, so the camera set-up it triggers is done before
        // any frame arrives.
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.capture_preview_view)).getHolder());
        // true means the frame was accepted. The decoded text reaches redem_code once the looper
        // runs the posted result.
        assertTrue(capture.getCameraManager().deliverFrame(qrFrame("FRY201")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FRY201", text(capture.getWindow().getDecorView(), R.id.redem_code));

        capture.findViewById(R.id.enter_redeem).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Success ! Your coupon is now redeemed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** A pause keeps the preview surface (sized once shown), so the resume must reopen the camera over it. */
    @Test
    public void captureScansAgainAfterAPauseThatKeepsTheSurface() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("t_id", "201");
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        CaptureActivity capture = controller.get();
        SurfaceHolder holder = ((SurfaceView) capture.findViewById(R.id.capture_preview_view)).getHolder();
        capture.surfaceCreated(holder);
        // Giving the surface a size before the pause and resume is what makes the resume reopen
        // the camera over the kept surface.
        capture.surfaceChanged(holder, PixelFormat.OPAQUE, 480, 800);
        controller.pause().resume();
        assertTrue(capture.getCameraManager().deliverFrame(qrFrame("FRY201")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FRY201", text(capture.getWindow().getDecorView(), R.id.redem_code));
    }

    /** With the offers server out of reach the redemption ends in an error, not an endless loader. */
    @Test
    public void captureReportsARedemptionTheServerNeverAnswered() throws Exception {
        // Binding a free port and then closing it leaves BASE_URL pointing at a port nothing
        // listens on. initVars rebuilds the request URLs from it.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        MyData.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/service/";
        closed.close();
        MyData.initVars();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("t_id", "201");
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        ((EditText) capture.findViewById(R.id.redem_code)).setText("FRY201");
        capture.findViewById(R.id.enter_redeem).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Some Error Occured.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // This re-points MyData at the test server, the same call setUp makes.
        TestServers.offers();
    }

    @Test
    public void scanReportsTheRefusedVuforiaLicenceAndCloses() {
        UserInfo.setVuforia_Licence_Key("VUFORIA_LICENCE_KEY_PLACEHOLDER");
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Idling lets the AR initialisation report, which shows as an INIT_ERROR alert whose
        // message mentions the licence.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(scan.getString(R.string.INIT_ERROR), shadowOf(dialog).getTitle());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("licence key is not valid"));
        // The alert's OK has to finish ScanActivity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void settingsOpensAboutUsWhoseSkipCloses() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // The about button starts AboutUs, which is built from that started intent, and its skip
        // button finishes it.
        settings.findViewById(R.id.about).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        AboutUs about = Robolectric.buildActivity(AboutUs.class, next).setup().get();
        assertEquals("Beacon-Geofence", text(about.getWindow().getDecorView(), R.id.about_text_title));
        about.findViewById(R.id.skip_btn).performClick();
        assertTrue(about.isFinishing());
    }
}
