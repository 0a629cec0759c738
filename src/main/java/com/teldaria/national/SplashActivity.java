/*
 * Decides at launch whether to show the onboarding pager or go straight to MainActivity, using
 * saved flags and, on a first run, the device location. onCreate checks Google Play services, then
 * opens the pager for a login redirect, asks for fine location, or leaves at once. Once permission
 * is granted, a GoogleApiClient connects in onStart. onConnected uses a cached fix or starts
 * updates, and the first fix triggers a server check whose answer picks pager or MainActivity.
 * Lifecycle methods pause and restore updates and timers, and a repeating check shows a
 * location-settings alert while no fix arrives.
 */
package com.teldaria.national;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.teldaria.national.common.ApiConnection;
import com.teldaria.national.common.HttpApiAdapter;
import com.teldaria.national.common.Utils;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends FragmentActivity implements
        ScreenSlidePageFragment.OnButtonClickeddListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener{
    private static int splashDelayMs = 2000;
    /**
     * Extra keys, each put with the value "ok" on the intent that starts MainActivity, one per
     * onboarding button.
     */
    public static String SIGNIN_CLICKED = "SIGNIN_CLICKED";
    public static String SIGNUP_CLICKED = "SIGNUP_CLICKED";
    public static String GETOFFERS_CLICKED = "GETOFFERS_CLICKED";

    private AlertDialog settingsAlert;
    private View progressView;
    private ViewPager pager ;
    private  PagerAdapter pagerAdapter ;
    private  SharedPreferences prefs ;
    private  SharedPreferences.Editor prefsEditor ;
    private final String tag = SplashActivity.class.getSimpleName();
    /**
     * True between requesting updates and removing them; onResume reads it to avoid a second
     * request.
     */
    private boolean locationUpdatesActive = false;
    private boolean pagerReady = false;
    /**
     * Counts every onLocationChanged call, null or not; a third null call ends the wait, and any
     * nonzero count stops the settings alert from repeating.
     */
    private int locationUpdateCount = 0; 
    
    Location lastLocation;
    GoogleApiClient apiClient;
    LocationRequest locationRequest;
    
    /**
     * Created with the activity on the main thread; carries the location timeout and the repeating
     * settings alert.
     */
    Handler handler = new Handler();
    /**
     * Page the pager opens on: 0 normally, and 2, the last of its three pages, for a login
     * redirect.
     */
    private int startPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        // Any result other than SUCCESS shows the Play services error dialog with request code
        // 1001, answered in onActivityResult; prefs stay unset on that path.
        int googlePlayAvailabilityError = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        
        if(googlePlayAvailabilityError != ConnectionResult.SUCCESS){
          	setContentView(R.layout.activity_splash);
        	GooglePlayServicesUtil.getErrorDialog(googlePlayAvailabilityError, this, 1001).show();          	

        }else{

        	prefs = getSharedPreferences("MyPrefs",  Activity.MODE_PRIVATE);
		    prefsEditor = prefs.edit();

        	// Both flags default to true, so a fresh install on API 19 or higher asks for
        	// location; once either is stored false, later launches go straight to MainActivity.
        	boolean isFirstTime = prefs.getBoolean("SHOW_NEARBY_OFFERS_PROMO", true);
        	boolean isOfferEnabledForPosition = prefs.getBoolean("IS_OFFER_ENABLED_FOR_POSITION", true);
			// Only the presence of the REDIRECT_LOGIN_PAGE extra matters, not its value.
			boolean redirectToLoginPage = (getIntent().getStringExtra("REDIRECT_LOGIN_PAGE")!=null) ? true:false;		
			if(redirectToLoginPage){
				startPage = 2;
				showOnboarding();
			}
			else if(isFirstTime && isOfferEnabledForPosition && Build.VERSION.SDK_INT >= 19){
	
				setContentView(R.layout.activity_splash);
				progressView = (View)findViewById(R.id.progressBar);
	
	           if(ContextCompat.checkSelfPermission(this,
		        		Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
		        	// Request code 1 is answered in onRequestPermissionsResult.
		        	ActivityCompat.requestPermissions(this,
		                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
		                    1);            

		        }else{
	        		// Only builds the client; onStart, which runs after onCreate, connects it.
	        		buildGoogleApiClient();
	        	
	        }
	            
	        }else{
		        	startActivity(new Intent(this, MainActivity.class));
		        	finish();
		    }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {             	
                	 // onStart has already run while there was no client, so the connection must
                	 // be started here.
                	 buildGoogleApiClient();
                     apiClient.connect();

                } else {
                    Toast.makeText(this, R.string.grant_permission_gps, Toast.LENGTH_LONG).show();
                    finish();
                }
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        switch(requestCode){
            case 1001:
                if(resultCode == RESULT_CANCELED){
                    Toast.makeText(this, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    // onCreate skipped the start while Play Services were missing: run it again.
                    recreate();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onStart() {
        // Stays null unless location permission led to building it, so the redirect and
        // immediate-exit paths never connect.
        if(apiClient != null){
            apiClient.connect();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if(apiClient != null){
            apiClient.disconnect();
        }
        // The location timeout goes too; onStart reconnects and onConnected posts it again.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // onPause removed the updates; a pause without a stop keeps the client connected, so
        // onConnected won't request them again.
        if (apiClient != null && apiClient.isConnected() && lastLocation == null && !locationUpdatesActive) {
            startLocationUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When a client exists, a pause removes updates if it is connected and drops pending
        // reposts of the alert check; onResume asks for updates again if a fix is still missing.
        if (apiClient != null) {
        	stopLocationUpdates();
        	cancelSettingsAlertCheck();		
		}
    }

    /**
     * Fixed at three pages, each built by ScreenSlidePageFragment from its index.
     */
    class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter{
        public ScreenSlidePagerAdapter(FragmentManager fm){
            super(fm);
        }

        @Override
        public Fragment getItem(int position){         
        return ScreenSlidePageFragment.newInstance(position);
        }

        @Override
        public int getCount(){
            return 3;
        }
    }
    
    private void showOnboarding() {
    	setContentView(R.layout.activity_screen_slide);
    	pager = (ViewPager) findViewById(R.id.pager);
    	pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(startPage);
        
        // Clearing SHOW_NEARBY_OFFERS_PROMO keeps the first-run path from showing the pager again;
        // BEACONS_ACTIVE makes SettingsFragment list the nearby-offers row for a signed-in user.
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("SHOW_NEARBY_OFFERS_PROMO", false);
        e.putBoolean("BEACONS_ACTIVE", true);
        e.commit();

	}

	@Override
    public void onBackPressed(){
           // While the pager is shown, Back steps one page left, for example from 2 to 1, and only
           // leaves the activity from page 0.
           if(pager != null){
               if(pager.getCurrentItem() == 0){
                    super.onBackPressed();
               }else{
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
               }
          }else
                super.onBackPressed();
    }

    /**
     * Each onboarding button starts MainActivity and finishes this activity, so Back never returns
     * to the splash.
     */
    @Override
    public void onSigninClicked(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(SIGNIN_CLICKED, "ok");
        startActivity(intent);
        finish();
    }

     @Override
    public void onSignupClicked(){
         Intent intent = new Intent (this, MainActivity.class);
         intent.putExtra(SIGNUP_CLICKED,"ok");
         startActivity(intent);
         finish();
    }

    @Override
    public void onSkipClicked(){
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onGetOffersClicked(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(GETOFFERS_CLICKED, "ok");
        startActivity(intent);
        finish();
    }

    protected synchronized void buildGoogleApiClient() {
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

    }

    @Override
    public void onConnected(Bundle bundle) {
        // A cached fix skips waiting for updates: it is saved as lat and lng strings and goes
        // straight to the offer check.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if(lastLocation!=null){
        	prefsEditor.putString("lat", String.valueOf(lastLocation.getLatitude()));
        	prefsEditor.putString("lng", String.valueOf(lastLocation.getLongitude()));
        	prefsEditor.commit();
            fetchOfferEligibility();
        
        }else{
        	// With no cached fix, progress is shown, updates are requested, and the settings-alert
        	// check first runs 10000 ms later.
        	progressView.setVisibility(View.VISIBLE);
        	startLocationUpdates();			
			handler.postDelayed(new Runnable() {			
				@Override
				public void run() {
					onLocationTimeout();				
				}
			}, 10000);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(tag, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
        // A failed connection skips the location step and continues to MainActivity.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Asks the server whether offers exist at the last fix, and any non-null response counts as
     * yes. Example: a non-null answer on a first run on API 19 or higher shows the pager. A null
     * answer stores IS_OFFER_ENABLED_FOR_POSITION false, so later launches skip location entirely.
     */
    private void fetchOfferEligibility() {    	
    	progressView.setVisibility(View.VISIBLE);
        if (lastLocation != null) {
            ApiConnection.isOfferEnabledForPosition(lastLocation.getLatitude(), lastLocation.getLongitude(), new HttpApiAdapter() {
            @Override
            public void onSuccess(int statusCode, Object response) {
            	progressView.setVisibility(View.INVISIBLE);

                boolean isFirstTime = prefs.getBoolean("SHOW_NEARBY_OFFERS_PROMO", true);
                boolean isOfferEnabledForPosition = (response != null);
                prefsEditor.putBoolean("IS_OFFER_ENABLED_FOR_POSITION", isOfferEnabledForPosition);
                prefsEditor.commit();
                
        		if(isOfferEnabledForPosition && isFirstTime &&  Build.VERSION.SDK_INT >= 19){
        			showOnboarding();       			
        		}else{
        			Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
        		}
            }

            @Override
            public void onFailure(Throwable e) {
                progressView.setVisibility(View.INVISIBLE);

                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setTitle("Connection Unavailable");
                builder.setMessage(getString(R.string.no_network));
                // OK reruns the whole request, so the dialog comes back for as long as the call
                // keeps failing.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fetchOfferEligibility();
                    }
                });
                // The dialog is shown only while the activity is not finishing.
                if (SplashActivity.this != null && !SplashActivity.this.isFinishing()) {
                    builder.show();
                    e.printStackTrace();
                }
            }
            });
        }
    }
   
    protected void startLocationUpdates() {
    	locationRequest = new LocationRequest();
        // Asks for a high-accuracy fix about every 7 s and accepts them as often as every 3 s.
        locationRequest.setInterval(7000);
        locationRequest.setFastestInterval(3000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        
        locationUpdatesActive = true;
		LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);		
	}

    @Override
    public void onLocationChanged(Location location) {
    	locationUpdateCount++;
    	Log.d(tag, "Location updated :"+location);

    	// The first non-null fix is saved and sent to the offer check, then updates and the alert
    	// check are stopped.
    	if(location!=null){
    		lastLocation = location;
        	prefsEditor.putString("lat", String.valueOf(lastLocation.getLatitude()));
        	prefsEditor.putString("lng", String.valueOf(lastLocation.getLongitude()));
        	prefsEditor.commit();
        	fetchOfferEligibility();
    		stopLocationUpdates();
    		cancelSettingsAlertCheck();
    		Log.d(tag, "Start app flow");
            
    	}else if(locationUpdateCount == 3){
    		progressView.setVisibility(View.INVISIBLE);
            Toast.makeText(this, "Unable to get your location", Toast.LENGTH_LONG).show();
    		startActivity(new Intent(this, MainActivity.class));
        	finish();
    	}    	
    }
    
    protected void stopLocationUpdates() {
		// The flag is cleared only when the client is connected and the removal is actually made.
		if(apiClient.isConnected()){
			locationUpdatesActive = false;
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);					
		}
	}
    
    Runnable settingsAlertRunnable = new Runnable() {		
		@Override
		public void run() {
			// Repeats every 10000 ms while no fix is stored and no update callback has arrived,
			// and it replaces any alert already on screen; a single update, even a null one, stops
			// the repeats.
			if(lastLocation == null && locationUpdateCount == 0){
				if(settingsAlert != null)
					settingsAlert.cancel();
				settingsAlert = Utils.showSettingsAlert(SplashActivity.this);
				handler.postDelayed(settingsAlertRunnable, 10000);
			}				
		}
	};
        
    /**
     * First run of the alert check, posted 10000 ms after onConnected starts updates.
     */
    void onLocationTimeout(){
        settingsAlertRunnable.run();
    }
           
    void cancelSettingsAlertCheck(){
    	// Removes only pending reposts of the alert check.
    	handler.removeCallbacks(settingsAlertRunnable);
    }	
}
