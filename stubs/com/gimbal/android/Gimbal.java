// Stand-in for the Gimbal SDK's Gimbal (beacons and geofences): no radio here; a test raises visits and sightings.
package com.gimbal.android;

import android.app.Application;

public final class Gimbal {
    /** No Gimbal service here to register the key with. */
    public static void setApiKey(Application application, String key) {
    }

    /** Test hook: the device arrives at (arrived true) or leaves a place; a monitoring PlaceManager reports the visit. */
    public static void visit(String placeId, boolean arrived) {
        PlaceManager.getInstance().report(new Visit(new Place(placeId)), arrived);
    }

    /** Test hook: a beacon is sighted at a signal strength (dBm); every listening BeaconManager reports it. */
    public static void sight(String beaconId, int rssi) {
        BeaconManager.report(new BeaconSighting(new Beacon(beaconId), rssi));
    }
}
