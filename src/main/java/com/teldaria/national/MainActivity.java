/*
 * Runs the app's main screen: a toolbar, a navigation drawer and one container where each drawer
 * choice is shown as a fragment on the back stack. onCreate picks the first screen from intent
 * extras and either asks for fine location permission or builds the Google location client, which
 * onStart connects and onStop disconnects. onConnected and onLocationChanged store each fix in
 * shared preferences and pass it to checkOffersForPosition, whose answer sets beaconsActive, saves
 * it as BEACONS_ACTIVE and, through onLogin, signs in to the offers SDK. The
 * mBackToSomeMenuFragment flag decides whether the home button and back navigation restore the
 * drawer's title and selection.
 */
package com.teldaria.national;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obreVex.us.melnoLiaManager;
import com.obreVex.us.melnoLiaLoginManager;
import com.teldaria.national.common.ApiConnection;
import com.obreVex.us.GPSTracker;
import com.teldaria.national.common.HttpApiAdapter;
import com.teldaria.national.common.MyApplication;
import com.teldaria.national.common.Utils;
import com.telraTor.us.HomeScreen;
import com.teldaria.national.model.SideMenuItem;
import com.teldaria.national.presentation.MyMonthlyAccount;
import com.teldaria.national.presentation.orders.MyOrdersFragment;
import com.teldaria.national.presentation.whereiparked.WhereIParkedFragment;
import com.melnolia.utils.UserInfo;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the drawer, login, fragment-transition, Google API connection and location-listener
 * callbacks, so this one object receives all of them and shares the fields below between them.
 */
public class MainActivity  extends BaseTimeoutActivity
        implements FragmentTransitionListener, LoginFragment.onLoginListener,
        NavigationDrawerFragment.NavigationDrawerCallbacks,GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener, LocationListener{
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment navigationDrawerFragment;
    public static final String REDIRECT_LOGIN_PAGE = "REDIRECT_LOGIN_PAGE";
    public static final String USER_ID = "UserId";
    public static final int HOME_MENU = 1;
    public static final int LOGIN_MENU = 6;
    public static final int REGISTER_MENU = 7;
    /**
     * Name of the private preferences file holding the user fields, the last position and the
     * offer flags.
     */
    public static final String PREFS_NAME = "MyPrefs";

    /**
     * Preference keys for the last latitude and longitude, stored as decimal strings made by
     * String.valueOf.
     */
    public static final String LAT = "lat";
    public static final String LNG = "lng";
    private CharSequence title;
    private FrameLayout container;
    private melnoLiaManager melnoliaManager;
    protected DrawerLayout mDrawerLayout;
    /**
     * Built once by createLocationRequest; stays null until the location permission is granted.
     */
    LocationRequest locationRequest;

    /**
     * One editor lives as long as the activity, so puts made in different methods pile up and are
     * all written by whichever commit comes next.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Null until the permission is granted; once built it is connected in onStart and disconnected
     * in onStop.
     */
    GoogleApiClient googleApiClient;
    Location lastLocation;

    /**
     * Fallback used at API level 10 and below; getLocation creates the handler and runnable that
     * retry every 10 seconds until a fix arrives.
     */
    private GPSTracker gpsTracker;
    private Runnable locationRunnable;
    private Handler handler;
    private Toolbar toolbar;
    /**
     * Callers of getSelectedFiltersId get this same map, not a copy.
     */
    private Map<Integer,Boolean> selectedFiltersId = new HashMap<Integer,Boolean>();
    /**
     * Keeps the location-settings alert to at most one showing per activity instance, whether the
     * GPS poller or onConnected raises it.
     */
    private boolean settingsAlertShown = false;
    private boolean pendingFlag = false;
    private Fragment currentFragment = null;
    private Stack<Integer> menuHistory = new Stack<Integer>();

    /**
     * True while a drawer screen is showing: the home button then leaves the back stack alone and
     * back presses refresh the title and drawer selection. backToSomeMenuFragment(false) makes the
     * home button pop the back stack instead.
     */
    public Boolean mBackToSomeMenuFragment = true;
    /**
     * When true, the next fix seen in onConnected recenters the HomeFragment map, and the flag is
     * then cleared.
     */
    public Boolean mMoveMapToMyLocation= false;
    /**
     * Set by startLocationUpdates and cleared by stopLocationUpdates, so onConnected and onResume
     * never register the listener twice.
     */
    boolean locationUpdatesActive = false;
    /**
     * JSON text built from the latest search intent and handed to HomeFragment; it keeps its
     * earlier value when building fails.
     */
    private String searchQueryJson = null;
    /**
     * Whether nearby offers are on; loaded from BEACONS_ACTIVE and rewritten by each offer check.
     * onLogin does nothing while it is false.
     */
    private boolean beaconsActive = false;
    /**
     * Makes listenLogin register its SDK listener only once per activity.
     */
    private boolean loginListening = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the permission the client is not built here; onRequestPermissionsResult builds
        // and connects it on a grant. Request code 1 is the one that method checks.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {


                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        1);

        }else{
            buildGoogleApiClient();
            createLocationRequest();
        }

        // Must run before displayView below, which writes through prefsEditor, and before
        // beaconsActive is read.
        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        prefsEditor = prefs.edit();
        beaconsActive = prefs.getBoolean("BEACONS_ACTIVE", false);

        setContentView(R.layout.sp_activity_main);
        ((MyApplication) getApplicationContext()).setDebug(false);
        // Set so the first fix recenters the map.
        mMoveMapToMyLocation = true;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        navigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        title = getTitle();

        // Set up the drawer.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        container = (FrameLayout) findViewById(R.id.container_fragment);
        navigationDrawerFragment.setUp(R.id.container_fragment, mDrawerLayout);
        // The drawer starts closed, whatever state the layout restores.
        mDrawerLayout.closeDrawer(container);
        getSupportActionBar().setTitle(navigationDrawerFragment.getCurrentSelection().getTitleResId());
        // A stored BEACONS_ACTIVE of true signs in to the offers SDK at once, before any new
        // position check.
        if(beaconsActive)
            onLogin();
        // "index" holds a SideMenuItem constant name, as written by start(); the onboarding buttons
        // stand for SIGN_IN, REGISTER and NEARBY_OFFERS. valueOf throws
        // IllegalArgumentException for a name that matches no constant.
        final  String menuItemName = getIntent().hasExtra(SplashActivity.SIGNIN_CLICKED) ? SideMenuItem.SIGN_IN.name()
                : getIntent().hasExtra(SplashActivity.SIGNUP_CLICKED) ? SideMenuItem.REGISTER.name()
                : getIntent().hasExtra(SplashActivity.GETOFFERS_CLICKED) ? SideMenuItem.NEARBY_OFFERS.name() : getIntent().getStringExtra("index");
        // With no extra the parking map opens and showDashboard is also called. Example:
        // start(ctx, SideMenuItem.SETTINGS) stores "SETTINGS" under "index", valueOf returns
        // SETTINGS and the settings screen opens.
        if(menuItemName==null){
            displayView(SideMenuItem.FIND_PARKING);
            showDashboard();
        }else{

            // Resets the inherited lastTimeResume timestamp to now before the requested screen is
            // shown.
            lastTimeResume = System.currentTimeMillis();
            displayView(SideMenuItem.valueOf(menuItemName));
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only code 1, sent by onCreate, is handled; any other code is ignored.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    // The client must be connected here because onStart already ran while it was
                    // still null.
                    buildGoogleApiClient();
                    createLocationRequest();
                    googleApiClient.connect();

                } else {

                    // On denial no client is built, so this activity gets no location until a
                    // later launch asks again.
                    Toast.makeText(this,R.string.grant_permission_gps,Toast.LENGTH_LONG).show();
                }
                return;
            }

            // other 'case' lines to check for other
            // permissions this app might request
        }
    }

    /**
     * Opens this activity as the only one in a new task: NEW_TASK lets a non-activity context
     * start it and CLEAR_TASK drops the task's earlier activities. onCreate reads the item name
     * back from "index".
     */
    public static void start(Context context, SideMenuItem menuItem) {
        Intent starter = new Intent(context, MainActivity.class);
        starter.putExtra("index",menuItem.name());
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stored first so later getIntent calls see this intent rather than the launching one.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A search action gives MODE QUERY and a picked suggestion gives MODE PLACE_SELECTED; any
        // other action still replaces the screen, using whatever searchQueryJson held before.
        if(intent.getAction()!=null) {

            if (intent.getAction().equals(Intent.ACTION_SEARCH)) {
                String query = intent.getStringExtra(SearchManager.QUERY);
                buildSearchQueryJson(query);

            } else if (intent.getAction().equals(Intent.ACTION_VIEW)) {
                String jsonFlatData = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
                buildPlaceSelectedQueryJson(jsonFlatData);

            }

            // Unlike displayView, this replace is neither tagged nor added to the back stack.
            currentFragment = HomeFragment.newInstance(searchQueryJson);
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Replace the contents of the container with the new fragment
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.container, currentFragment);
            // Complete the changes added above
            ft.commit();
        }
    }

    /**
     * Example: the query "airport" yields an object with MODE "QUERY" and QUERY "airport". A
     * JSONException only logs and leaves the earlier searchQueryJson in place.
     */
    private void buildSearchQueryJson(String query) {

        JSONObject jsonQuery =new JSONObject();
        try {
            jsonQuery.put("MODE","QUERY");
            jsonQuery.put("QUERY",query);
            searchQueryJson= jsonQuery.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The suggestion's JSON must hold a "name" string, which is copied into QUERY beside MODE
     * "PLACE_SELECTED". Example: {"name":"Main St Garage"} gains MODE and QUERY "Main St Garage".
     * Malformed JSON or a missing name logs and keeps the earlier searchQueryJson.
     */
    private void buildPlaceSelectedQueryJson(String jsonFlatItem) {

        try {
            JSONObject jsonQuery = new JSONObject(jsonFlatItem);
            jsonQuery.put("MODE","PLACE_SELECTED");
            jsonQuery.put("QUERY",jsonQuery.getString("name"));
            searchQueryJson= jsonQuery.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }



    }


    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);

        // getLocation sets the handler together with gpsTracker, so checking the tracker is enough
        // to make removeCallbacks safe to call.
        if (gpsTracker != null) {
            gpsTracker.stopUsingGPS();
            handler.removeCallbacks(locationRunnable);
        }
        // onPause has already removed the updates; onStart reconnects, and onConnected then
        // requests them again.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Removes updates only when the client is connected, which also clears
        // locationUpdatesActive.
        stopLocationUpdates();

    }


    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // onPause removed the updates; a pause without a stop keeps the client connected, so
        // onConnected won't request them again.
        if (googleApiClient != null && googleApiClient.isConnected() && !locationUpdatesActive) {
            startLocationUpdates();
        }
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {

            Fragment currentFragment = getCurrentFragment();
            if(currentFragment!=null){
                String fragmentName= currentFragment.getClass().getSimpleName();
                SideMenuItem item = getSideMenuItemForFragment(fragmentName);
                navigationDrawerFragment.updateSelection(item);
            }


            // The response goes to Utils.checkIfUpdateIsRequired; a failure is only logged.
            ApiConnection.getVersionOnPlaystore(new HttpApiAdapter() {
                @Override
                public void onSuccess(int statusCode, Object response) {
                    Utils.checkIfUpdateIsRequired(MainActivity.this,response);
                }

                @Override
                public void onFailure(Throwable error) {
                    error.printStackTrace();
                }
            });

        }
    }

    @Override
    protected void onDestroy() {

        // Sends queued analytics events before the activity goes away.
        MyApplication.mMixpanel.flush();
        super.onDestroy();

    }


    /**
     * Polling fallback: every 10 seconds it reads GPSTracker; with a fix it stores lat and lng and
     * stops, otherwise it toasts, shows the settings alert once and schedules itself again. The
     * first read comes only after the first 10-second delay, and each call replaces the handler
     * and runnable that onStop removes.
     */
    public void getLocation() {

        if (gpsTracker == null) {
            gpsTracker = new GPSTracker(MainActivity.this);
        }

        handler = new Handler();
        locationRunnable = new Runnable() {

            public void run() {
                gpsTracker.getLocation();
                if (gpsTracker.canGetLocation()) {
                    prefsEditor.putString(LAT, String.valueOf(gpsTracker.getLatitude()));
                    prefsEditor.putString(LNG, String.valueOf(gpsTracker.getLongitude()));

                    prefsEditor.commit();

                } else {
                    Toast.makeText(MainActivity.this, "Waiting for location", Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "No location ");
                    if (!settingsAlertShown) {
                        settingsAlertShown = true;
                        Utils.showSettingsAlert(MainActivity.this);
                    }

                    // Only this branch reschedules, so polling ends after the first successful
                    // read.
                    handler.postDelayed(locationRunnable, 10000L);
                }

            }

        };
        handler.postDelayed(locationRunnable, 10000L);
    }


    @Override
    public void onNavigationDrawerItemSelected(SideMenuItem menuItem) {
        //getFragment in container
        displayView(menuItem);

    }

    /**
     * Every replace in this class targets R.id.container, so this returns the fragment on screen.
     */
    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }


    /**
     * Replaces the container with the chosen item's fragment, added to the back stack and tagged
     * with its simple class name, unless a fragment of that class is already showing.
     * NEARBY_OFFERS and LOG_OUT return early: one opens HomeScreen for a signed-in user or starts
     * the offers sign-in and shows the map, the other clears the stored user fields and shows the
     * map. DASHBOARD leaves currentFragment null, so nothing is replaced.
     */
    public void displayView(SideMenuItem sideMenuItem) {
        // update the main content by replacing fragments
        currentFragment = null;
        prefs.getString(USER_ID, "0");
        // Queued on the shared editor; written here only by the commit after a fragment is shown.
        prefsEditor.putString("favorites", "0");


        switch (sideMenuItem) {
            case DASHBOARD:
                showDashboard();

                break;
            case MY_ORDERS:
                currentFragment = MyOrdersFragment.newInstance();
                break;
            case FIND_PARKING:
                currentFragment = HomeFragment.newInstance();

                break;
            case PARKING_COUPONS:
                currentFragment = CouponListFragment.newInstance();
                break;

            case WHERE_I_PARKED:
                currentFragment = WhereIParkedFragment.newInstance();
                break;

            case SAVED_LOCATIONS:
                currentFragment = MyFavoritesFragment.newInstance();
                break;
            case NEARBY_OFFERS:

                // A null AppUserId means the offers SDK has no signed-in user yet.
                if(UserInfo.AppUserId==null) {
                    onLogin();
                    displayView(SideMenuItem.FIND_PARKING);

                }else {
                    Intent intent = new Intent(this, HomeScreen.class);
                    intent.putExtra("activity",MainActivity.class.getSimpleName());
                    startActivity(intent);
                }
                return;

            case MY_MONTHLY_ACCOUNT:
                  currentFragment = MyMonthlyAccount.newInstance();
                break;

            case SIGN_IN:

                currentFragment = LoginFragment.newInstance();

                break;
            case LOG_OUT:

                prefsEditor.remove(USER_ID);
                prefsEditor.remove("NAME");
                prefsEditor.remove("LAST_NAME");
                prefsEditor.remove("EMAIL");
                prefsEditor.commit();
                if (navigationDrawerFragment != null) {
                    navigationDrawerFragment.displayItem();
                    navigationDrawerFragment.setMenuVisibility(false);
                    navigationDrawerFragment.updateSelection(SideMenuItem.FIND_PARKING);
                }

                Toast.makeText(this, "You have been successfully logged out!", Toast.LENGTH_SHORT).show();
                displayView(SideMenuItem.FIND_PARKING);
                return;

            case SETTINGS:

                currentFragment = SettingsFragment.newInstance();
                break;
            case REGISTER:
                currentFragment = UserFragment.newInstance();
                break;
            case SUPPORT:
                currentFragment = ContactFragment.newInstance();
                break;

        }

        // Comparing simple class names stops a second tap on the visible item from stacking a
        // duplicate entry.
        if (currentFragment != null) {
            String fragmentClass = currentFragment.getClass().getSimpleName();
            Fragment fragment = getCurrentFragment();
            if (fragment == null
                    || !fragment.getClass().getSimpleName().equals(fragmentClass)) {

                if (MyApplication.mMixpanel == null)
                    Log.e(TAG, "is null mixpanel");

                MyApplication.mMixpanel.track(fragmentClass, null);
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Replace the contents of the container with the new fragment
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // The tag lets onConnected find HomeFragment by name, and the back stack name is
                // mapped back to an item by getSideMenuItemForFragment.
                ft.replace(R.id.container, currentFragment, fragmentClass);


                ft.addToBackStack(fragmentClass);
                // Complete the changes added above
                ft.commit();
                prefsEditor.commit();
                // A drawer screen keeps the home button as the drawer button.
                mBackToSomeMenuFragment = true;
                setTitleAndItemOnSideMenu(sideMenuItem);


            }

        }


    }

    /**
     * Registers an offers SDK listener that only logs sign-in success, failure and sign-out.
     */
    public void listenLogin(){
        if(!loginListening){
            loginListening = true;
            melnoLiaLoginManager.setLoginListener(new com.melnolia.Listeners.onLoginListener() {
                @Override
                public void onSuccess(com.obreVex.us.LoginData loginData) {
                    Log.d(TAG, "offers signed in as " + loginData.getAppUserId());
                }

                @Override
                public void onFailure(String message) {
                    Log.d(TAG, "offers sign-in failed: " + message);
                }

                @Override
                public void onLogout() {
                    Log.d(TAG, "offers signed out");
                }
            });
        }

    }

    /**
     * Title, drawer selection and drawer closing change only when the drawer fragment exists; the
     * red bar, white drawer icon, white title text and dark overflow icon are applied whenever the
     * action bar exists.
     */
    public void setTitleAndItemOnSideMenu(SideMenuItem sideMenuItem) {

        if (navigationDrawerFragment != null) {

            getSupportActionBar().setTitle(sideMenuItem.getTitleResId());
            navigationDrawerFragment.updateSelection(sideMenuItem);
            mDrawerLayout.closeDrawer(container);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.red_actionbar));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.drawer_white);
            toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.white));
            toolbar.setOverflowIcon(ContextCompat.getDrawable(this,R.drawable.ic_menu_moreoverflow_normal_holo_dark));

        }

    }


    public void restoreActionBar(Menu menu) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (!navigationDrawerFragment.isDrawerOpen()) {
            restoreActionBar(menu);
        }


        // Returning true keeps the options menu shown.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // While the drawer is open the first two items are hidden; the size checks keep getItem
        // from throwing on shorter menus, so a one-item menu hides just item 0.
        if(navigationDrawerFragment.isDrawerOpen()&&menu.size()>0) {
            menu.getItem(0).setVisible(false);
            if(menu.size()>1)
                menu.getItem(1).setVisible(false);
        }
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        navigationDrawerFragment.setMenuVisibility(true);


        switch (item.getItemId()) {

            case android.R.id.home:

                // On a drawer screen this case does nothing here and the press falls through to
                // super.
                if (!mBackToSomeMenuFragment) {

                    navigationDrawerFragment.setMenuVisibility(false);
                    //Back to an or the MAIN Menu
                    getSupportFragmentManager().popBackStack();

                    // popBackStack runs later, so the title comes from the drawer's current
                    // selection instead of the fragment about to show.
                    setTitleAndItemOnSideMenu(navigationDrawerFragment.getCurrentSelection());
                }

                break;
            case R.id.search:
                // Only API level 10 opens the system search dialog from this item.
                if (Build.VERSION.SDK_INT == 10)
                    onSearchRequested();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public Map<Integer,Boolean> getSelectedFiltersId(){
        return selectedFiltersId;
    }


  public void backToSomeMenuFragment(boolean backtoFragment) {
        mBackToSomeMenuFragment = backtoFragment;
    }
    public boolean getBackToSomeMenuFragment() {
        return mBackToSomeMenuFragment;
    }


    @Override
    public void onBackPressed(){
        // With one entry or none left, back closes the activity instead of leaving an empty
        // container.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else {



            // The immediate pop makes getCurrentFragment return the restored fragment on the next
            // line.
            getSupportFragmentManager().popBackStackImmediate();
            Fragment currentFragment = getCurrentFragment();

            // Only drawer screens update the title and selection to follow the restored fragment.
            if(mBackToSomeMenuFragment){
                String fragmentName = currentFragment.getClass().getSimpleName();
                SideMenuItem item =getSideMenuItemForFragment(fragmentName);
                Log.d(TAG, "Position returned: "+item+" fragment ");
                setTitleAndItemOnSideMenu(item);
            }


        }
    }

    @Override
    public void onNavigateToNewFragment(Fragment fragment) {
        // Pushes a screen asked for by a hosted fragment; unlike displayView it skips the
        // duplicate check, tag, tracking and title update.
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        fragTransaction.replace(R.id.container, fragment);
        fragTransaction.addToBackStack(fragment.getClass().getSimpleName());
        fragTransaction.commit();
    }

    /**
     * Reverse of displayView's mapping, from a fragment's simple class name to its drawer item;
     * names with no match fall back to FIND_PARKING. Example: "CouponListFragment" gives
     * PARKING_COUPONS.
     */
    private SideMenuItem getSideMenuItemForFragment(String fragmentName) {

        getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        Log.d(TAG,fragmentName);
        return  fragmentName.equals(HomeFragment.class.getSimpleName())?SideMenuItem.FIND_PARKING:
                fragmentName.equals(CouponListFragment.class.getSimpleName())?SideMenuItem.PARKING_COUPONS:
                fragmentName.equals(WhereIParkedFragment.class.getSimpleName())?SideMenuItem.WHERE_I_PARKED:
                fragmentName.equals(MyFavoritesFragment.class.getSimpleName())?SideMenuItem.SAVED_LOCATIONS:
                fragmentName.equals(LoginFragment.class.getSimpleName())? SideMenuItem.SIGN_IN:
                fragmentName.equals(UserFragment.class.getSimpleName())?SideMenuItem.REGISTER:
                fragmentName.equals(SettingsFragment.class.getSimpleName())?SideMenuItem.SETTINGS:
                fragmentName.equals(ContactFragment.class.getSimpleName())?SideMenuItem.SUPPORT:
                fragmentName.equals(MyMonthlyAccount.class.getSimpleName())?SideMenuItem.MY_MONTHLY_ACCOUNT:
                fragmentName.equals(MyOrdersFragment.class.getSimpleName())?SideMenuItem.MY_ORDERS:
                SideMenuItem.FIND_PARKING;
    }


    /**
     * Built only once; this activity gets the connection callbacks, and only the fused location
     * API is added.
     */
    protected synchronized void buildGoogleApiClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Null when no fix is cached, which leads to the settings prompt branch below.
        lastLocation = LocationServices.FusedLocationApi
                .getLastLocation(googleApiClient);

        if (lastLocation != null) {

            prefsEditor.putString(LAT, String.valueOf(lastLocation.getLatitude()));
            prefsEditor.putString(LNG, String.valueOf(lastLocation.getLongitude()));
            prefsEditor.commit();


            // Found by the tag displayView gives it; the map moves once, then mMoveMapToMyLocation
            // stays false until set again.
            HomeFragment fragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName());
            if (fragment != null && mMoveMapToMyLocation) {
                fragment.moveMapToMyLocation();
                mMoveMapToMyLocation = false;

            }
            checkOffersForPosition(lastLocation.getLatitude(), lastLocation.getLongitude());
        }else if(currentFragment!=null){
            boolean isLoginFragment = currentFragment.getClass().getSimpleName().equals(LoginFragment.class.getSimpleName());
            boolean isUserFragment =   currentFragment.getClass().getSimpleName().equals(UserFragment.class.getSimpleName());

            if(!settingsAlertShown&&!isLoginFragment&&!isUserFragment) {
                settingsAlertShown=true;
                Utils.showSettingsAlert(MainActivity.this);
            }
        }

        if (!locationUpdatesActive) {

            // Fused updates above API 10, the GPSTracker poller at 10 or below.
            if (Build.VERSION.SDK_INT > 10) {
                startLocationUpdates();
            } else {
                getLocation();
            }
        }


    }

    @Override
    public void onConnectionSuspended(int i) {

        // Only logged; neither callback retries or resolves the connection.
        Log.e(TAG, "Connection Suspended:");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "Connection failed: ConnectionResult.getErrorCode() = "
                + connectionResult.getErrorCode());
    }


    /**
     * Needs a connected client and a built locationRequest, which onConnected, its only caller
     * here besides onResume, guarantees.
     */
    protected void startLocationUpdates() {
        locationUpdatesActive = true;
        LocationServices.FusedLocationApi.requestLocationUpdates(
                googleApiClient, locationRequest, this);
    }

    /**
     * About every 50 seconds, never faster than every 10 seconds, at high accuracy; the null check
     * keeps a second call from replacing it.
     */
    protected void createLocationRequest() {

        if (locationRequest == null) {
            locationRequest = new LocationRequest();
            locationRequest.setInterval(50000);
            locationRequest.setFastestInterval(10000);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each non-null fix is saved and sent to the offer check; the log line also runs for null,
        // printing the previous fix.
        if (location != null) {
            lastLocation = location;
            prefsEditor.putString(LAT, String.valueOf(lastLocation.getLatitude()));
            prefsEditor.putString(LNG, String.valueOf(lastLocation.getLongitude()));
            prefsEditor.commit();

            checkOffersForPosition(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
        Log.d(TAG, "Location updated :" + lastLocation);
    }


    protected void stopLocationUpdates() {

        // When the client is not connected the flag is left unchanged.
        if (!(googleApiClient == null) && googleApiClient.isConnected()) {
            locationUpdatesActive = false;
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    googleApiClient, this);
        }

    }

    /**
     * Null until onLogin runs with offers active.
     */
    public melnoLiaManager getMelnoliaManager() {
        return melnoliaManager;
    }

    @Override
    public void onLogin() {

        // Returns at once unless offers are active, so the SDK is touched only after a positive
        // offer check or a stored BEACONS_ACTIVE.
        if (!beaconsActive) {
            return;
        }

        final String default_email = "anonymous@app.example";
        final String default_name = "anonymous";

        // Missing stored user fields fall back to the anonymous email and name.
        final String email = prefs.getString("EMAIL", default_email);
        final String name = prefs.getString("NAME", default_name);

        // Created lazily once and reused by later sign-ins.
        if (melnoliaManager == null)
            melnoliaManager = new melnoLiaManager(this);
        listenLogin();
        // setcThru throws without the location permission; onCreate asks for it.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            melnoLiaLoginManager.setcThru("LIVE", "MELNOLIA_SDK_KEY_PLACEHOLDER", getString(R.string.app_name), email, name, null, null,
                    "TWITTER_CONSUMER_KEY_PLACEHOLDER", "TWITTER_SECRET_KEY_PLACEHOLDER", this);

    }

    /**
     * Only at API 19 and up; asks the server whether offers exist at this position. Any non-null
     * response turns offers on and null turns them off, while a failure changes nothing.
     */
    private void checkOffersForPosition( double latitude, double longitude) {

        if(Build.VERSION.SDK_INT>=19){
            ApiConnection.isOfferEnabledForPosition(latitude, longitude, new HttpApiAdapter() {

                @Override
                public void onSuccess(int statusCode, Object response) {

                    boolean isOfferEnabled = false;

                    if (response != null) {
                        // The chained assignment sets both the local result and beaconsActive to
                        // true.
                        isOfferEnabled = beaconsActive = true;
                    } else {
                        beaconsActive = false;
                        isOfferEnabled = false;
                    }

                    // Queued here and written by the commit in either branch below.
                    prefsEditor.putBoolean("IS_OFFER_ENABLED_FOR_POSITION", isOfferEnabled);

                    boolean showPromo = prefs.getBoolean("SHOW_NEARBY_OFFERS_PROMO", true);
                    // With the promo flag still true (the default when absent), an offer area
                    // restarts at SplashActivity and finishes this activity; the steps below still
                    // run on this instance.
                    if (isOfferEnabled && showPromo) {

                        Intent intent = new Intent(MainActivity.this, SplashActivity.class);
                        startActivity(intent);
                        finish();
                    }


                    if (beaconsActive) {
                        Log.d(TAG, "enable offers");
                        // Sign-in runs only when no offers user is known yet.
                        if(UserInfo.AppUserId==null)
                          onLogin();

                        prefsEditor.putBoolean("BEACONS_ACTIVE", true);
                        prefsEditor.commit();
                        // Refreshes the drawer entries to match the new offer state.
                        navigationDrawerFragment.displayItem();

                    } else {
                        Log.d(TAG, "disable offers");
                        prefsEditor.putBoolean("BEACONS_ACTIVE", false);
                        prefsEditor.commit();
                        navigationDrawerFragment.displayItem();
                        // After offers switch off, the drawer selection is matched again to the
                        // fragment on screen.
                        Fragment currentFragment = getCurrentFragment();
                        if (currentFragment != null) {
                            String fragmentName = currentFragment.getClass().getSimpleName();
                            SideMenuItem item = getSideMenuItemForFragment(fragmentName);
                            navigationDrawerFragment.updateSelection(item);
                        }

                    }
                }

                @Override
                public void onFailure(Throwable error) {


                }
            });
        }

    }




}
