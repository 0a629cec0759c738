// Stand-in for Play services' FusedLocationProviderApi: fuses Android's own LocationManager providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, Relay> relays = new HashMap<>();

    /** The newest last known fix of any provider, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = manager(client);
        Location best = null;
        for (String p : lm.getAllProviders()) {
            Location l = LocationManager.PASSIVE_PROVIDER.equals(p) ? null : lm.getLastKnownLocation(p);
            if (l != null && (best == null || l.getTime() > best.getTime()))
                best = l;
        }
        return best;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager lm = manager(client);
        removeLocationUpdates(client, listener);
        Relay relay = new Relay(client, listener);
        relays.put(listener, relay);
        // Each provider's fixes reach the listener separately here, so a coarse fix may follow a
        // precise one, and every provider is asked for the fastest interval; Play services sends
        // one fused stream, paced by the interval with the fastest interval as the floor.
        for (String p : lm.getAllProviders())
            if (!LocationManager.PASSIVE_PROVIDER.equals(p))
                lm.requestLocationUpdates(p, request.fastestInterval, 0f, relay, Looper.myLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Relay relay = relays.remove(listener);
        if (relay != null)
            manager(client).removeUpdates(relay);
    }

    /** Called by GoogleApiClient.disconnect: its requests end with the connection. */
    public void release(GoogleApiClient client) {
        for (Iterator<Relay> it = relays.values().iterator(); it.hasNext(); ) {
            Relay relay = it.next();
            if (relay.client == client) {
                it.remove();
                locationManager(client).removeUpdates(relay);
            }
        }
    }

    private static LocationManager manager(GoogleApiClient client) {
        if (!client.isConnected())
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return locationManager(client);
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static final class Relay implements android.location.LocationListener {
        final GoogleApiClient client;
        final LocationListener target;

        Relay(GoogleApiClient client, LocationListener target) {
            this.client = client;
            this.target = target;
        }

        @Override
        public void onLocationChanged(Location location) {
            target.onLocationChanged(location);
        }
    }
}
