// Stand-in for the Gimbal SDK's BeaconManager: while listening, its listeners hear the sightings Gimbal.sight raises.
package com.gimbal.android;

import java.util.ArrayList;
import java.util.List;

public final class BeaconManager {
    private static final List<BeaconManager> LISTENING = new ArrayList<>();
    private final List<BeaconEventListener> listeners = new ArrayList<>();

    public void addListener(BeaconEventListener listener) {
        listeners.add(listener);
    }

    public void startListening() {
        if (!LISTENING.contains(this))
            LISTENING.add(this);
    }

    public void stopListening() {
        LISTENING.remove(this);
    }

    static void report(BeaconSighting sighting) {
        for (BeaconManager m : new ArrayList<>(LISTENING))
            for (BeaconEventListener l : new ArrayList<>(m.listeners))
                l.onBeaconSighting(sighting);
    }
}
