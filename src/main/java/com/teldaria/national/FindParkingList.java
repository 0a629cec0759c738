/*
 * Shows the parking lots handed to fillListView in a list, with a quick-buy action per row. In
 * attraction or zone search mode of the parent HomeFragment it adds a header with an address and a
 * directions button, plus a child map. The map is centred on the searched point and marks every
 * lot. Markers are drawn in fillListView if the map is ready, otherwise in onMapReady once it
 * arrives. Quick buy and directions go out through ApiConnection and the Command dialog, and the
 * parent's loading flag covers the purchase request.
 */
package com.teldaria.national;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldaria.national.adapter.ParkingLotAdapter;
import com.teldaria.national.common.ApiConnection;
import com.teldaria.national.common.Command;
import com.teldaria.national.common.Utils;
import com.teldaria.national.model.CompanyId;
import com.teldaria.national.model.ParkingLot;
import com.teldaria.national.presentation.lots.LotDetailActivity;
import com.teldaria.national.presentation.lots.LotPurchaseWebViewActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONObject;

public class FindParkingList extends ListFragment implements MyMapFragment.MapCallback, ParkingLotAdapter.Listener ,Command {

    private HomeFragment homeFragment;
    private FragmentActivity activity;
    private View rootView;
    private View headerView;
    private GoogleMap map;
    private List<ParkingLot> lots;
    private ParkingLotAdapter adapter;
    private static float defaultZoom = 15f ;
    private MyMapFragment mapFragment;
    private final String tag = FindParkingList.class.getSimpleName();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (FragmentActivity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_find_parking_list, container, false);
        // The cast requires this fragment to be a child of a HomeFragment; other parents throw
        // ClassCastException.
        homeFragment = (HomeFragment) getParentFragment() ;
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // In search mode row 0 is the header, so position 3 maps to lots index 2;
                // otherwise positions match lots directly.
                int index = (homeFragment.isSearchByAttraction() || homeFragment.isSearchByZone()) ? position - 1 : position;
                // The header view has no parking lot behind it
                if (index < 0) {
                    return;
                }
                ParkingLot parkingLot = lots.get(index);
                Intent intent = new Intent(activity,LotDetailActivity.class);
                intent.putExtra("TITLE", parkingLot.getLocationName());
                intent.putExtra("ID", String.valueOf(parkingLot.getId()));
                intent.putExtra("LAT", String.valueOf(parkingLot.getLat()));
                intent.putExtra("LNG", String.valueOf(parkingLot.getLng()));
                activity.startActivity(intent);
            }
        });
        // headerView and the map exist only in these two modes, so setAddress and addMarkers rely
        // on one of them being active.
        if (homeFragment.isSearchByAttraction() || homeFragment.isSearchByZone()) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            headerView = inflater.inflate(R.layout.find_parking_list_header_view, null);
            getListView().addHeaderView(headerView);
            getListView().setEmptyView(rootView.findViewById(R.id.empty));
            FragmentManager fragmentManager = getChildFragmentManager();
            // After recreation the child manager may already hold the map fragment; either way its
            // callback is pointed at this instance.
            mapFragment = (MyMapFragment) fragmentManager.findFragmentById(R.id.map);
            if (mapFragment == null) {
                mapFragment = new MyMapFragment();
                mapFragment.setMapCallback(this);
                fragmentManager.beginTransaction().replace(R.id.map, mapFragment).commit();
            } else {
                mapFragment.setMapCallback(this);
            }
        }
    }

    /**
     * The first call creates the adapter with this fragment as its listener for onQuickBuy; later
     * calls pass the new list to the existing adapter instead.
     */
    public void fillListView(List<ParkingLot> lots) {
        this.lots = lots;
        addMarkers(lots);
        if (adapter == null) {
            adapter = new ParkingLotAdapter(activity, R.layout.list_view_item_parkinglot, lots,this);
            setListAdapter(adapter);
        }else{
            adapter.updateData(lots);
        }
    }

    private void addMarkers(List<ParkingLot> lots) {
        if(homeFragment.isSearchByAttraction() || homeFragment.isSearchByZone()){
            try{
                // Clearing first keeps markers from an earlier fill from piling up.
                map.clear();
                // The parent's search result must be JSON with numeric "lat" and "lng"; the camera
                // jumps there at zoom 15.
                JSONObject searchObject = new JSONObject(homeFragment.getSearchResult());
                double lat = searchObject.getDouble("lat");
                double lng = searchObject.getDouble("lng");
                LatLng latlng = new LatLng(lat,lng);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlng, defaultZoom);
                map.moveCamera(cameraUpdate);
                // One MarkerOptions is reused for every marker. The three listed companies get
                // their own icon; a lot of any other company gets the plain lot marker.
                MarkerOptions markerOptions = new MarkerOptions();
                // The searched point itself gets the logo pin before any lot marker.
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.logo_pin));
                markerOptions.position(latlng);
                map.addMarker(markerOptions);
                for (ParkingLot lot : lots) {
                    if (lot.getParentCompanyId().equals(CompanyId.CPS)) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_globo_yellow));
                    } else if (lot.getParentCompanyId().equals(CompanyId.STANDARD_PARKING)) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_globo_black));
                    }else if(lot.getParentCompanyId().equals(CompanyId.SP)){
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_globo_sp));
                    }else{
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.lot_map_marker));
                    }
                    // Only icon and position change per lot; each addMarker call draws a separate
                    // marker from the current settings.
                    markerOptions.position(new LatLng(lot.getLat(), lot.getLng()));
                    map.addMarker(markerOptions);
                }
            }catch (Exception e) {
                // Every exception is caught here, including a map still null before onMapReady, so
                // markers are skipped here and onMapReady draws them.
                e.printStackTrace() ;
            }
        }
    }

    /**
     * Fills the header address. The origin is the parent's coordinates as "lat,lng", for example
     * "40.1,-3.5". Tapping the directions icon opens the leave-app dialog with this Command, the
     * origin and the destination latLng.
     */
    public void setAddress(String address, final String latLng) {
        TextView addressView = (TextView) headerView.findViewById(R.id.address);
        addressView.setText(address);
        final String origin = String.valueOf(homeFragment.getLat()) + "," + String.valueOf(homeFragment.getLng());
        ImageView do_direction = (ImageView) headerView.findViewById(R.id.attraction_direction);
        do_direction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.leaveAppDialogForDrivingDirection(activity, FindParkingList.this, origin, latLng);
            }
        });
    }

    /**
     * Opens the directions from origin to destination in
     * the google maps application
     *
     * @param origin      The origin address for directions
     * @param destination The destination address for directions
     */
    private void openDirections(String origin, String destination) {

        // For example, origin "40.1,-3.5" and destination "40.2,-3.6" produce
        // saddr=40.1,-3.5&daddr=40.2,-3.6.
        String urlOpenActivityInGoogleMaps = "https://maps.google.com/maps?saddr=" + origin + "&daddr=" + destination;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlOpenActivityInGoogleMaps));
        startActivity(intent);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Only the first map is kept; later callbacks return at once.
        if (this.map != null) {
            return;
        }
        this.map = map;
        // A null map leads to a Google Play Services check, and an error dialog is shown if they
        // are not available; 1001 is passed through as the dialog's request code.
        if (this.map == null) {
            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
            if (status != ConnectionResult.SUCCESS) { // Google Play Services are
                // not available
                int requestCode = 1001;
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, activity, requestCode);
                dialog.show();
            }
        } else {
            // Gestures, zoom controls and compass are turned off, so the map only shows the search
            // area.
            this.map.getUiSettings().setAllGesturesEnabled(false);
            this.map.getUiSettings().setZoomControlsEnabled(false);
            this.map.getUiSettings().setCompassEnabled(false);
            // Lots that arrived before the map are drawn now.
            if (lots != null) {
                addMarkers(lots);
            }
        }
    }

    @Override
    public void execute(String... params) {
        // Expects params[0] as the origin and params[1] as the destination, the order setAddress
        // hands them to the dialog.
        openDirections(params[0],params[1]);
    }

    @Override
    public void onQuickBuy(ParkingLot parkingLot) {
        ((HomeFragment) getParentFragment()).setLoading(true);
        // Turns on the parent's loading state, then sends the lot's quick rate id, lot id and cape
        // id with the parent's start and end times.
        ApiConnection.checkOutDailyRate(0L, parkingLot.getQuickRate().getId(), parkingLot.getId(), parkingLot.getCapeId(), ((HomeFragment) getParentFragment()).getStart(), ((HomeFragment) getParentFragment()).getEnd(), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // If the fragment is no longer attached when the reply arrives, the reply is
                // ignored. Otherwise the body is decoded as UTF-8 and the HTML is handed to the
                // purchase web view.
                if (getActivity() != null) {
                    ((HomeFragment) getParentFragment()).setLoading(false);
                    try {
                        String html = new String(responseBody,"UTF-8");
                        LotPurchaseWebViewActivity.start(getContext(), html);
                    } catch (UnsupportedEncodingException e) {
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure only clears the loading state; nothing is shown to the user.
                if (getActivity() != null) {
                    ((HomeFragment) getParentFragment()).setLoading(false);
                }
            }
        });
    }
}
