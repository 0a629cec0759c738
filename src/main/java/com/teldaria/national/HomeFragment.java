/*
 * Hosts the parking search screen: a three-page pager (map, list, filter) whose map and list pages
 * are fed one shared list of parking lots. The search argument is JSON, and it picks one of three
 * ways to fetch lots: by attraction id, by zone id, or by the visible map bounds around the stored
 * or searched position. Every lot fetch goes through subscribeLots. It cancels the previous
 * request, emits the raw list, then emits it again each time a lot receives a daily rate for the
 * period shown in the period view. The mode flags, targetId, searchResult and search coordinates
 * are set in onCreateView, loadSearchResult and moveMapToSearchLocation, and updateParkingLots
 * reads them when onResume or a period change triggers a reload. Network failures open a retry
 * dialog that carries command strings dispatched by execute, and the action bar is styled white on
 * the map tab and red on the others.
 */
package com.teldaria.national;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaria.national.adapter.TabsPagerAdapter;
import com.teldaria.national.common.ApiConnection;
import com.teldaria.national.common.Command;
import com.teldaria.national.common.HttpApiAdapter;
import com.teldaria.national.common.MyApplication;
import com.teldaria.national.common.ParserHelper;
import com.teldaria.national.common.Utils;
import com.teldaria.national.model.DailyRate;
import com.teldaria.national.model.ParkingLot;
import com.teldaria.national.presentation.common.PeriodSelectorActivity;
import com.teldaria.national.presentation.common.PeriodView;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.AsyncEmitter;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HomeFragment extends Fragment implements Command {

    private final String tag = HomeFragment.class.getSimpleName();
    public static final String SEARCH_RESULT = "SEARCH_RESULT";
    /**
     * Last known position read from the "MyPrefs" preferences, where it is stored as strings; 0 is
     * treated as unknown by moveMapToMyLocation.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Replaced with a new list on every onNext in subscribeLots and emptied by updateParkingLots,
     * so readers must not hold on to an old reference expecting updates.
     */
    public List<ParkingLot> lots = new ArrayList<>();
    private PeriodView periodView;
    private ViewPager pager;
    private TabLayout tabLayout;
    private FindParkingMap mapFragment;
    private FindParkingList listFragment;
    /**
     * Set when the fragment is created with a search argument, and consumed once by onMapDisplayed
     * to move the camera to the searched place instead of dropping the user pin.
     */
    private boolean pendingSearch = false;
    private View progressBar;
    /**
     * JSON text of the current search; loadSearchResult replaces it with the first server match
     * enriched with QUERY and MODE, and addPinAtMyPosition reads LAT and LNG from it.
     */
    private String searchResult;
    private String userId;
    /**
     * At most one of this flag and searchByAttraction is set, because onCreateView chooses a
     * single branch; together they select the loading mode in updateParkingLots and suppress
     * getBoundLots.
     */
    private boolean searchByZone = false;
    private boolean searchByAttraction = false;
    /**
     * Zone or attraction id reused by updateParkingLots on every reload in those modes.
     */
    private String targetId;
    private ActionBar actionBar;
    private String query;
    private TextView searchTextView;
    private AlertDialog errorDialog;
    private Menu menu;
    /**
     * Order must match the page positions: position 0 is treated as the map tab for styling and
     * for the child fragment tag lookups.
     */
    private String[] tabNames = {"MAP", "LIST", "FILTER"};
    /**
     * Holds the single in-flight lot request; subscribeLots cancels it before starting another,
     * and onDestroy releases it.
     */
    private Subscription subscription;
    public static final String PLACE_SELECTED = "PLACE_SELECTED";
    public static final String ADDRESS_TYPE = "address";
    public static final String ZONE_TYPE = "zone";
    public static final String ATTRACTION_TYPE = "attraction";
    public static final String MODE = "MODE";
    public static final String LAT = "lat";
    public static final String LNG = "lng";
    public static final String QUERY = "QUERY";
    public static final String TYPE = "type";
    public static final String FILTER = "FILTER";
    private FragmentActivity activity;
    /**
     * A zero latitude here means no searched position yet, and getBoundLots then falls back to the
     * stored position.
     */
    private double searchLatitude = 0;
    private double searchLongitude = 0;
    /**
     * Lets only the first bounds load show the progress bar, so later reloads from map movement
     * refresh silently.
     */
    private boolean firstLoad;

    /**
     * The argument is only attached when non-null, and onCreateView uses the presence of arguments
     * to decide whether a search is pending.
     */
    public static HomeFragment newInstance(String searchResult) {

        HomeFragment homeFragment = new HomeFragment();

        if (searchResult != null) {
            Bundle arguments = new Bundle();
            arguments.putString(SEARCH_RESULT, searchResult);
            homeFragment.setArguments(arguments);
        }
        return homeFragment;
    }

    public static HomeFragment newInstance() {

        return new HomeFragment();
    }

    @Override
    public void onAttach(Context context) {

        // Stored before super so it is available to every later callback; the cast fails with a
        // ClassCastException if the host is not a FragmentActivity.
        this.activity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Without this the fragment would never receive onCreateOptionsMenu, and menu and
        // searchTextView would stay null.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        progressBar = rootView.findViewById(R.id.progressBar);

        SharedPreferences prefs = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Double.valueOf throws NumberFormatException if the stored text is not numeric; missing
        // keys default to "0", meaning no known position.
        latitude = Double.valueOf(prefs.getString("lat", "0"));
        longitude = Double.valueOf(prefs.getString("lng", "0"));
        userId = prefs.getString("UserId", "0");

        periodView = (PeriodView) rootView.findViewById(R.id.period_view);
        // Shows the period held by PeriodSelectorActivity, the same start and end later read back
        // through periodView to request daily rates.
        periodView.setPeriod(PeriodSelectorActivity.getStartDateTime(), PeriodSelectorActivity.getEndDateTime());
        periodView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // request code of the period selector
                startActivityForResult(PeriodSelectorActivity.startActivity(getContext()),
                        12442);
            }
        });

        pager = (ViewPager) rootView.findViewById(R.id.pager);
        setupViewPager(pager);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                pager.setCurrentItem(tab.getPosition());
                // Position 0 is the map page and gets the white style, while the list and filter
                // pages get the red one.
                if (tab.getPosition() == 0) {
                    applyActionBarStyle("WHITE");
                } else {
                    applyActionBarStyle("RED");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // Reset on each view creation so the first bounds load after a rebuild shows the progress
        // bar again.
        firstLoad = true;

        if (getArguments() != null) {
            searchResult = getArguments().getString(SEARCH_RESULT);
            pendingSearch = true;
            Log.d(tag, searchResult);
            JSONObject searchObject;
            try {
                searchObject = new JSONObject(searchResult);
                // A missing type defaults to the address type, so neither the zone nor the
                // attraction branch fires and only the pending map move happens later.
                searchObject.put(TYPE, searchObject.optString(TYPE, ADDRESS_TYPE));
                // For example {"MODE":"QUERY","QUERY":"harbor"} calls loadSearchResult("harbor"),
                // while {"MODE":"x","type":"zone","zoneId":"17","QUERY":"North"} sets searchByZone
                // and loads zone 17; a missing MODE throws and is caught below.
                if (searchObject.getString(MODE).equals(QUERY)) {
                    loadSearchResult(searchObject.getString(QUERY));
                } else if (searchObject.getString(TYPE).equals(ATTRACTION_TYPE)) {
                    searchByAttraction = true;
                    targetId = searchObject.getString("attractionId");
                    loadAttractionLots(targetId);
                } else if (searchObject.getString(TYPE).equals(ZONE_TYPE)) {
                    searchByZone = true;
                    targetId = searchObject.getString("zoneId");
                    loadZoneLots(targetId);
                }
                // Read after the load has already started, so the title is set only if the QUERY
                // key is present.
                query = searchObject.getString(QUERY);
                actionBar.setTitle(query);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Applied after the title may have been set, so the query title is recoloured for the
        // initial map tab.
        applyActionBarStyle("WHITE");

        return rootView;
    }

    private void setupViewPager(ViewPager viewPager) {

        TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager());

        // Positions 0 and 1 here are what onMapDisplayed relies on when it looks up the map and
        // list fragments by pager tag.
        adapter.addFragment(new FindParkingMap(), tabNames[0]);
        adapter.addFragment(new FindParkingList(), tabNames[1]);
        adapter.addFragment(new FilterFragment(), tabNames[2]);

        viewPager.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // Restores the map reference after a configuration change, using the class name as the
            // saved-state key.
            mapFragment = (FindParkingMap) getChildFragmentManager().getFragment(savedInstanceState,
                    FindParkingMap.class.getName());
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {

        // Skipped while the options menu has not been created yet, so the first resume does not
        // reload; later resumes refresh the lots with the current period.
        if (pager != null && menu != null) {
            refreshLots();

            MyApplication app = (MyApplication) activity.getApplicationContext();
            // A flag set elsewhere in the application is cleared here once, and the pager jumps
            // back to the map page.
            if (app.isBackFromLotDetailFragment()) {
                app.setBackFromLotDetailFragment(false);
                pager.setCurrentItem(0);
            }

            // On the list or filter pages the second menu item stays hidden, matching what
            // applyActionBarStyle does for the red style.
            if (pager.getCurrentItem() != 0) {
                if (menu.size() > 1) {
                    menu.getItem(1).setVisible(false);
                }
            }
            super.onResume();
        } else {
            super.onResume();
        }
    }

    @Override
    public void onStop() {
        if (menu != null) {
            // Collapsing the search action view and dropping focus means the search field is not
            // left expanded when the screen returns.
            MenuItem item = menu.findItem(R.id.search);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
            if (searchView != null) {
                MenuItemCompat.collapseActionView(item);
                searchView.clearFocus();
            }
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the pending request stops its callbacks from touching the progress bar and
        // child fragments after the fragment is gone.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    private void refreshLots() {
        // Re-reads the shared period before reloading, so the daily rates requested in
        // attachDailyRates match what the period view shows.
        periodView.setPeriod(PeriodSelectorActivity.getStartDateTime(), PeriodSelectorActivity.getEndDateTime());
        updateParkingLots();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        super.onActivityResult(requestCode, resultCode, resultData);

        // Cancelled or failed period selections leave the current lots unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 12442:
                    refreshLots();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Kept so the lifecycle callbacks, the expand listener and applyActionBarStyle can change
        // item icons and visibility after inflation.
        this.menu = menu;

        inflater.inflate(R.menu.main, menu);

        if (Build.VERSION.SDK_INT > 10) {
            SearchManager searchManager = (SearchManager) activity
                    .getSystemService(Context.SEARCH_SERVICE);

            MenuItem searchItem = menu.findItem(R.id.search);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

            searchView.setSearchableInfo(searchManager
                    .getSearchableInfo(activity.getComponentName()));
            Display display = activity.getWindowManager()
                    .getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;

            // Uses the full display width in pixels, so the expanded search field can span the
            // whole action bar.
            searchView.setMaxWidth(width);

            MenuItemCompat.setOnActionExpandListener(searchItem,
                    new MenuItemCompat.OnActionExpandListener() {
                        // Called when SearchView is collapsing

                        public boolean onMenuItemActionCollapse(MenuItem item) {

                            if (HomeFragment.this.menu.size() > 1) {
                                // Only indexes 1 when it exists, so a menu with a single item does
                                // not throw.
                                HomeFragment.this.menu.getItem(1).setVisible(true);
                            }

                            return true;
                        }

                        // Called when SearchView is expanding

                        public boolean onMenuItemActionExpand(MenuItem item) {

                            if (HomeFragment.this.menu.size() > 1) {
                                HomeFragment.this.menu.getItem(1).setVisible(false);
                            }

                            SearchView searchView = (SearchView) item.getActionView();
                            searchView.onActionViewExpanded();

                            // Refills the field with the last search text, so reopening search
                            // shows what produced the current results.
                            if (HomeFragment.this.query != null) {
                                searchView.setQuery(HomeFragment.this.query, false);
                            }

                            return true;
                        }

                    });

            SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete)
                    searchView.findViewById(R.id.search_src_text);
            searchAutoComplete.setDropDownBackgroundDrawable(
                    ContextCompat.getDrawable(getContext(), R.drawable.searchview_selector)
            );

            View plate = searchView.findViewById(R.id.search_plate);
            // Kept so applyActionBarStyle can recolour the search text and hint to match the tab
            // style.
            searchTextView = (TextView) plate.findViewById(R.id.search_src_text);
        }

        // The menu icons only exist now, so the current tab style is applied again to set them.
        if (pager != null) {
            if (pager.getCurrentItem() == 0) {
                applyActionBarStyle("WHITE");
            } else {
                applyActionBarStyle("RED");
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isActionSelected;
        switch (item.getItemId()) {
            case R.id.search:
                // Returns true without further work, because the search item expands its action
                // view itself.
                isActionSelected = true;
                break;
            case R.id.action_show_my_location:
                String[] mNavigationDrawerItemTitles = getResources().getStringArray(
                        R.array.nav_drawer_items);
                // Resets the title to the first navigation drawer entry, wrapped in black font
                // markup to match the white map style.
                actionBar.setTitle(Html.fromHtml("<font color='#000000'>" + mNavigationDrawerItemTitles[0] + "</font>"));
                moveMapToMyLocation();
                isActionSelected = true;
                break;
            default:
                isActionSelected = super.onOptionsItemSelected(item);
        }

        return isActionSelected;
    }

    public void onMapDisplayed() {

        if (mapFragment == null) {
            // The lookup relies on the pager adapter registering page fragments under this
            // switcher tag; it runs only while mapFragment is unknown.
            mapFragment = (FindParkingMap) this.getChildFragmentManager().findFragmentByTag
                    ("android:switcher:" + R.id.pager + ":0");
            listFragment = (FindParkingList) this.getChildFragmentManager().findFragmentByTag
                    ("android:switcher:" + R.id.pager + ":1");
        }

        // A pending search is handled only once: the camera moves to the searched coordinates and
        // the flag is cleared, so later map displays drop the user pin instead.
        if (pendingSearch) {
            moveMapToSearchLocation(searchResult);
            pendingSearch = false;
        } else {
            addPinAtMyPosition();
        }
        // Zone and attraction modes do not depend on map bounds, so their lots are loaded once the
        // map is ready to receive markers.
        if (searchByAttraction || searchByZone) {
            updateParkingLots();
        }
    }

    /**
     * Dereferences mapFragment for the visible bounds, so it must only run after onMapDisplayed or
     * onActivityCreated has set it.
     */
    public void getBoundLots() {
        if (!searchByZone && !searchByAttraction) {
            if (firstLoad) {
                progressBar.setVisibility(View.VISIBLE);
                firstLoad = false;
            }

            final double currentLatitude;
            final double currentLongitude;
            // Example: with no search yet searchLatitude is 0, so the stored position is sent;
            // after moveMapToSearchLocation stored coordinates, the searched point is sent
            // instead.
            if (searchLatitude == 0) {
                currentLatitude = latitude;
                currentLongitude = longitude;
            } else {
                currentLatitude = searchLatitude;
                currentLongitude = searchLongitude;
                Log.d(tag, "from search new lat and lng " + searchLatitude + "," + searchLongitude);
            }
            final LatLngBounds bounds = mapFragment.getLatLngBounds();

            final String filterAttributes = Utils.buildFilterAttributes(activity);

            rx.Observable<List<ParkingLot>> lotsObservable = Observable
                    .fromEmitter(new Action1<AsyncEmitter<List<ParkingLot>>>() {

                        @Override
                        public void call(final AsyncEmitter<List<ParkingLot>> emitter) {

                            ApiConnection.getBoundResult(currentLatitude, currentLongitude, bounds, userId, filterAttributes, new HttpApiAdapter() {
                                @Override
                                public void onSuccess(int statusCode, Object result) {

                                    // A null result completes without emitting, so subscribeLots
                                    // never redraws and only hides the progress bar.
                                    if (result == null) {
                                        emitter.onCompleted();
                                    } else if (result.equals("0")) {
                                        Toast.makeText(activity, activity.getString(R.string.no_lots_found_filters), Toast.LENGTH_SHORT).show();
                                        emitter.onCompleted();
                                    } else {
                                        List<ParkingLot> lots = new ArrayList<>();
                                        JSONArray resultArray = (JSONArray) result;

                                        try {
                                            // Index 1 of the response holds the lot list, and each
                                            // element wraps its fields under a "ParkingLot" key.
                                            JSONArray lotsArray = resultArray.getJSONArray(1);

                                            for (int i = 0; i < lotsArray.length(); i++) {
                                                JSONObject lotObject = lotsArray.getJSONObject(i).getJSONObject("ParkingLot");
                                                lots.add(new ParkingLot(lotObject));
                                            }

                                            emitter.onNext(lots);
                                            emitter.onCompleted();
                                        } catch (JSONException e) {
                                            // A malformed response ends the stream with an error,
                                            // which subscribeLots turns into the retry dialog.
                                            emitter.onError(e);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Throwable error) {

                                    emitter.onError(error);
                                }
                            });
                        }

                    }, AsyncEmitter.BackpressureMode.BUFFER);

            // The string is the command name that execute maps back to getBoundLots when the retry
            // dialog is used.
            subscribeLots(lotsObservable, "GET_BOUND_LOTS");
        }
    }

    /**
     * Turns a stream of single lots into a stream of the whole list: for each lot it requests
     * daily rates for the displayed period and sets the first rate as the quick rate. Because each
     * inner observable emits the shared list after one lot is updated, the subscriber receives the
     * same list once for every lot that got a rate. Lots with no rates complete without emitting,
     * and a failure for any single lot ends the whole stream with an error.
     */
    private Observable.Transformer<ParkingLot, List<ParkingLot>> attachDailyRates (final List<ParkingLot> lots) {
        return new Observable.Transformer<ParkingLot, List<ParkingLot>>() {

            @Override
            public Observable<List<ParkingLot>> call(Observable<ParkingLot> observable) {

                return observable.flatMap(new Func1<ParkingLot, Observable<List<ParkingLot>>>() {

                    @Override
                    public Observable<List<ParkingLot>> call(final ParkingLot lot) {

                        return Observable.create(new Observable.OnSubscribe<List<ParkingLot>>() {
                            @Override
                            public void call(final Subscriber<? super List<ParkingLot>> subscriber) {

                                ApiConnection.getDailyRatesSync(lot.getId(), lot.getCapeId(), periodView.getStart(), periodView.getEnd(), new HttpApiAdapter(false) {

                                    @Override
                                    public void onSuccess(int statusCode, Object result) {

                                        List<DailyRate> rates = new ArrayList<>();
                                        try {
                                            // If parsing fails the rates list stays empty, so this
                                            // lot gets no quick rate and does not trigger a
                                            // redraw.
                                            rates = ParserHelper.getDailyRates(result, lot);
                                        } catch (JSONException e) {
                                            // inner errors go unknown
                                        }
                                        if (rates.size() > 0) {
                                            lot.setQuickRate(rates.get(0));
                                            subscriber.onNext(lots);
                                        }
                                        subscriber.onCompleted();
                                    }

                                    @Override
                                    public void onFailure(Throwable error) {
                                        subscriber.onError(error);
                                    }

                                });
                            }
                        });
                    }
                });
            }
        };
    }

    /**
     * msg holds the command parameters for a retry, for example {"GET_SEARCH_BY_ZONE", "17"}, the
     * same shape that execute dispatches on.
     */
    private void subscribeLots(final Observable<List<ParkingLot>> lotsObservable, final String ...msg) {
        // Cancelling the previous request first means only the latest fetch can update the list,
        // so a slow older response cannot overwrite newer results.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        subscription = lotsObservable.subscribeOn(Schedulers.io())
                .flatMap(new Func1<List<ParkingLot>, Observable<List<ParkingLot>>>() {
                    @Override
                    public Observable<List<ParkingLot>> call(List<ParkingLot> lots) {

                        // startWith pushes the raw list first, so markers and rows appear before
                        // any rate call finishes; each completed rate then emits the same list
                        // again for a redraw.
                        return Observable.from(lots)
                                .compose(attachDailyRates(lots))
                                .startWith(lots);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<ParkingLot>>() {
                    @Override
                    public void onCompleted() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Throwable error) {
                        progressBar.setVisibility(View.INVISIBLE);
                        Crashlytics.logException(error);
                        if (errorDialog != null) {
                            errorDialog.cancel();
                        }
                        // Passes this fragment as the Command together with msg, and cancels any
                        // previous dialog first so only one failure dialog is shown.
                        errorDialog = Utils.dialogNetworkFailed(activity, HomeFragment.this, msg);
                        error.printStackTrace();
                    }

                    @Override
                    public void onNext(List<ParkingLot> lots) {

                        progressBar.setVisibility(View.INVISIBLE);
                        HomeFragment.this.lots = lots;
                        // Both child references are set in onMapDisplayed; until then the list is
                        // only cached in the lots field.
                        if (mapFragment != null && listFragment != null) {
                            mapFragment.drawMarkers(HomeFragment.this.lots);
                            listFragment.fillListView(HomeFragment.this.lots);
                        }
                    }
                });
    }

    private void loadZoneLots(final String id) {
        final String filterAttributes = Utils.buildFilterAttributes(activity);

        rx.Observable<List<ParkingLot>> lotsObservable = Observable
                .create(new Observable.OnSubscribe<List<ParkingLot>>() {
                    @Override
                    public void call(final Subscriber<? super List<ParkingLot>> subscriber) {

                        ApiConnection.getSearchByZone(id, userId, filterAttributes, new HttpApiAdapter() {
                            @Override
                            public void onSuccess(int statusCode, Object result) {

                                if (result == null) {
                                    subscriber.onCompleted();
                                } else if (result.equals("0")) {
                                    Toast.makeText(activity, activity.getString(R.string.no_lots_found_filters), Toast.LENGTH_SHORT).show();
                                    subscriber.onCompleted();
                                } else {
                                    JSONArray resultArray = (JSONArray) result;

                                    try {
                                        List<ParkingLot> lots = new ArrayList<>();

                                        // Index 0 of the response holds an array whose first
                                        // object describes the zone under "ParkingZone"; index 1
                                        // holds the lots.
                                        JSONObject zoneObject = resultArray.getJSONArray(0).getJSONObject(0).getJSONObject("ParkingZone");
                                        // Example: location "12 Pier Rd" and city "Harbor" give
                                        // the address "12 Pier Rd, Harbor"; the coordinates are
                                        // joined as "lat,lng" text for the list header.
                                        String address = zoneObject.get("location") + ", " + zoneObject.get("city");
                                        String latLng = zoneObject.get("latitude") + "," + zoneObject.getString("longitude");
                                        if (listFragment != null) {
                                            listFragment.setAddress(address, latLng);
                                        }

                                        JSONArray zoneLotsArray = resultArray.getJSONArray(1);
                                        for (int i = 0; i < zoneLotsArray.length(); i++) {
                                            JSONObject lotObject = zoneLotsArray.getJSONObject(i).getJSONObject("ParkingLot");
                                            lots.add(new ParkingLot(lotObject));
                                        }


                                        subscriber.onNext(lots);
                                        subscriber.onCompleted();
                                    } catch (JSONException e) {
                                        subscriber.onError(e);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                subscriber.onError(error);
                            }
                        });
                    }
                });

        // Carries the id so a retry through execute reloads the same zone.
        subscribeLots(lotsObservable, "GET_SEARCH_BY_ZONE", id);
    }

    private void loadAttractionLots(final String id) {
        final String filterAttributes = Utils.buildFilterAttributes(activity);

        rx.Observable<List<ParkingLot>> lotsObservable = Observable
                .create(new Observable.OnSubscribe<List<ParkingLot>>() {
                    @Override
                    public void call(final Subscriber<? super List<ParkingLot>> subscriber) {

                        ApiConnection.getSearchByAttraction(id, userId, filterAttributes, new HttpApiAdapter() {
                            @Override
                            public void onSuccess(int statusCode, Object result) {

                                if (result == null) {
                                    subscriber.onCompleted();
                                } else if (result.equals("0")) {
                                    Toast.makeText(activity, activity.getString(R.string.no_lots_found_filters), Toast.LENGTH_SHORT).show();
                                    subscriber.onCompleted();
                                } else {
                                    JSONArray resultArray = (JSONArray) result;

                                    try {
                                        List<ParkingLot> lots = new ArrayList<>();

                                        // Same response layout as the zone search, except the
                                        // first object describes the attraction under "Attraction"
                                        // and uses its address field.
                                        JSONObject attractionObject = resultArray.getJSONArray(0).getJSONObject(0).getJSONObject("Attraction");
                                        String address = attractionObject.get("address") + ", " + attractionObject.get("city");
                                        String latLng = attractionObject.get("latitude") + "," + attractionObject.getString("longitude");
                                        if (listFragment != null) {
                                            listFragment.setAddress(address, latLng);
                                        }

                                        JSONArray attractionLotsArray = resultArray.getJSONArray(1);
                                        for (int i = 0; i < attractionLotsArray.length(); i++) {
                                            JSONObject lotObject = attractionLotsArray.getJSONObject(i).getJSONObject("ParkingLot");
                                            lots.add(new ParkingLot(lotObject));
                                        }

                                        subscriber.onNext(lots);
                                        subscriber.onCompleted();
                                    } catch (JSONException e) {
                                        subscriber.onError(e);
                                    }
                                }

                            }

                            @Override
                            public void onFailure(Throwable error) {
                                subscriber.onError(error);
                            }
                        });
                    }
                });

        // Carries the id so a retry through execute reloads the same attraction.
        subscribeLots(lotsObservable, "GET_SEARCH_BY_ATTRACTION", id);
    }

    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Resolves free search text through a separate request that does not go through subscribeLots,
     * so it is not cancelled by later lot fetches and only moves the camera.
     */
    private void loadSearchResult(final String search) {

        progressBar.setVisibility(View.VISIBLE);

        ApiConnection.getSearchResult(search, new HttpApiAdapter() {
            @Override
            public void onSuccess(int statusCode, Object result) {

                progressBar.setVisibility(View.INVISIBLE);
                if (result == null) {
                    Toast.makeText(activity, activity.getString(R.string.no_lots_found_based_on_input), Toast.LENGTH_LONG).show();
                } else {
                    JSONArray resultArray = (JSONArray) result;

                    try {
                        // getJSONObject(0) throws a JSONException on an empty array, which the
                        // catch below logs, so an empty match list leaves the map where it is.
                        if (resultArray.getJSONObject(0) != null) {
                            Log.d(tag, resultArray.getJSONObject(0).toString());
                            JSONObject searchObject = new JSONObject(searchResult);
                            // The first match gains the original query text and MODE set to QUERY
                            // before it becomes the new searchResult, keeping the user's text
                            // alongside the match coordinates.
                            resultArray.getJSONObject(0).put(QUERY, searchObject.get(QUERY));
                            resultArray.getJSONObject(0).put(MODE, QUERY);
                            searchResult = resultArray.getJSONObject(0).toString();
                            Log.d(tag, searchResult);
                            moveMapToSearchLocation(searchResult);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {

                progressBar.setVisibility(View.INVISIBLE);
                Crashlytics.logException(error);
                if (errorDialog != null) {
                    errorDialog.cancel();
                }
                // The query text is passed along so execute can rerun this same search on retry.
                errorDialog = Utils.dialogNetworkFailed(activity, HomeFragment.this, "GET_SEARCH_RESULT", search);
                error.printStackTrace();
            }
        });
    }

    public void moveMapToMyLocation() {
        if (activity != null) {
            SharedPreferences prefs = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            latitude = Double.valueOf(prefs.getString("lat", "0"));
            longitude = Double.valueOf(prefs.getString("lng", "0"));
            // A zero in either coordinate counts as no known position and opens the settings
            // prompt instead of moving the camera.
            if (latitude == 0 || longitude == 0) {
                Utils.showSettingsAlert(activity);
            } else {
                if (mapFragment != null) {
                    mapFragment.moveCamera(latitude, longitude, 0, true);
                }
            }
        }
    }

    public double getLat() {
        return latitude;
    }

    public double getLng() {
        return longitude;
    }

    public void moveMapToSearchLocation(String searchResult) {

        try {
            JSONObject searchObject = new JSONObject(searchResult);
            // Results without a LAT key leave the search coordinates untouched, so getBoundLots
            // keeps using the previous ones.
            if (searchObject.has(LAT)) {
                searchLatitude = searchObject.getDouble(LAT);
                searchLongitude = searchObject.getDouble(LNG);
                if (mapFragment != null) {
                    mapFragment.moveCamera(searchLatitude, searchLongitude, 0, true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Markers are cleared and the cached list is replaced by an empty one before reloading. Mode
     * priority is attraction, then zone, then map bounds.
     */
    public void updateParkingLots() {

        if (mapFragment != null) {
            mapFragment.removeMarkers();
        }
        lots = new ArrayList<>();

        if (searchByAttraction) {
            loadAttractionLots(targetId);
        } else if (searchByZone) {
            loadZoneLots(targetId);
        } else {
            getBoundLots();
        }
    }

    private void applyActionBarStyle(String style) {

        // Any style other than "RED" falls through to the white style.
        if (style.equals("RED")) {

            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.red_actionbar));

            if (menu != null && menu.size() > 0) {
                menu.getItem(0).setIcon(ContextCompat.getDrawable(getContext(), R.drawable.icon_find_white));
                if (menu.size() > 1) {
                    menu.getItem(1).setVisible(false);
                }
            }

            actionBar.setHomeAsUpIndicator(R.drawable.drawer_white);

            if (searchTextView != null) {
                searchTextView.setTextColor(Color.WHITE);
                searchTextView.setHintTextColor(Color.WHITE);
                searchTextView.setHint(activity.getString(R.string.search_hint));
            }

            // Wraps the current title in white font markup; for a title "Harbor" this yields
            // "<font color='#ffffff'>Harbor</font>", and concatenation drops any earlier colour
            // spans because it uses the plain text.
            actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + actionBar.getTitle() + "</font>"));

        } else {

            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.gray_actionbar));

            if (menu != null && menu.size() > 0) {
                menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.icon_search));
                if (menu.size() > 1) {
                    menu.getItem(1).setVisible(true);
                }
            }

            actionBar.setHomeAsUpIndicator(R.drawable.drawer_gray);

            if (searchTextView != null) {
                searchTextView.setTextColor(Color.BLACK);
                searchTextView.setHintTextColor(Color.BLACK);
                searchTextView.setHint(activity.getString(R.string.search_hint));
            }

            actionBar.setTitle(Html.fromHtml("<font color='#000000'>" + actionBar.getTitle() + "</font>"));
        }

        // Turning title display off and on again makes the action bar show the title with the
        // newly applied colour.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    public void addPinAtMyPosition() {

        double lat = latitude;
        double lng = longitude;

        // When a search exists the pin goes to its coordinates; if parsing fails, the stored
        // position values are kept.
        if (searchResult != null) {
            try {
                JSONObject searchObject = new JSONObject(searchResult);
                lat = searchObject.getDouble(LAT);
                lng = searchObject.getDouble(LNG);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Dereferences mapFragment, so this must only be called after onMapDisplayed has resolved
        // it.
        mapFragment.addPinAtMyPosition(new LatLng(lat, lng));
    }

    public boolean isSearchByZone() {
        return searchByZone;
    }

    public boolean isSearchByAttraction() {
        return searchByAttraction;
    }

    public String getSearchResult() {
        return searchResult;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * Dispatches the retry commands built by subscribeLots and loadSearchResult: params[0] is the
     * action and params[1] is the zone id, attraction id or query text. Unknown actions are
     * ignored, and an empty array throws.
     */
    @Override
    public void execute(String... params) {

        String  action = params[0];

        if (action.equals("GET_BOUND_LOTS")) {
            getBoundLots();
        } else if (action.equals("GET_SEARCH_BY_ZONE")) {
            loadZoneLots(params[1]);
        } else if (action.equals("GET_SEARCH_BY_ATTRACTION")) {
            loadAttractionLots(params[1]);
        } else if (action.equals("GET_SEARCH_RESULT")) {
            loadSearchResult(params[1]);
        }
    }

    /**
     * Exposes the displayed period, the same bounds attachDailyRates uses to request daily rates.
     */
    public DateTime getStart () {
        return periodView.getStart();
    }

    public DateTime getEnd () {
        return periodView.getEnd();
    }
}
