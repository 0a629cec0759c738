/*
 * Checks that the offers SDK sign-in is asked for twice, once when MainActivity starts with offers
 * on and location granted, and again when Nearby Offers is clicked in the drawer. Both times the
 * test waits for the refusal toast and checks that MyData.SDKAPPINFO points at the offers test
 * server. TestServers.parking and TestServers.offers must run before the activity is built, so
 * that its requests reach those servers. The test ends by checking that no user id was set and
 * that the activity is still open.
 */
package com.teldaria.national;

import static com.teldaria.national.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.ListView;

import com.melnolia.utils.MyData;
import com.melnolia.utils.UserInfo;
import com.teldaria.national.model.SideMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OffersSdkLoginTest {
    private static final String REFUSED = "Please input registered sdk key.";

    /** The SDK key check (1019) is a licence check the replacement always refuses: the SDK stays signed out, without a crash. */
    @Test
    public void nearbyOffersInTheDrawerSignsInToTheOffersSdk() throws Exception {
        TestServers.parking();
        String offers = TestServers.offers();
        // Clearing the static AppUserId first lets the final assertNull show that the refused
        // sign-in set no id, rather than pass or fail on a value left by an earlier test.
        UserInfo.AppUserId = null;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // BEACONS_ACTIVE true, together with the fine-location grant, is the state this test needs
        // for MainActivity to ask the offers SDK at start-up, as the first SDKAPPINFO assertion
        // checks.
        app.getSharedPreferences(MainActivity.PREFS_NAME, 0).edit().putBoolean("BEACONS_ACTIVE", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> REFUSED.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(offers + "sdk_app_info", MyData.SDKAPPINFO);

        // Resetting the toasts and nulling SDKAPPINFO makes the second pair of checks depend on
        // the drawer click alone, not on what the start-up sign-in left behind.
        ShadowToast.reset();
        MyData.SDKAPPINFO = null;
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        ListView items = (ListView) drawer.getView();
        // Every position is scanned because the position of NEARBY_OFFERS in the drawer is not
        // fixed here; each match is clicked.
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItemAtPosition(i) == SideMenuItem.NEARBY_OFFERS) shadowOf(items).performItemClick(i);
        assertEquals(offers + "sdk_app_info", MyData.SDKAPPINFO);
        idleUntil(() -> REFUSED.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(UserInfo.AppUserId);
        assertFalse(activity.isFinishing());
    }
}
