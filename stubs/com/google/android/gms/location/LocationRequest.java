// Stand-in for Play services' LocationRequest (how often fused location updates come).
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long fastestInterval = 600000;

    /** Without setFastestInterval, updates may come six times as often as asked, as in Play services. */
    public LocationRequest setInterval(long millis) {
        fastestInterval = millis / 6;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    /** Every enabled provider feeds the updates here, whatever the priority. */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
