// Stand-in for the Gimbal SDK's PlaceEventListener.
package com.gimbal.android;

public abstract class PlaceEventListener {
    public void onVisitStart(Visit visit) {
    }

    public void onVisitEnd(Visit visit) {
    }
}
