// Stand-in for the Gimbal SDK's Visit (a stay at a Place).
package com.gimbal.android;

public final class Visit {
    private final Place place;

    Visit(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
