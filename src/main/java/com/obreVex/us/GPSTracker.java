/*
 * Reads the device position through Android's LocationManager and also pushes later position
 * updates into the static UserInfo fields. The constructor calls getLocation at once. That call
 * registers this object for updates from whichever of the network and GPS providers is enabled,
 * trying GPS only when the network step gave no cached fix, and stores the last known fix.
 * getLatitude and getLongitude read that stored fix, while onLocationChanged writes only to
 * UserInfo, so the two views of position can differ. stopUsingGPS unregisters the listener.
 */
package com.obreVex.us;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.melnolia.utils.UserInfo;

public class GPSTracker extends Service implements LocationListener
{

    Location          lastLocation;
    /**
     * Holds the application context rather than the Activity, so the tracker keeps no reference to
     * the Activity itself.
     */
    private final Context   context;
    protected LocationManager locationManager;
    boolean isGpsEnabled     = false;
    boolean isNetworkEnabled = false;
    /**
     * Becomes true once either provider is found enabled; nothing shown resets it.
     */
    boolean locationAvailable = false;
    double  latitude;
    double  longitude;

    public GPSTracker( Activity activity )
    {
        super();
        context = activity.getApplicationContext();
        getLocation();
    }

    public Location getLocation()
    {
        try
        {
            locationManager = ( LocationManager ) context.getSystemService( LOCATION_SERVICE );

            // getting GPS status
            isGpsEnabled = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );

            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );

            // With neither provider enabled, nothing is registered and locationAvailable keeps its
            // earlier value. The method then returns whatever lastLocation already held, which is
            // null on the first call.
            if( !isGpsEnabled && !isNetworkEnabled )
            {
                // no network provider is enabled
            }
            else
            {
                this.locationAvailable = true;

                // First get location from Network Provider
                if( isNetworkEnabled )
                {
                    // Asks for network updates at most every 60000 ms (one minute) and only after
                    // a move of 10 metres. Those updates arrive in onLocationChanged.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            60000L,
                            10, this );
                    Log.d( "Network", "Network" );
                    if( locationManager != null )
                    {
                        lastLocation = locationManager
                                .getLastKnownLocation( LocationManager.NETWORK_PROVIDER );

                        if( lastLocation != null )
                        {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    }
                }

                // if GPS Enabled get lat/long using GPS Services
                if( isGpsEnabled )
                {

                    // GPS is registered only when the network step left no fix. On a later call, a
                    // fix kept from an earlier call also skips this branch.
                    if( lastLocation == null )
                    {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                60000L,
                                10, this );
                        Log.d( "GPS Enabled", "GPS Enabled" );
                        if( locationManager != null )
                        {
                            lastLocation = locationManager
                                    .getLastKnownLocation( LocationManager.GPS_PROVIDER );

                            if( lastLocation != null )
                            {
                                latitude = lastLocation.getLatitude();
                                longitude = lastLocation.getLongitude();
                            }
                        }
                    }
                }

            }

        }
        catch( Exception e )
        {
            // Any exception is only printed, such as the SecurityException that LocationManager
            // throws when location permission is missing. The method then returns the fix held so
            // far.
            e.printStackTrace();
        }

        return lastLocation;
    }

    /**
     * Stop using GPS listener Calling this function will stop using GPS in your
     * app
     */
    public void stopUsingGPS()
    {
        if( locationManager != null )
        {
            if( ContextCompat.checkSelfPermission( context, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission( context, Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED )
            {
                return;
            }
            locationManager.removeUpdates( GPSTracker.this );
        }
    }

    /**
     * Function to get latitude
     */
    public double getLatitude()
    {
        // Prefers the stored fix and refreshes the cached value from it. Without a fix it returns
        // the cached value, which is 0.0 if none was ever read.
        if( lastLocation != null )
        {
            latitude = lastLocation.getLatitude();
        }

        // return latitude
        return latitude;
    }

    /**
     * Function to get longitude
     */
    public double getLongitude()
    {
        if( lastLocation != null )
        {
            longitude = lastLocation.getLongitude();
        }

        // return longitude
        return longitude;
    }

    /**
     * Function to check GPS/wifi enabled
     * 
     * @return boolean
     */
    public boolean canGetLocation()
    {
        return this.locationAvailable;
    }

    public void showSettingsAlert()
    {
    }

    @Override
    public IBinder onBind( Intent intent )
    {
        return null;
    }



    @Override
    public void onLocationChanged( Location location )
    {
        System.out.println( "looooooo::::::"+location.getLatitude() );
        // Positions from the registered providers land here and are stored as strings in UserInfo.
        // This object's lastLocation, latitude and longitude are not updated.
        UserInfo.Latitude = String.valueOf( location.getLatitude() );
        UserInfo.Longitude = String.valueOf( location.getLongitude() );
    }

    @Override
    public void onProviderDisabled( String provider )
    {
    }

    @Override
    public void onProviderEnabled( String provider )
    {
    }

    @Override
    public void onStatusChanged( String provider, int status, Bundle extras )
    {
    }

}
