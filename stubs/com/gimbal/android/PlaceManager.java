// Stand-in for the Gimbal SDK's PlaceManager: while monitoring, its listeners hear the visits Gimbal.visit raises.
package com.gimbal.android;

import java.util.ArrayList;
import java.util.List;

public final class PlaceManager {
    private static final PlaceManager INSTANCE = new PlaceManager();
    private final List<PlaceEventListener> listeners = new ArrayList<>();
    private boolean monitoring;

    public static PlaceManager getInstance() {
        return INSTANCE;
    }

    public void addListener(PlaceEventListener listener) {
        listeners.add(listener);
    }

    public void startMonitoring() {
        monitoring = true;
    }

    public void stopMonitoring() {
        monitoring = false;
    }

    void report(Visit visit, boolean arrived) {
        if (monitoring)
            for (PlaceEventListener l : new ArrayList<>(listeners)) {
                if (arrived)
                    l.onVisitStart(visit);
                else
                    l.onVisitEnd(visit);
            }
    }
}
