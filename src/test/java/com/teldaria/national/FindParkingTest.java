/*
 * Drives Find Parking through MainActivity and SearchActivity against the parking server. The
 * tests check lots, prices, markers, filters, the chosen period, search, the location button and
 * recovery from a failed load. setUp grants location, simulates a fix at the garage's coordinates
 * and marks the promo as seen. resetPeriod clears the static chosen start after each test. Most
 * tests first wait with loaded(), then reach HomeFragment's pager pages by tag: 0 is the map, 1
 * the list and 2 the filters. started() both consumes and checks the next started activity, so
 * each one is asserted only once.
 */
package com.teldaria.national;

import static com.teldaria.national.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.teldaria.national.common.ApiConnection;
import com.teldaria.national.model.ParkingLot;
import com.teldaria.national.model.SideMenuItem;
import com.teldaria.national.presentation.common.PeriodSelectorActivity;
import com.teldaria.national.presentation.lots.LotDetailActivity;
import com.teldaria.national.presentation.lots.LotPurchaseWebViewActivity;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;

/** Find Parking (HomeFragment with its map, list and filter tabs, and search) against the replacement parking server. */
@RunWith(RobolectricTestRunner.class)
public class FindParkingTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServers.parking();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.2866); // at Harbor Point Garage
        here.setLongitude(-76.6108);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        app.getSharedPreferences("MyPrefs", 0).edit().putBoolean("SHOW_NEARBY_OFFERS_PROMO", false).commit(); // onboarding seen
    }

    @After
    public void resetPeriod() { // the chosen period is static: back to "from now, 2 hours" for the next test
        ReflectionHelpers.setStaticField(PeriodSelectorActivity.class, "startDateTime", null);
    }

    private MainActivity findParking() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("index", SideMenuItem.FIND_PARKING.name())).setup().get();
    }

    /** Waits until the lots are listed with their quick prices. */
    private static HomeFragment loaded(FragmentActivity activity) throws InterruptedException {
        // HomeFragment sits in R.id.container in both MainActivity and SearchActivity.
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Waits on the last lot's quick rate, not just on a non-empty list, because the tests read
        // rows with their prices.
        idleUntil(() -> home.lots.size() > 0 && home.lots.get(home.lots.size() - 1).getQuickRate() != null);
        return home;
    }

    private static Fragment tab(HomeFragment home, int position) {
        // Uses FragmentPagerAdapter's tag "android:switcher:<pager id>:<position>"; the result is
        // null until that page exists, which is why the filter test waits for page 2.
        return home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    private static View row(HomeFragment home, int position) {
        ListView list = ((ListFragment) tab(home, 1)).getListView();
        // Builds a fresh row view from the adapter with no recycled view, so it also works for
        // rows that are not on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Intent started(Activity activity, Class<?> type) {
        // Throws NullPointerException if nothing was started, and fails if the started class
        // differs.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void pickDate(Activity activity, int field, DateTime day) {
        activity.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, while Joda's run 1 to 12, so March (3) is passed
        // as 2.
        dialog.updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog posts its click
    }

    /**
     * Sets the hour with zero minutes and confirms; unlike pickDate, it does not idle the looper
     * afterwards.
     */
    private static void pickTime(Activity activity, int field, int hour) {
        activity.findViewById(field).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void lotsAroundTheUserShowAsPriceMarkersAndRowsThatOpenTheirDetail() throws Exception {
        MainActivity activity = findParking();
        HomeFragment home = loaded(activity);
        ParkingLot nearest = home.lots.get(0);
        assertEquals("Harbor Point Garage", nearest.getLocationName());
        assertEquals("$16.00  Quick Buy", text(row(home, 0), R.id.quick_buy_button)); // 2 hours at $8 an hour
        GoogleMap map = ((FindParkingMap) tab(home, 0)).getMap();
        assertEquals(home.lots.size() + 1, map.getMarkers().size()); // one per lot, and the user's pin
        for (Marker marker : map.getMarkers())
            if (marker.getPosition().latitude == nearest.getLat() && marker.getPosition().longitude == nearest.getLng()) map.tapMarker(marker);
        // Tapping the nearest lot's marker starts its detail, with 101 as the "ID" string extra.
        assertEquals("101", started(activity, LotDetailActivity.class).getStringExtra("ID"));
        ListView list = ((ListFragment) tab(home, 1)).getListView();
        // The click uses row 1 of the list, and the started detail must carry that lot's id.
        list.performItemClick(row(home, 1), 1, 1);
        assertEquals(String.valueOf(home.lots.get(1).getId()), started(activity, LotDetailActivity.class).getStringExtra("ID"));
    }

    @Test
    public void aChosenPeriodReloadsTheLotsAndTheSelectorRefusesAnEndBeforeTheStart() throws Exception {
        MainActivity activity = findParking();
        HomeFragment home = loaded(activity);
        // The selector is requested for a result; Robolectric only records it, so it is built here
        // from the captured intent.
        home.getView().findViewById(R.id.period_view).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        PeriodSelectorActivity selector = Robolectric.buildActivity(PeriodSelectorActivity.class, request.intent).setup().get();
        selector.findViewById(R.id.start_date).performClick();
        long minDate = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMinDate();
        assertTrue(Math.abs(minDate - System.currentTimeMillis()) < 60000); // no start in the past
        DateTime day = DateTime.now().plusDays(2);
        // Both ends use the same day, two days ahead; an end at 9:00 before a 10:00 start must
        // raise the invalid period alert.
        pickDate(selector, R.id.start_date, day);
        pickTime(selector, R.id.start_time, 10);
        pickDate(selector, R.id.end_date, day);
        pickTime(selector, R.id.end_time, 9);
        assertEquals(selector.getString(R.string.invalid_time_period_selected), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // An end at 14:00 on the next day gives 24 + 4 = 28 hours; moving the end back to the
        // start day gives 4.
        pickTime(selector, R.id.end_time, 14);
        pickDate(selector, R.id.end_date, day.plusDays(1));
        assertEquals("28 hours", text(selector.getWindow().getDecorView(), R.id.period_text_view)); // every hour, not the hours field
        pickDate(selector, R.id.end_date, day);
        assertEquals("4 hours", text(selector.getWindow().getDecorView(), R.id.period_text_view));
        selector.findViewById(R.id.submit_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        // The result is delivered by hand; HomeFragment must then reload its lots for the chosen
        // period.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        // Waits until the reloaded first lot's quick rate costs 26.
        idleUntil(() -> home.lots.size() > 0 && home.lots.get(0).getQuickRate() != null && home.lots.get(0).getQuickRate().getCost() == 26);
        assertEquals(day.toString("yyyy-MM-dd") + " 10:00", home.getStart().toString("yyyy-MM-dd HH:mm")); // 4 hours, capped at the $26 daily maximum
    }

    @Test
    public void aFilterReloadsWithItsKeyAndCountsOnItsTab() throws Exception {
        MainActivity activity = findParking();
        HomeFragment home = loaded(activity);
        assertTrue(home.lots.size() > 1);
        ((ViewPager) home.getView().findViewById(R.id.pager)).setCurrentItem(2);
        // The filter page's fragment exists only after the pager moves to it and lays it out.
        idleUntil(() -> tab(home, 2) != null && tab(home, 2).getView() != null);
        ListView filters = ((ListFragment) tab(home, 2)).getListView();
        // Turning on one filter must set the tab title to count 1 and narrow the reload to a
        // single lot.
        filters.getAdapter().getView(7, null, filters).findViewById(R.id.toggleButton).performClick(); // Text-N-Go
        assertEquals("FILTER (1)", home.getTabLayout().getTabAt(2).getText().toString());
        idleUntil(() -> home.lots.size() == 1 && home.lots.get(0).getQuickRate() != null);
        assertEquals("Harbor Point Garage", home.lots.get(0).getLocationName());
        filters.getAdapter().getView(4, null, filters).findViewById(R.id.toggleButton).performClick(); // Trucks too: none of these
        assertEquals("FILTER (2)", home.getTabLayout().getTabAt(2).getText().toString());
        // With no matching lots the screen reports it by toast, and the lot list ends empty.
        idleUntil(() -> activity.getString(R.string.no_lots_found_filters).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, home.lots.size());
    }

    @Test
    public void aSearchListsTheLotsAtItsFirstResultAndStaysUnderALotsDetail() throws Exception {
        // A typed search arrives as ACTION_SEARCH with the query extra; the lots around its first
        // result are listed, and the title carries the query.
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app, SearchActivity.class).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Ballpark")).setup();
        HomeFragment home = loaded(search.get());
        idleUntil(() -> home.lots.size() > 0 && "Camden Yards Lot C".equals(home.lots.get(0).getLocationName()));
        assertTrue(search.get().getSupportActionBar().getTitle().toString().contains("Ballpark"));
        ListView list = ((ListFragment) tab(home, 1)).getListView();
        list.performItemClick(row(home, 0), 0, 0);
        started(search.get(), LotDetailActivity.class);
        // Pausing and stopping stands for the detail covering the results; the search screen must
        // not finish.
        search.pause().stop(); // the lot's detail covers the results
        assertFalse(search.get().isFinishing());
    }

    @Test
    public void aChosenAttractionListsItsLotsUnderItsAddressAndMapsThemThere() throws Exception {
        // A picked suggestion arrives as ACTION_VIEW with JSON in EXTRA_DATA_KEY giving its name,
        // type, id and position.
        String place = "{\"name\":\"Ballpark\",\"type\":\"attraction\",\"attractionId\":\"1\",\"lat\":39.2839,\"lng\":-76.6217}";
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)
                .setAction(Intent.ACTION_VIEW).putExtra(SearchManager.EXTRA_DATA_KEY, place)).setup().get();
        HomeFragment home = loaded(search);
        ListFragment list = (ListFragment) tab(home, 1);
        // The list page must show the attraction's street address.
        assertEquals("333 W Camden St, Baltimore", text(list.getListView(), R.id.address));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) list.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        idleUntil(() -> map[0] != null);
        // The list's map must centre on the attraction's coordinates from the JSON.
        assertEquals(new LatLng(39.2839, -76.6217), map[0].getCameraPosition().target);
        assertEquals(home.lots.size() + 1, map[0].getMarkers().size()); // the attraction's pin and a marker for each lot
    }

    @Test
    public void aSearchWithoutResultSaysSo() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app, SearchActivity.class).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Nowhere at all")).setup().get();
        // Only the no-result toast is checked; the wait fails if it never appears.
        idleUntil(() -> search.getString(R.string.no_lots_found_based_on_input).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void quickBuyOpensTheCheckoutPageOfTheLotsQuickRate() throws Exception {
        MainActivity activity = findParking();
        HomeFragment home = loaded(activity);
        row(home, 0).findViewById(R.id.quick_buy_button).performClick();
        // Quick buy starts checkout asynchronously, so the wait polls for the started activity.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        LotPurchaseWebViewActivity checkout = Robolectric.buildActivity(LotPurchaseWebViewActivity.class, started(activity, LotPurchaseWebViewActivity.class)).setup().get();
        // The checkout page is loaded as data with a base URL, so its HTML is read from the last
        // loadDataWithBaseURL call.
        String page = shadowOf((WebView) checkout.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        // The total must match the two-hour quick rate shown on the first row.
        assertTrue(page, page.contains("Harbor Point Garage") && page.contains("Self park") && page.contains("Total: $16.00"));
    }

    @Test
    public void showMyLocationMovesBackToTheUserOrAsksForLocationSettings() throws Exception {
        MainActivity activity = findParking();
        HomeFragment home = loaded(activity);
        GoogleMap map = ((FindParkingMap) tab(home, 0)).getMap();
        // Moves the camera away, so the menu action must bring it back to the simulated fix.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.30, -76.60), 15));
        shadowOf(activity).clickMenuItem(R.id.action_show_my_location);
        assertEquals(new LatLng(39.2866, -76.6108), map.getCameraPosition().target);
        // Without a stored lat and lng, the same action shows the GPS settings prompt, whose
        // positive button must open location source settings.
        app.getSharedPreferences("MyPrefs", 0).edit().remove("lat").remove("lng").commit();
        shadowOf(activity).clickMenuItem(R.id.action_show_my_location);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS Settings", shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aFailedLoadOffersTryAgainWhichLoads() throws Exception {
        // Takes a free port and closes it when the block ends, so the URL points at a port with
        // nothing listening and the first load fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiConnection.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        MainActivity activity = findParking();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Called after the failure dialog appears and before its positive button, whose retry must
        // then load lots.
        TestServers.parking();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(loaded(activity).lots.isEmpty());
    }
}
