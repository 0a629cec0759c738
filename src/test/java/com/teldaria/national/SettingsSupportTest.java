/*
 * Robolectric tests for the Settings rows, the application and nearby-offers alert toggles, the
 * Support and coupon report-issue contact form, and Text-N-Go. They reuse AccountTest's row,
 * shown, answer and ok helpers to click a settings row, read the shown fragment, read a dialog's
 * text and confirm it. view idles the main looper before every lookup, so fragment transactions
 * started by clicks are committed first. pick and send drive the contact form's picker and submit
 * button. setUp starts the test servers and turns proximity on, so every test starts from the same
 * static state.
 */
package com.teldaria.national;

import static com.teldaria.national.AccountTest.answer;
import static com.teldaria.national.AccountTest.ok;
import static com.teldaria.national.AccountTest.row;
import static com.teldaria.national.AccountTest.shown;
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
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.gimbal.android.Gimbal;
import com.gimbal.android.Visit;
import com.melnolia.Listeners.OnVisitListener;
import com.melnolia.utils.UserInfo;
import com.obreVex.us.melnoLiaManager;
import com.teldaria.national.model.SideMenuItem;
import com.teldaria.national.presentation.lots.LotDetailActivity;
import com.teldaria.national.provider.DbProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Settings rows, application and nearby offers alerts, Support / report an issue, Text-N-Go. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSupportTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestServers.parking();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("MyPrefs", 0);
        // Proximity is held in a static, and one test turns it off; setting it on here keeps the
        // tests independent of their run order.
        UserInfo.setProximity(true);
    }

    private MainActivity main(SideMenuItem item) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("index", item.name())).setup().get();
    }

    private MainActivity settings() {
        return main(SideMenuItem.SETTINGS);
    }

    private static List<String> rows(MainActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        List<String> labels = new ArrayList<>();
        // Only the text before the first ':' is kept, so a row such as "Label: value" compares as
        // "Label" whatever its current value.
        for (int i = 0; i < list.getCount(); i++) labels.add(list.getItemAtPosition(i).toString().split(":")[0]);
        return labels;
    }

    private static <T> T view(FragmentActivity activity, int id) {
        // Idling first makes any pending fragment transaction visible. MainActivity hosts its
        // screens in R.id.container, and other activities host them in android.R.id.content.
        shadowOf(Looper.getMainLooper()).idle();
        // The unchecked cast lets callers assign the result straight to EditText, ToggleButton or
        // View.
        @SuppressWarnings("unchecked")
        T v = (T) activity.getSupportFragmentManager().findFragmentById(activity instanceof MainActivity ? R.id.container : android.R.id.content).getView().findViewById(id);
        return v;
    }

    private static String webPage(MainActivity activity) {
        // Joining the last loaded URL and the action bar title lets one assertion check both where
        // a row navigated and what the screen is titled.
        return shadowOf((WebView) view(activity, R.id.webView)).getLastLoadedUrl() + " " + activity.getSupportActionBar().getTitle();
    }

    @Test
    public void settingsRowsFollowTheSignInAndOpenTheirScreens() throws Exception {
        MainActivity activity = settings();
        List<String> guest = rows(activity);
        // With no UserId stored, the guest rows include Create Account and exclude User Details.
        assertTrue(guest.contains("Create Account") && !guest.contains("User Details"));
        String[][] screens = {{"Text N Go", "TextngoFragment"}, {"Create Account", "UserFragment"}, {"Forgot My Password", "ForgotPwdFragment"},
                {"Application Alerts", "ApplicationAlertsFragment"}};
        // Each pair maps a row label to the simple class name of the fragment it must show;
        // onBackPressed returns to Settings before the next row is opened.
        for (String[] s : screens) {
            row(activity, s[0]);
            assertEquals(s[1], shown(activity).getClass().getSimpleName());
            activity.onBackPressed();
        }
        row(activity, "Acme Lots");
        // This row first shows the leaving-app warning. answer returns "title: message", and
        // split(": ", 2)[1] keeps the message even if it contains ": " itself.
        assertEquals(activity.getString(R.string.alert_leaving_app_central_parking), answer(null).split(": ", 2)[1]);
        ok();
        assertEquals("https://payments.exampleco.example ExampleCo Online Payment Service", webPage(activity));
        activity.onBackPressed();
        row(activity, "About ExampleCo Inc");
        assertEquals("http://www.exampleco.example/AboutUs About Us", webPage(activity));

        // A stored UserId and BEACONS_ACTIVE, followed by a freshly built Settings screen, produce
        // the signed-in rows including Nearby Offers Notifications.
        prefs.edit().putString("UserId", "1").putBoolean("BEACONS_ACTIVE", true).commit();
        List<String> user = rows(settings());
        assertTrue(user.containsAll(Arrays.asList("User Details", "Change Password", "Nearby Offers Notifications")));
        assertFalse(user.contains("Create Account") || user.contains("Forgot My Password"));
    }

    @Test
    public void alertTogglesAreStoredAndReadBackAndTheProximityToggleStartsAndStopsTheService() throws Exception {
        MainActivity activity = settings();
        row(activity, "Application Alerts");
        ((View) view(activity, R.id.leaving_app)).performClick();
        // The default passed to getBoolean is true, so reading false proves the click wrote the
        // key.
        assertFalse(prefs.getBoolean("ALERT_LEAVE_APP", true));
        activity.onBackPressed();
        row(activity, "Acme Lots"); // no leaving-app warning any more
        // A null latest dialog means that clicking the row showed no warning, because none was
        // shown earlier in this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("https://payments.exampleco.example ExampleCo Online Payment Service", webPage(activity));
        activity.onBackPressed();
        row(activity, "Application Alerts");
        // Reopening the screen must read the stored false back into the toggle.
        assertFalse(((ToggleButton) view(activity, R.id.leaving_app)).isChecked());

        prefs.edit().putString("UserId", "1").putBoolean("BEACONS_ACTIVE", true).commit();
        activity = settings();
        activity.getMelnoliaManager().InitializeGeofence(); // as the offers SDK's sign-in would
        int[] visits = {0};
        // The counter is a one-element array so the anonymous listener can increment it; the
        // variable itself stays effectively final.
        melnoLiaManager.setOnVisitListener(new OnVisitListener() {
            public void onVisitStart(Visit visit) { visits[0]++; }
            public void onVisitEnd(Visit visit) { }
        });
        row(activity, "Nearby Offers Notifications");
        // With proximity on, a simulated visit start reaches the listener, so the count is 1.
        // After the toggle is turned off, a second visit leaves it at 1. After the toggle is
        // turned back on, a third visit raises it to 2.
        Gimbal.visit("harbor", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, visits[0]);
        ((View) view(activity, R.id.allow_proximity)).performClick();
        Gimbal.visit("harbor", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, visits[0]);
        activity.onBackPressed();
        row(activity, "Nearby Offers Notifications");
        ToggleButton proximity = view(activity, R.id.allow_proximity);
        // The off state must survive leaving and reopening the screen.
        assertFalse(proximity.isChecked());
        proximity.performClick();
        Gimbal.visit("harbor", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, visits[0]);
    }

    @Test
    public void nearbyOffersOpensWhenOffersWereTurnedOnAfterStart() {
        // UserId is stored before start, but BEACONS_ACTIVE only after, so the screen is built
        // when offers had been off at start-up.
        prefs.edit().putString("UserId", "1").commit();
        MainActivity activity = main(SideMenuItem.SUPPORT);
        prefs.edit().putBoolean("BEACONS_ACTIVE", true).commit(); // as MainActivity.checkOffersForPosition may, without a manager
        activity.displayView(SideMenuItem.SETTINGS);
        row(activity, "Nearby Offers Notifications");
        ((View) view(activity, R.id.allow_proximity)).performClick();
        // setUp turned proximity on, so a single click must turn it off without needing anything
        // else set up.
        assertFalse(UserInfo.isProximity());
    }

    /** Picks an option in the form's department / issue picker; answers the picker's options. */
    private static List<String> pick(FragmentActivity activity, int position) {
        ((View) view(activity, R.id.general_dropdown)).performClick();
        // The picker is an AlertDialog list. Idling before performItemClick lets the list lay out
        // its items.
        ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).performItemClick(position);
        List<String> options = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) options.add(list.getItemAtPosition(i).toString());
        // The chosen option must be written into the dropdown field; all options are returned so
        // callers can compare them with the string array.
        assertEquals(options.get(position), ((EditText) view(activity, R.id.general_dropdown)).getText().toString());
        return options;
    }

    private static String send(FragmentActivity activity, String email, String comments) throws Exception {
        ((EditText) view(activity, R.id.email)).setText(email);
        ((EditText) view(activity, R.id.comments)).setText(comments);
        // The dialog shown before submitting is captured and handed to answer, which is used to
        // read the reply shown after it.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((View) view(activity, R.id.submit_button)).performClick();
        return answer(before);
    }

    @Test
    public void supportSendsTheCommentForThePickedDepartmentAndShowsTheAnswer() throws Exception {
        MainActivity activity = main(SideMenuItem.SUPPORT);
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.contact_department_array)), pick(activity, 1));
        // Comments made only of spaces produce "Message Not Sent" with the general error, and ok
        // dismisses that dialog before the second send.
        assertEquals("Message Not Sent: " + activity.getString(R.string.general_error), send(activity, "demo@parking.example", "  "));
        ok();
        assertEquals("Message Sent: " + activity.getString(R.string.contact_form_success_message), send(activity, "demo@parking.example", "Is my pass renewed?"));
    }

    @Test
    public void aCouponsReportIssueOffersTheIssuesAndSendsTheReport() throws Exception {
        ContentValues coupon = new ContentValues();
        coupon.put("location_name", "Harbor Point Garage");
        coupon.put("barcode", "HP101-0-1");
        coupon.put("barcode_image", new byte[]{1});
        // The coupon row is inserted through DbProvider. The returned URI's last path segment is
        // its _id, which CouponDetailActivity receives as an extra.
        Uri uri = app.getContentResolver().insert(DbProvider.COUPON_URI, coupon);
        CouponDetailActivity activity = Robolectric.buildActivity(CouponDetailActivity.class, new Intent(app, CouponDetailActivity.class)
                .putExtra("_id", uri.getLastPathSegment()).putExtra("location_lat", "39.2866").putExtra("location_lng", "-76.6108")).setup().get();
        ((View) view(activity, R.id.report_issue)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Report issue retitles the action bar with the coupon report-issue string as well as
        // showing the form.
        assertEquals(activity.getString(R.string.coupon_detail_report_issue), activity.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.contact_issue_array)), pick(activity, 1));
        assertEquals("Message Sent: " + activity.getString(R.string.contact_form_success_message), send(activity, "demo@parking.example", "It does not scan"));
    }

    @Test
    public void textNGoDetailsFillTheRequestWhoseTextGoesToTheLotAndReportsItsResults() throws Exception {
        MainActivity activity = settings();
        row(activity, "Text N Go");
        String[] car = {"Blue", "Sedan", "7ABC123", "4105550123"};
        // car and ids are parallel arrays: car[i] is typed into the field ids[i], and the same
        // pairing is used to check the lot's form.
        int[] ids = {R.id.car_color, R.id.car_type, R.id.license_plate, R.id.contact_number};
        for (int i = 0; i < ids.length; i++) ((EditText) view(activity, ids[i])).setText(car[i]);
        ((View) view(activity, R.id.submit_button)).performClick();
        assertEquals("Congratulations: Your car details have been saved.", answer(null));
        ok();
        // Once the confirmation is dismissed, the screen goes back to SettingsFragment.
        assertSame(SettingsFragment.class, shown(activity).getClass());

        LotDetailActivity lot = Robolectric.buildActivity(LotDetailActivity.class, new Intent(app, LotDetailActivity.class)
                .putExtra("TITLE", "Lot").putExtra("ID", "101").putExtra("LAT", "39.2866").putExtra("LNG", "-76.6108")).setup().get();
        idleUntil(() -> "Harbor Point Garage".equals(String.valueOf(lot.getSupportActionBar().getTitle())));
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        lot.findViewById(R.id.text_n_go_container).performClick();
        // The lot asks for confirmation first, and only the message after the first ": " is
        // compared.
        assertEquals(lot.getString(R.string.alert_dialog_text_n_go), answer(before).split(": ", 2)[1]);
        ok();
        // The lot's Text-N-Go form must come prefilled with the car details saved from Settings.
        for (int i = 0; i < ids.length; i++) assertEquals(car[i], ((EditText) view(lot, ids[i])).getText().toString());
        ((EditText) view(lot, R.id.valet_ticket)).setText("T-42");
        ((EditText) view(lot, R.id.parking_spot)).setText("B7");
        // Telephony is declared, so get_now goes on to ask for SEND_SMS. Granting it and then
        // calling onRequestPermissionsResult by hand is what lets the message be sent.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ((View) view(lot, R.id.get_now)).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(lot).getLastRequestedPermission();
        assertEquals(Manifest.permission.SEND_SMS, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        lot.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("4105550199", sms.getDestinationAddress());
        // The body asserts the order of the lines: readiness, valet ticket, spot, plate, car type
        // before colour, then the phone number with no space after "Phone:".
        assertEquals("Please be ready: now\nValet Ticket: T-42\nParking Spot B7\nLicense Plate: 7ABC123\nCar: Sedan Blue\nPhone:4105550123", sms.getText());
        sms.getSentIntent().send(Activity.RESULT_OK); // the radio's reports
        shadowOf(Looper.getMainLooper()).idle();
        // Sending the sent-report with RESULT_OK and idling must show the sent toast, and the
        // delivery report must show its own toast, whose exact text is asserted.
        assertEquals("Your message has been sent.", ShadowToast.getTextOfLatestToast());
        sms.getDeliveryIntent().send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Deliverd", ShadowToast.getTextOfLatestToast());

        // A second request's reports show once each: the first request's receivers are gone.
        before = ShadowAlertDialog.getLatestAlertDialog();
        lot.findViewById(R.id.text_n_go_container).performClick();
        answer(before);
        ok();
        ((EditText) view(lot, R.id.valet_ticket)).setText("T-43");
        ((EditText) view(lot, R.id.parking_spot)).setText("B8");
        ((View) view(lot, R.id.get_now)).performClick();
        sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertTrue(sms.getText().contains("Valet Ticket: T-43\n"));
        // Counting the toasts before the reports means a total of exactly two more proves that
        // each report showed once.
        int toasts = ShadowToast.shownToastCount();
        sms.getSentIntent().send(Activity.RESULT_OK);
        sms.getDeliveryIntent().send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
    }

    @Test
    public void supportTakesTheAnswerThatComesAfterTheUserLeftWithoutACrash() throws Exception {
        MainActivity activity = settings();
        activity.displayView(SideMenuItem.SUPPORT);
        pick(activity, 1);
        ((EditText) view(activity, R.id.email)).setText("demo@parking.example");
        ((EditText) view(activity, R.id.comments)).setText("Is my pass renewed?");
        View progress = view(activity, R.id.progressBar);
        ((View) view(activity, R.id.submit_button)).performClick();
        activity.onBackPressed(); // the screen is left before the reply comes
        // Waiting for the progress bar to become GONE shows the late reply was handled after
        // leaving the screen; the shown fragment must still be Settings.
        idleUntil(() -> progress.getVisibility() == View.GONE);
        assertSame(SettingsFragment.class, shown(activity).getClass());
    }
}
