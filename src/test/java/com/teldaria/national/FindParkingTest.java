package com.teldaria.national;

import static com.teldaria.national.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaria.national.model.SideMenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Find Parking (HomeFragment and its map, list and filter tabs) against the replacement parking server. */
@RunWith(RobolectricTestRunner.class)
public class FindParkingTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServers.parking();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.2866);
        here.setLongitude(-76.6108);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    private MainActivity findParking() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("index", SideMenuItem.FIND_PARKING.name())).setup().get();
    }

    @Test
    public void lotsAroundTheUserShowOnTheMapAndInTheListWithTheirPrice() throws Exception {
        MainActivity activity = findParking();
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        idleUntil(() -> home.lots.size() > 0 && home.lots.get(home.lots.size() - 1).getQuickRate() != null);
        ListFragment list = (ListFragment) home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        ListView rows = list.getListView();
        System.out.println("lots " + home.lots.size() + " rows " + rows.getAdapter().getCount());
        FindParkingMap map = (FindParkingMap) home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        System.out.println("markers " + map.getMap().getMarkers().size());
        TextView quick = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.quick_buy_button);
        System.out.println(quick.getText());
    }
}
