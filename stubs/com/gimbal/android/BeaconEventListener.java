// Stand-in for the Gimbal SDK's BeaconEventListener.
package com.gimbal.android;

public abstract class BeaconEventListener {
    public void onBeaconSighting(BeaconSighting sighting) {
    }
}
