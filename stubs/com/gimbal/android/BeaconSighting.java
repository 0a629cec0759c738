// Stand-in for the Gimbal SDK's BeaconSighting (one reception of a beacon).
package com.gimbal.android;

public final class BeaconSighting {
    private final Beacon beacon;
    private final Integer rssi;

    BeaconSighting(Beacon beacon, int rssi) {
        this.beacon = beacon;
        this.rssi = rssi;
    }

    public Beacon getBeacon() {
        return beacon;
    }

    public Integer getRSSI() {
        return rssi;
    }
}
