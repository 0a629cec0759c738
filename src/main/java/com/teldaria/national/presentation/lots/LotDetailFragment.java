/*
 * Shows one parking lot's details: a static map with a pin, the company logo, entrance and
 * address, action buttons, and a row of rate tabs (daily, events, monthly). newInstance stores the
 * lot id and coordinates as arguments; onCreateView parses the coordinates, starts the map loading
 * asynchronously, and either fetches the lot detail or rebinds JSON cached from an earlier view.
 * After a successful fetch, bindLotDetail builds the ParkingLot and opens the daily tab, then
 * loadEvents runs and always continues into loadMonthlyRates; each reveals its tab only when it
 * yields items, and the progress bar is hidden at the end of that chain. Dialogs built by Utils
 * call back through execute with a string action code, which routes to the host listener,
 * directions, a retried request or a coupon fetch. Coupons and favorites are written through the
 * app's content provider.
 */
package com.teldaria.national.presentation.lots;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaria.national.CouponDetailActivity;
import com.teldaria.national.MainActivity;
import com.teldaria.national.MyMapFragment;
import com.teldaria.national.R;
import com.teldaria.national.common.ApiConnection;
import com.teldaria.national.common.Command;
import com.teldaria.national.common.HttpApiAdapter;
import com.teldaria.national.common.Utils;
import com.teldaria.national.model.Event;
import com.teldaria.national.model.MonthlyRate;
import com.teldaria.national.model.ParkingLot;
import com.teldaria.national.model.ParkingLotSite;
import com.teldaria.national.model.SideMenuItem;
import com.teldaria.national.model.StandardRate;
import com.teldaria.national.provider.DbProvider;
import com.teldaria.national.utils.DeviceUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.zxing.WriterException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Command so the Utils dialogs can call execute with an action code, and
 * OnMapReadyCallback so the async map request delivers the GoogleMap here.
 */
public class LotDetailFragment extends Fragment implements MyMapFragment.MapCallback, Command, TabFragmentListener, OnMapReadyCallback {

    private TextView dailyTab;
    private TextView eventsTab;
    private TextView monthlyTab;
    /**
     * Shared by the detail, events, monthly and coupon requests; the detail chain shows it and
     * only loadMonthlyRates or a failure hides it.
     */
    private View progressBar;
    private View rootView;

    /**
     * Null until bindLotDetail parses the first JSON element; the event, monthly, coupon, favorite
     * and share code all read from it.
     */
    ParkingLot parkingLot;
    private FragmentActivity activity;
    /**
     * Read from the "MyPrefs" preferences, "0" when no user id has been saved, and sent with the
     * detail and coupon requests.
     */
    private String userId;
    /**
     * Kept on the fragment instance, not the view, so a recreated view can rebind from it without
     * another network call.
     */
    private JSONArray locationDetail;
    private SupportMapFragment mapFragment;
    private GoogleMap map;
    private static final Integer zoomLevel = 15;
    /**
     * Parsed from the "LAT" and "LNG" arguments; both are 0 when either argument is null or empty.
     */
    private double latitude;
    private double longitude;
    /**
     * Holds the single open network-failure dialog; any earlier one is cancelled before a new one
     * is assigned, so retries never stack dialogs.
     */
    private AlertDialog errorDialog;
    private final String logTag = LotDetailFragment.class.getSimpleName();

    /**
     * Both lists are null until their requests succeed and are replaced with fresh lists on each
     * success; they feed the tab fragments and the tab visibility in setupTabs.
     */
    private List<Event> events;
    private List<MonthlyRate> monthlyRates;
    /**
     * Set only when the monthly response has no "rates" array; the footer text is the empty string
     * when its key is absent, because optString defaults to "".
     */
    private String monthlyPurchaseUrl;
    private String monthlyFooterText;

    ActionBar actionBar;

    /**
     * The host activity itself, cast in onAttach; map taps, text-n-go and action "1" are passed to
     * it.
     */
    OnButtonClickedListener buttonListener;

    /**
     * Uses GONE when not loading, so the bar leaves the layout, whereas the network callbacks in
     * this class hide it with INVISIBLE and keep its space.
     */
    @Override
    public void onLoadingChange(boolean isLoading) {
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    public LotDetailFragment() {
    }

    /**
     * Coordinates travel as strings and are parsed only in onCreateView, so a null or empty value
     * becomes 0 there rather than failing here.
     */
    public static LotDetailFragment newInstance(String id, String lat, String lng) {
        LotDetailFragment f = new LotDetailFragment();

        Bundle args = new Bundle();
        args.putString("ID", id);
        args.putString("LAT", lat);
        args.putString("LNG", lng);
        f.setArguments(args);

        return f;
    }


    /**
     * The host must be a FragmentActivity that also implements OnButtonClickedListener; any other
     * host ends in a ClassCastException at attach time.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (FragmentActivity) context;
        try {
            buttonListener = (OnButtonClickedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lot_detail_2, container, false);

        String id = getArguments().getString("ID");
        String lat = getArguments().getString("LAT");
        String lng = getArguments().getString("LNG");
        // If either value is missing, both are reset so the pin and camera sit at 0,0; a
        // non-numeric string still makes parseDouble throw NumberFormatException.
        if (Utils.isNullOrEmpty(lat) || Utils.isNullOrEmpty(lng)) {
            lat = "0";
            lng = "0";
        }
        latitude = Double.parseDouble(lat);
        longitude = Double.parseDouble(lng);


        // Requires an AppCompatActivity host with a support action bar, since the result is used
        // without a null check.
        actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_holo_dark);

        SharedPreferences sharedPreferences = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("UserId", "0");

        progressBar = rootView.findViewById(R.id.progressBar);

        setHasOptionsMenu(true);

        // The map fragment is created and requested only once per fragment instance; after that
        // onMapReady ignores any further map because it only acts while map is null.
        if (mapFragment == null) {
            FragmentManager fm = getChildFragmentManager();
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.map_container, mapFragment).commit();
            mapFragment.getMapAsync(this);
        }

        dailyTab = (TextView) rootView.findViewById(R.id.tab_daily);
        eventsTab = (TextView) rootView.findViewById(R.id.tab_events);
        monthlyTab = (TextView) rootView.findViewById(R.id.tab_monthly);

        // The tab views must be looked up before this and before bindLotDetail, which calls
        // selectTab and compares against these exact view references.
        setupTabs();

        // The first view fetches over the network; a recreated view rebinds the cached JSON
        // instead and skips the event and monthly requests, so its tabs rely on the lists
        // setupTabs already saw.
        if (locationDetail == null) {
            getLocationDetail(id);
        } else bindLotDetail(locationDetail);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to whichever tab fragment currently fills the tab container, so that
        // tab can handle them.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.tab_fragment_container);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the title on return, but only once the lot has been parsed; before that the
        // title is left as is.
        if (parkingLot != null)
            actionBar.setTitle(parkingLot.getLocationName());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Runs at most once; a null map means Google Play services may be unavailable, so its
        // error dialog is shown with request code 1001.
        if (map == null) {
            if (googleMap == null) {
                int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
                if (status != ConnectionResult.SUCCESS) {
                    GooglePlayServicesUtil.getErrorDialog(status, activity, 1001).show();
                }
            } else {
                map = googleMap;
                // Gestures, zoom controls and compass are all off, so the map stays a fixed
                // preview and any tap on it or its marker goes to the host listener.
                map.getUiSettings().setAllGesturesEnabled(false);
                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setCompassEnabled(false);
                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        buttonListener.onMapClicked();
                    }
                });
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        buttonListener.onMapClicked();
                        // Returning false lets the Maps library also run its default marker
                        // behaviour after the listener is told.
                        return false;
                    }
                });

                // Setting the center of map and the zoom level
                LatLng position = new LatLng(latitude, longitude);
                // Centers on the parsed lot coordinates at zoom 15; with missing arguments that is
                // 0,0.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, zoomLevel);
                map.moveCamera(cameraUpdate);

                // Setting marker image
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.logo_pin));
                markerOptions.position(position);
                map.addMarker(markerOptions);

            }
        }
    }

    /**
     * Shows the progress bar and leaves it up on success, because the event and monthly requests
     * continue the loading and loadMonthlyRates hides it.
     */
    public void getLocationDetail(String locationId) {
        progressBar.setVisibility(View.VISIBLE);
        ApiConnection.getLocationDetail(locationId, userId, new HttpApiAdapter() {

            @Override
            public void onSuccess(int statusCode, Object response) {
                // A reply that comes after the screen was left finds no activity and is dropped.
                if (response != null && getActivity() != null) {
                    locationDetail = (JSONArray) response;
                    bindLotDetail(locationDetail);
                    loadEvents();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                progressBar.setVisibility(View.INVISIBLE);
                if (errorDialog != null) errorDialog.cancel();
                // Action code "4" plus the location id lets the dialog's retry call execute, which
                // calls this method again with the same id.
                errorDialog = Utils.dialogNetworkFailed(activity, LotDetailFragment.this, "4", locationId);
                error.printStackTrace();
            }
        });
    }

    /**
     * Must run after bindLotDetail, since it reads the lot id, the code from getCapeId and the
     * time zone that bindLotDetail sets; it continues into loadMonthlyRates on both success and
     * failure.
     */
    private void loadEvents() {
        ApiConnection.getEvents(parkingLot.getId(), parkingLot.getCapeId(), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                events = new ArrayList<Event>();
                try {
                    String result = new String(responseBody, "UTF-8");
                    // Expects a JSON object holding a "capeevents" array; each element is parsed
                    // with the lot's time zone.
                    JSONArray respArray = new JSONObject(result).getJSONArray("capeevents");
                    for (int i = 0; i < respArray.length(); i++) {
                        events.add(Event.from(respArray.getJSONObject(i), parkingLot.getDateTimeZone()));
                    }
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The events tab stays hidden when no event parsed, so users never open an empty
                // events tab.
                if (!events.isEmpty()) {
                    eventsTab.setVisibility(View.VISIBLE);
                }

                loadMonthlyRates();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                loadMonthlyRates();
            }
        });
    }

    /**
     * Handles two response shapes: a "rates" array gives one MonthlyRate per element, otherwise a
     * single rate is built from the display fields when a purchase URL is present.
     */
    private void loadMonthlyRates() {
        ApiConnection.loadLotMonthlyOptions(parkingLot.getId(), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                monthlyRates = new ArrayList<>();
                try {
                    String result = new String(response, "UTF-8");
                    JSONObject jsonResp = new JSONObject(result);
                    JSONObject resp = jsonResp.getJSONObject("response");

                    if (resp.has("rates")) {
                        JSONArray respArray = resp.getJSONArray("rates");
                        // j always equals i; it is passed to MonthlyRate.from as the element's
                        // position.
                        for (int i = 0, j = 0; i < respArray.length(); i++, j++) {
                            monthlyRates.add(MonthlyRate.from(respArray.getJSONObject(i), j));
                        }
                    } else {
                        // getString throws when the key is absent, which lands in the catch and
                        // leaves the list empty, so the monthly tab stays hidden.
                        monthlyPurchaseUrl = resp.getString("monthlyPurchaseUrl");
                        if (!TextUtils.isEmpty(monthlyPurchaseUrl)) {
                            MonthlyRate monthlyRate = new MonthlyRate();
                            monthlyRate.setAmount(resp.getString("monthlyPriceToDisplay"));
                            monthlyRate.setPurchaseUrl(monthlyPurchaseUrl);
                            monthlyRate.setDescription(resp.getString("monthlyTitleToDisplay"));
                            monthlyRates.add(monthlyRate);
                        }
                    }

                    monthlyFooterText = resp.optString("monthlyFooterTextToDisplay");

                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (!monthlyRates.isEmpty()) {
                    monthlyTab.setVisibility(View.VISIBLE);
                }

                // End of the detail, events and monthly chain, so the progress bar raised in
                // getLocationDetail is hidden here.
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Reads only element 0 of the array; any missing key throws JSONException, which aborts the
     * rest of the binding and leaves later views and buttons without data or listeners.
     */
    private void bindLotDetail(JSONArray locationDetail) {
        try {
            JSONObject parkingLotObj = locationDetail.getJSONObject(0).getJSONObject("ParkingLot");
            parkingLot = new ParkingLot(parkingLotObj);

            // Requires the host to be LotDetailActivity; any other host throws ClassCastException
            // here.
            LotDetailActivity lotDetailActivity = (LotDetailActivity) getActivity();
            lotDetailActivity.updateTitle(parkingLot.getLocationName());

            // A ParkingLotSite, which later supplies the coupon's prices, is attached only when
            // "hasCoupon" is 1.
            if (locationDetail.getJSONObject(0).getInt("hasCoupon") == 1) {
                JSONObject parkingLotSiteObj = locationDetail.getJSONObject(0).getJSONObject("ParkingLotSite");
                ParkingLotSite site = new ParkingLotSite(parkingLotSiteObj);
                parkingLot.setParkingLotSite(site);
            }

            // getString turns a numeric value into text, so this test works whether the field
            // holds the string "false" or a count; getInt then parses the count.
            if (!locationDetail.getJSONObject(0).getString("nonCouponRate").equals("false")) {
                JSONObject nonCouponRatesObj = locationDetail.getJSONObject(0).getJSONObject("NonCouponRates");
                int nonCouponRate = locationDetail.getJSONObject(0).getInt("nonCouponRate");
                ArrayList<StandardRate> standardRates = new ArrayList<>(nonCouponRate);
                // Keys are numbered from 1: a count of 2 reads title_1/price_1 and then
                // title_2/price_2, giving two StandardRate entries in that order.
                for (int i = 1; i < nonCouponRate + 1; i++) {
                    StandardRate rate = new StandardRate();
                    rate.setTitle(nonCouponRatesObj.getString("title_" + i));
                    rate.setPrice(nonCouponRatesObj.getString("price_" + i));
                    standardRates.add(rate);
                }
                parkingLot.setStandardRates(standardRates);
            }
            JSONObject cityObj = locationDetail.getJSONObject(0).getJSONObject("City");
            // The time zone must be set here, before loadEvents runs, because event parsing reads
            // it from the lot.
            parkingLot.setDateTimeZone(DateTimeZone.forID(cityObj.getString("time_zone")));
            parkingLot.setCityStyle(cityObj.getString("name"));

            // Opens the daily tab with the fully built lot; it does nothing if the daily tab is
            // already selected.
            selectTab(dailyTab);

            ImageView companyLogo = (ImageView) rootView.findViewById(R.id.company_logo);
            companyLogo.setImageResource(Utils.getParentCompanyLogo(parkingLot.getParentCompanyId(), Utils.PARKING_LOGO_TEXT));

            TextView entrance = (TextView) rootView.findViewById(R.id.entrance);
            entrance.setText(parkingLot.getEntrance());

            TextView address = (TextView) rootView.findViewById(R.id.address);
            address.setText(parkingLot.getLotAddress());

            rootView.findViewById(R.id.additional_information).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(LotAdditionalInformationActivity.newIntent(getActivity(), parkingLot));
                }
            });

            final View call = rootView.findViewById(R.id.call_container);
            // The call button appears only with a non-empty phone number on a device with
            // telephony; ACTION_DIAL opens the dialer with the number filled in instead of placing
            // the call.
            if (!"".equals(parkingLot.getPhone()) && DeviceUtils.hasTelephony(getContext())) {
                call.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String phoneUri = "tel:" + parkingLot.getPhone();
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneUri));
                        startActivity(callIntent);
                    }
                });
            } else {
                call.setVisibility(View.GONE);
            }

            final View textNGo = rootView.findViewById(R.id.text_n_go_container);
            if (parkingLot.isIs_zingle_active()) {
                textNGo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Action code "3" with the SMS number makes the dialog call execute, which
                        // passes the number to the host listener.
                        Utils.textngoDialog(activity, LotDetailFragment.this, "3", parkingLot.getZingle_sms_number());
                    }
                });
            } else {
                textNGo.setVisibility(View.GONE);
            }

            final View favoriteContainerView = rootView.findViewById(R.id.favorite_container);
            favoriteContainerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same insert both adds and removes a favorite; a returned "DELETED" means
                    // the favorite was removed, and any other result is treated as added.
                    String result = addFavorite();
                    if (result.equals("DELETED")) {
                        favoriteContainerView.setActivated(false);
                    } else {
                        favoriteContainerView.setActivated(true);
                    }
                }
            });
            // The initial highlight comes from a provider query, so it matches the saved state
            // each time the lot is bound.
            favoriteContainerView.setActivated(isFavorite());

            rootView.findViewById(R.id.directions_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDirections();
                }
            });

            rootView.findViewById(R.id.park_here_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the main screen on its where-I-parked menu item.
                    MainActivity.start(getActivity(), SideMenuItem.WHERE_I_PARKED);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener serves all three tabs; the daily tab is never hidden, while the events and
     * monthly tabs depend on their loaded lists.
     */
    private void setupTabs() {
        View.OnClickListener tabClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectTab(v);
            }
        };

        dailyTab.setOnClickListener(tabClickListener);
        eventsTab.setOnClickListener(tabClickListener);
        // The events and monthly tabs are hidden until their loads return at least one item; a
        // recreated view shows them again for the items already loaded.
        eventsTab.setVisibility(events == null || events.isEmpty() ? View.GONE : View.VISIBLE);
        monthlyTab.setOnClickListener(tabClickListener);
        monthlyTab.setVisibility(monthlyRates == null || monthlyRates.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Tabs are matched by view identity; tapping the selected tab again does nothing, so its
     * fragment is not rebuilt. Each switch replaces the child in the tab container with a new
     * fragment built from the current lot and lists.
     */
    private void selectTab(View tab) {
        if (tab == dailyTab) {
            if (!dailyTab.isSelected()) {
                dailyTab.setSelected(true);
                eventsTab.setSelected(false);
                monthlyTab.setSelected(false);
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.tab_fragment_container, DailyRatesFragment.newInstance(parkingLot))
                        .commit();
            }
        } else if (tab == eventsTab) {
            if (!eventsTab.isSelected()) {
                dailyTab.setSelected(false);
                eventsTab.setSelected(true);
                monthlyTab.setSelected(false);
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.tab_fragment_container, EventsFragment.newInstance(parkingLot, events))
                        .commit();
            }
        } else if (tab == monthlyTab) {
            if (!monthlyTab.isSelected()) {
                dailyTab.setSelected(false);
                eventsTab.setSelected(false);
                monthlyTab.setSelected(true);
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.tab_fragment_container, MonthlyFragment.newInstance(parkingLot, monthlyRates, monthlyFooterText))
                        .commit();
            }
        }
    }

    /**
     * Passes the coupon's provider row id and the lot coordinates as strings for the coupon detail
     * screen.
     */
    private void openCouponDetail(int insertedId) {
        Intent intent = new Intent(activity, CouponDetailActivity.class);
        intent.putExtra("_id", String.valueOf(insertedId));
        intent.putExtra("location_lat", String.valueOf(latitude));
        intent.putExtra("location_lng", String.valueOf(longitude));
        activity.startActivity(intent);
    }

    /**
     * Also reached from execute with action "5" when the failure dialog retries; it relies on
     * parkingLot already being bound.
     */
    public void getMobileCoupon() {
        progressBar.setVisibility(View.VISIBLE);
        ApiConnection.getCoupon(String.valueOf(parkingLot.getId()), userId, new HttpApiAdapter() {

            @Override
            public void onSuccess(int statusCode, Object response) {
                progressBar.setVisibility(View.INVISIBLE);
                JSONArray jResponse = (JSONArray) response;

                Log.d(logTag, response.toString());

                try {
                    int error = jResponse.getJSONObject(0).getInt("error");
                    // Any "error" value other than 1 counts as success; the code and expiration
                    // date are stored first, so the detail screen opens on the saved row.
                    if (error != 1) {

                        // Extract coupon details
                        String code = jResponse.getJSONObject(0).getString("code");
                        String expirationDate = jResponse.getJSONObject(0).getString("expirationDate");
                        int insertedId = saveCouponToDb(code, expirationDate);

                        openCouponDetail(insertedId);

                        progressBar.setVisibility(View.INVISIBLE);

                    } else {
                        // The get coupon was returned in error from the server
                        Toast.makeText(activity, R.string.get_coupon_error, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                progressBar.setVisibility(View.INVISIBLE);
                if (errorDialog != null) errorDialog.cancel();
                // Action code "5" makes the dialog's retry call getMobileCoupon again.
                errorDialog = Utils.dialogNetworkFailed(activity, LotDetailFragment.this, "5");
                error.printStackTrace();
            }
        });
    }

    /**
     * The source comes from the saved "lat" and "lng" preferences, "0,0" when none are stored; the
     * destination is the lot, e.g. 40.7 and -74.0 give "40.7,-74.0". The dialog with action "2"
     * hands both strings back to execute.
     */
    private void openDirections() {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String source = sharedPreferences.getString("lat", "0") + "," +
                sharedPreferences.getString("lng", "0");
        String destination = latitude + "," + longitude;
        Utils.leaveAppDialogForDrivingDirection(activity, this, "2", source, destination);
    }

    /**
     * Builds a Google Maps URL with saddr and daddr and dirflg=d, which asks for driving
     * directions; ACTION_VIEW lets any app that handles the URL open it.
     */
    private void launchMapsDirections(String source, String destination) {
        startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("https://maps.google.com/maps?saddr=" + source + "&daddr=" + destination + "&dirflg=d")));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.lot_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the share item is handled here; every item still goes on to the superclass.
        switch (item.getItemId()) {
            case R.id.action_share:
                shareLot(parkingLot);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one ACTION_SEND intent per app that accepts text/plain, each pinned to that app's
     * package, with the shorter Twitter text for Twitter and the common text for the rest. Nothing
     * happens when the lot is not yet bound or no app can share.
     */
    private void shareLot(ParkingLot lot) {
        if (lot != null) {
            Log.d(logTag, "sharing...");
            List<Intent> targetedShareIntents = new ArrayList<Intent>();

            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            List<ResolveInfo> resInfos = activity.getPackageManager().queryIntentActivities(share, 0);
            if (!resInfos.isEmpty()) {
                for (ResolveInfo info : resInfos) {
                    Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                    targetedShare.setType("text/plain"); // put here your mime type
                    if (Utils.isTwitterIntent(info)) {
                        targetedShare.putExtra(Intent.EXTRA_TEXT, lot.getShareText(ParkingLot.TWITTER_COMMON));
                    } else {
                        targetedShare.putExtra(Intent.EXTRA_TEXT, lot.getShareText(ParkingLot.COMMON));
                    }

                    targetedShare.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_lot_email_subject));
                    targetedShare.setPackage(info.activityInfo.packageName);
                    targetedShareIntents.add(targetedShare);
                }
                // The list holds one intent per resolved app, so it has at least one here; the
                // first becomes the chooser's main intent and is removed so it is not listed twice
                // among the extra intents.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                startActivity(chooserIntent);
            }
        }
    }

    /**
     * Inserts one coupon row built from the lot and returns its provider id. Site prices are
     * numbered from 1 in the map's iteration order: two entries give price_title_1/price_1 and
     * price_title_2/price_2.
     */
    private int saveCouponToDb(String qrCode, String expirationDate) {
        // Save the new coupon to the database
        Uri couponTableUri = DbProvider.COUPON_URI;
        ContentValues newValues = new ContentValues();

        newValues.put("expiration_date", expirationDate);
        newValues.put("location_id", parkingLot.getId());
        newValues.put("location_name", parkingLot.getLocationName());
        newValues.put("location_address", parkingLot.getLotAddress());
        newValues.put("location_address_1", parkingLot.getAddress_line1());
        newValues.put("location_address_2", parkingLot.getAddress_line2());
        newValues.put("location_entrance", parkingLot.getEntrance());
        newValues.put("city_name", parkingLot.getCityStyle());
        newValues.put("location_lat", parkingLot.getLat());
        newValues.put("location_lng", parkingLot.getLng());
        newValues.put("location_parent_company_id", parkingLot.getParentCompanyId().getId());

        ParkingLotSite site = parkingLot.getParkingLotSite();
        if (site != null) {
            int priceCount = 1;
            for (Map.Entry<String, String> entry : site.getPrices().entrySet()) {
                newValues.put("price_title_" + priceCount, entry.getKey());
                newValues.put("price_" + priceCount, entry.getValue());
                priceCount++;
            }
        }

        try {
            Bitmap qrBitmap = Utils.generateQR(qrCode);
            byte[] byteArray = Utils.bitmapAsByteArray(qrBitmap);
            newValues.put("barcode", qrCode);
            newValues.put("barcode_image", byteArray);
        } catch (WriterException e) {
            Toast.makeText(activity, "QR code couldn't be generated", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        Uri couponUri = activity.getContentResolver().insert(couponTableUri, newValues);
        Log.d(logTag, newValues.toString());

        // The new row id is taken from the last path segment of the returned Uri; a non-numeric
        // segment would throw NumberFormatException.
        return Integer.valueOf(couponUri.getLastPathSegment());
    }

    /**
     * Returns the provider's result Uri as a string so the click handler can tell an added
     * favorite from a removed one.
     */
    private String addFavorite() {
        Uri favoritesTableUri = DbProvider.FAVORITES_URI;
        ContentValues newValues = new ContentValues();

        newValues.put("location_id", parkingLot.getId());
        newValues.put("location_name", parkingLot.getLocationName());
        newValues.put("location_address", parkingLot.getLotAddress());
        newValues.put("location_lat", parkingLot.getLat());
        newValues.put("location_lng", parkingLot.getLng());
        newValues.put("location_parent_company_id", parkingLot.getParentCompanyId().getId());
        newValues.put("location_coupon", parkingLot.getHasCoupon());

        Uri favoriteUri = activity.getContentResolver().insert(favoritesTableUri, newValues);
        return favoriteUri.toString();
    }

    /**
     * Queries the single-row Uri for this lot's id with no projection or selection; any row means
     * the lot is a favorite, and a null cursor counts as not a favorite.
     */
    private boolean isFavorite() {
        String sortOrder = null;
        String[] projection = null;
        String[] selectionArgs = null;
        String selectionClause = null;
        Uri favoritesTableSingleUri = Uri.parse(DbProvider.FAVORITES_URI + "/" + parkingLot.getId());
        Cursor cursor = activity.getContentResolver().query(favoritesTableSingleUri, projection, selectionClause, selectionArgs, sortOrder);
        if (cursor == null) {
            return false;
        } else if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Dispatches the action codes that the Utils dialogs send back: "1" a button title, "2" source
     * and destination, "3" the SMS number, "4" the location id to refetch, "5" a coupon retry. Any
     * other code is ignored.
     */
    @Override
    public void execute(String... parms) {
        String action = parms[0];
        if (action.equals("1")) {
            buttonListener.onButtonClicked(parms[1]);
        } else if (action.equals("2")) {
            launchMapsDirections(parms[1], parms[2]);
        } else if (action.equals("3")) {
            buttonListener.onTextngoButtonClicked(parms[1]);
        } else if (action.equals("4")) {
            getLocationDetail(parms[1]);
        } else if (action.equals("5")) {
            getMobileCoupon();
        }
    }

    /**
     * Implemented by the host activity; onMapClicked fires for taps on the map or its marker, and
     * the other two receive the values passed through execute.
     */
    public interface OnButtonClickedListener {
        public void onButtonClicked(String title);

        public void onTextngoButtonClicked(String number);

        public void onMapClicked();
    }
}
