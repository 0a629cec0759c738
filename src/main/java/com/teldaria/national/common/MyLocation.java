/*
 * Finds the device's position and hands it to a LocationResult callback. When the application
 * reports debug mode, a fixed point from LAT and LNG is delivered at once. Otherwise getLocation
 * registers listeners on the network and GPS providers, may deliver a last known fix straight
 * away, and starts a 10-second timer. The first live fix from either listener cancels the timer
 * and unregisters both listeners; if none arrives, the timeout task delivers the newer last known
 * fix, or null. The timer, manager, callback and provider flags are fields shared by getLocation,
 * the listeners and the timeout task, so getLocation must run first.
 */
package com.teldaria.national.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import com.teldaria.national.R;

import java.util.Timer;
import java.util.TimerTask;

public class MyLocation {

    private final String tag = MyLocation.class.getSimpleName();

    Timer timer;
    LocationManager locationManager;
    LocationResult result;
    /**
     * Public and mutable; debug mode reads whatever values they hold at call time.
     */
    public static double LAT = 37.7836044;
    public static double LNG = -122.4008882;
    Context context;

    boolean gpsEnabled = false;
    boolean networkEnabled = false;

    public abstract static class LocationResult {
        public abstract void gotLocation(Location location);
    }

    /**
     * Returns false only when neither provider is enabled, and then never calls back; otherwise
     * returns true, and the callback may fire more than once, for example once with a last known
     * fix and again with a live or timeout result.
     */
    public boolean getLocation(Context context, LocationResult result) {
        this.context = context;
        MyApplication myApplication = (MyApplication)context.getApplicationContext();
        // The debug path calls back synchronously and neither stores the callback nor starts
        // listeners or a timer.
        if(myApplication.isDebug()) {
            Location location = new Location("gps");
            location.setLatitude(LAT);
            location.setLongitude(LNG);
            result.gotLocation(location);
            return true;
        }

        //I use LocationResult callback class to pass location value from MyLocation to user code.
        this.result = result;

        // The manager is fetched once and reused on later calls.
        if (locationManager == null) {
            locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
        }


        // An exception leaves the flag at its previous value, which is false on the first call.
        try {
            gpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // don't start listeners if no provider is enabled
        if (!gpsEnabled && !networkEnabled){
            return false;
        }

        Location location = null;
        // GPS is checked second, so when it is enabled its last known value, null included,
        // replaces the network one.
        if (networkEnabled) {
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 0, 0,
                    networkListener);
            location = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (gpsEnabled) {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 0, 0,
                    gpsListener);
            location = locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        // This early result does not stop the listeners, so a live fix or the timeout still
        // follows.
        if (location != null) {
            this.result.gotLocation(location);
        }

        // Cancels any timer left from an earlier call before scheduling a new 10000 ms (10 s)
        // timeout.
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.schedule(new LocationTimeoutTask(), 10000);

        return true;
    }

    /**
     * Runs on the Timer's own background thread, so the callback is invoked off the main thread
     * here.
     */
    class LocationTimeoutTask extends TimerTask {
        public void run() {
            timer.cancel();
            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(networkListener);

            Location netLocation = null, gpsLocation = null;
            if (gpsEnabled){
                gpsLocation = locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (networkEnabled){
                netLocation = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            // if there are both values use the latest one
            if (gpsLocation != null && netLocation != null) {
                // Ties go to the network fix: with both times at 1000, the network location is
                // delivered.
                if (gpsLocation.getTime() > netLocation.getTime()){
                    result.gotLocation(gpsLocation);
                } else {
                    result.gotLocation(netLocation);
                }
                return;
            } else if (gpsLocation != null) {
                result.gotLocation(gpsLocation);
                return;
            } else if (netLocation != null) {
                result.gotLocation(netLocation);
                return;
            }
            // Neither provider had a last known fix, so the caller receives null.
            result.gotLocation(null);
        }
    }

    /**
     * A min time and distance of 0 asks for every update; the first fix stops the timeout and
     * removes both listeners, so only one live fix is delivered.
     */
    LocationListener gpsListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            timer.cancel();
            result.gotLocation(location);
            locationManager.removeUpdates(this);
            locationManager.removeUpdates(networkListener);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Mirrors the GPS listener; whichever provider reports first wins and unregisters the other.
     */
    LocationListener networkListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            timer.cancel();
            result.gotLocation(location);
            locationManager.removeUpdates(this);
            locationManager.removeUpdates(gpsListener);
        }
        public void onProviderDisabled(String provider) {
        }
        public void onProviderEnabled(String provider) {
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };


    /**
     * Location Show Dialog
     **/
    public static void showSettingsAlert(final Context context) {
        // The context must be an AppCompatActivity or the cast throws; a finishing activity gets
        // no dialog.
        AppCompatActivity appCompatActivity = ((AppCompatActivity)context);
        if(appCompatActivity.isFinishing()){
            return;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        // Setting Dialog Title
        alertDialog.setTitle("GPS Settings");

        // Setting Dialog Message
        alertDialog.setMessage(appCompatActivity.getString(R.string.dialog_unable_to_get_position));

        // On pressing Settings button
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            // Opens the system location settings screen so the user can enable a provider.
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

}
