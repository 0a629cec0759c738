/*
 * Shows parking lots as price-labelled markers on a Google map held in a child SupportMapFragment,
 * and opens LotDetailActivity when a lot's marker or info window is tapped. The map arrives
 * asynchronously in onMapReady, which installs the listeners and then calls onMapDisplayed on a
 * HomeFragment or MyFavoritesFragment parent. Most public methods are guarded and do nothing or
 * return null until then; addPinAtMyPosition and removeMarkers are not guarded. lotsByMarkerId
 * links each map marker back to its lot for the info window and click handlers. selectedMarker,
 * selectedLotId and normalIcon together track the tapped lot so its icon can be put back later.
 */
package com.teldaria.national;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaria.national.model.CompanyId;
import com.teldaria.national.model.ParkingLot;
import com.teldaria.national.presentation.lots.LotDetailActivity;
import com.teldaria.national.utils.UIUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FindParkingMap extends Fragment implements MyMapFragment.MapCallback, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback
{
    private static final String tag = FindParkingMap.class.getSimpleName();
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    private FragmentActivity activity;
    /**
     * The single pin for the user's position, kept so it can be replaced and re-added after
     * googleMap.clear() wipes all markers.
     */
    private Marker myPositionMarker;
    /**
     * Marker of the last tapped lot, with normalIcon as the icon written back onto it when the
     * selection is cleared.
     */
    private Marker selectedMarker;
    private BitmapDescriptor normalIcon;

    /**
     * Lots drawn so far, keyed by lot id; the selection is only reset against it, and only
     * removeMarkers empties it.
     */
    private Map<Long, ParkingLot> lotsById = new LinkedHashMap<Long, ParkingLot>();
    private HashMap<String, ParkingLot> lotsByMarkerId = new HashMap<String, ParkingLot>();
    /**
     * Static, so shared by every instance; drawMarkers resets it to null first, so an empty lot
     * list leaves it null and moveMapToBoundaries then does nothing.
     */
    private static LatLngBounds markerBounds;
    private static int defaultZoom = 15;
    /**
     * Zero means no lot is selected.
     */
    private long selectedLotId;
    public static FindParkingMap newInstance()
    {
        return new FindParkingMap();
    }


    public FindParkingMap()
    {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host is a FragmentActivity; any other Context makes this cast throw.
        activity = (FragmentActivity) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View mapView = inflater.inflate( R.layout.fragment_find_parking_map, container, false);

        //only instantiate the map fragment once
        if(mapFragment == null) {
            final FragmentManager childFM = getChildFragmentManager();
            mapFragment = SupportMapFragment.newInstance();
            childFM.beginTransaction().replace(R.id.map, mapFragment).commit();
            mapFragment.getMapAsync(this);
        }
        return mapView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if(googleMap == null){
            // With no map, checks Google Play Services and shows its error dialog; request code
            // 1001 is the case handled in onActivityResult.
            int code =  GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
            if (code !=ConnectionResult.SUCCESS)
            {
                GooglePlayServicesUtil.getErrorDialog(code, activity, 1001).show();
            }

        }
        else{
            this.googleMap = googleMap;
            this.googleMap.setOnMarkerClickListener(this);
            this.googleMap.setOnInfoWindowClickListener(this);
            // getInfoWindow always returns a full custom view, so getInfoContents is not used; the
            // lot is looked up by marker id.
            this.googleMap.setInfoWindowAdapter( new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker)
                {
                    ParkingLot currentSelectedParkingLot = lotsByMarkerId.get(marker.getId());
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = inflater.inflate(R.layout.lot_detailed_marker, null);
                    ImageView logo = (ImageView) v.findViewById(R.id.logo);
                    TextView title = (TextView) v.findViewById(R.id.title);
                    TextView description = (TextView) v.findViewById(R.id.description);
                    ImageView coupon = (ImageView) v.findViewById(R.id.coupon);
                    // Coupon icon starts hidden and is shown only when getHasCoupon() is exactly
                    // 1.
                    coupon.setVisibility(View.INVISIBLE);
                    if (currentSelectedParkingLot.getHasCoupon() == 1){
                        coupon.setVisibility(View.VISIBLE);
                   }
                    title.setText(currentSelectedParkingLot.getLocationName());
                    description.setText(currentSelectedParkingLot.getLotAddress());
                    // Logo is picked by parent company id; any other id keeps whatever image the
                    // layout defines.
                    if(currentSelectedParkingLot.getParentCompanyId().equals(CompanyId.CPS)){
                        logo.setImageResource(R.drawable.logo_yellowcircle);
                    }
                    else if (currentSelectedParkingLot.getParentCompanyId().equals(CompanyId.STANDARD_PARKING)){
                        logo.setImageResource(R.drawable.logo_black);
                    }
                    else if (currentSelectedParkingLot.getParentCompanyId().equals(CompanyId.SP)){
                        logo.setImageResource(R.drawable.logo_sp);
                    }
                    return v;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }

            });
            if(getParentFragment() instanceof HomeFragment) {
                // For a HomeFragment parent the first view is the parent's coordinates at
                // defaultZoom, unanimated, which also drops the position pin.
                moveCamera(((HomeFragment) getParentFragment()).getLat(), ((HomeFragment) getParentFragment()).getLng(), defaultZoom, false);
                this.googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        CameraPosition cameraPosition = FindParkingMap.this.googleMap.getCameraPosition();
                        // Keeps zoom at 13 or closer: idling at zoom 11 animates back to 13 on the
                        // same centre, and that animation ends in another idle callback. The
                        // parent is told on every idle, including that one.
                        if ( FindParkingMap.this.googleMap.getCameraPosition().zoom <13){
                            LatLng pos = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
                            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(pos, 13);
                            FindParkingMap.this.googleMap.animateCamera(update);
                        }
                        ((HomeFragment) getParentFragment()).getBoundLots();

                    }
                });
            }
            this.googleMap.setOnMapClickListener( new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Tapping empty map clears the selection and restores its icon, but only while
                    // the selected lot id is still in lotsById.
                    if(selectedMarker != null && lotsById.containsKey(selectedLotId)){
                    selectedMarker.setIcon(normalIcon);
                    selectedMarker = null;
                    selectedLotId = 0;
                    }
                }
            } );
            // Only these two parent types are told the map is ready.
            if (getParentFragment() instanceof HomeFragment)
                ((HomeFragment) getParentFragment()).onMapDisplayed();
            else if (getParentFragment() instanceof MyFavoritesFragment)
                ((MyFavoritesFragment) getParentFragment()).onMapDisplayed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(requestCode) {
            case 1001:

                // Cancelling the Play Services dialog ends the host activity, since the map cannot
                // work without it; other request codes go to super.
                if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(activity, "Google Play Services must be installed.",
                            Toast.LENGTH_SHORT).show();
                    activity.finish();
                }
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void moveMapToBoundaries(){
        // Fits all drawn lots with 100 px padding; does nothing before the map is ready or when no
        // markers were drawn.
        if(googleMap != null && markerBounds != null){
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(markerBounds, 100));
        }
    }

    public void moveCamera(double lat, double lng, float zoom, boolean animate)
    {
        // Zero stands for no zoom given: moveCamera(lat, lng, 0, true) animates to zoom 15.
        if(zoom == 0.0f)
            zoom = defaultZoom;

        if(googleMap != null) {
            LatLng pos = new LatLng(lat, lng);
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(pos, zoom);
            if(animate)
                googleMap.animateCamera(update);
            else
                googleMap.moveCamera(update);

            // The position pin follows every camera move made through this method.
            addPinAtMyPosition(pos);
        }
    }

    /**
     * Needs googleMap to be set; moveCamera and drawMarkers call it only after checking that.
     */
    public void addPinAtMyPosition(LatLng pos){
        if(myPositionMarker != null)
            myPositionMarker.remove();
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.logo_pin));
        options.position(pos);
        myPositionMarker = googleMap.addMarker(options);
    }

    private Bitmap createPriceMarkerBitmap(ParkingLot p)
    {

        // Builds a 40 dp square bitmap from the custom marker layout. With no quick rate it shows
        // "P" at size 16. Otherwise the cost is rounded to a whole dollar at size 10, so a cost of
        // 12.5 becomes "$13".
        int size = UIUtils.dpToPx(getContext(), 40);
        Bitmap bmp = Bitmap.createBitmap(size, size, Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        //render the marker layout into the bitmap
        View markerIcon = LayoutInflater.from(getContext()).inflate(R.layout.custom_marker, null);
        markerIcon.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        markerIcon.measure(size, size);
        markerIcon.layout(0, 0, size, size);


        markerIcon.buildDrawingCache();
        TextView priceView = (TextView)markerIcon.findViewById(R.id.price);
        if ( p.getQuickRate() == null)
        {
            priceView.setTextSize(16);
            priceView.setText("P");
        }
        else
        {
            priceView.setTextSize(10);
            int price = (int) Math.round(p.getQuickRate().getCost());
            priceView.setText("$" + price);
        }
        markerIcon.draw(canvas);
        return bmp;
    }

    /**
     * Redraws one marker per lot and rebuilds markerBounds. Nothing happens until the map is
     * ready. Lot entries from earlier calls stay in both maps, since nothing here removes them.
     */
    public void drawMarkers(List<ParkingLot> lots)
    {
        if(googleMap != null)
        {
            markerBounds = null;
            googleMap.clear();
            // clear() also removes the position pin, so it is put back at the position it had.
            if(myPositionMarker != null)
                addPinAtMyPosition(myPositionMarker.getPosition());

            for (ParkingLot p:lots) {
                lotsById.put(p.getId(), p);
                MarkerOptions options = new MarkerOptions();

                options.icon(BitmapDescriptorFactory.fromBitmap(createPriceMarkerBitmap(p)));
                options.position(new LatLng(p.getLat(), p.getLng()));
                Marker marker = googleMap.addMarker(options);
                lotsByMarkerId.put(marker.getId(), p);
                // If the selected lot is drawn again, the selection is dropped and the new marker
                // keeps its plain icon. The lookup uses the old marker's id, which stays in
                // lotsByMarkerId.
                if (selectedMarker != null) {
                    if ( lotsByMarkerId.get(selectedMarker.getId()).getId() == p.getId())
                    {
                        selectedMarker = null;
                        selectedLotId = 0;
                    }
                }
                LatLng point = new LatLng(p.getLat(), p.getLng());
                // The first lot gives a zero-size box, and each later lot widens it; two lots give
                // the box spanning both.
                if(markerBounds == null){
                    markerBounds = new LatLngBounds(point, point);
                }else{
                    markerBounds = markerBounds.including(point);
                }
            }
            if(getParentFragment() instanceof MyFavoritesFragment){
                MyFavoritesFragment fragment = ((MyFavoritesFragment)getParentFragment());
                // The favorites parent's flag is used once and cleared before moving, so later
                // redraws leave the camera where the user put it.
                if(fragment.moveToBoundaries()){
                    fragment.setMoveToBoundaries(false);
                    moveMapToBoundaries();
                }
            }
        }
    }

    public GoogleMap getMap() {
        return googleMap;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Markers without a lot, such as the position pin, are ignored. Returning true always
        // means the map's own click handling is skipped.
        ParkingLot lot = lotsByMarkerId.get(marker.getId());
        if (lot != null) {
            Log.d(tag, "clicked" + lot.getId());
            // The previous selection gets its icon back first. normalIcon is then rebuilt from the
            // new lot so it can be restored later.
            if (selectedMarker != null && lotsById.containsKey(selectedLotId))
                selectedMarker.setIcon(normalIcon);
            selectedLotId = lot.getId();
            selectedMarker = marker;
            normalIcon = BitmapDescriptorFactory.fromBitmap(createPriceMarkerBitmap(lot));
            Intent intent = new Intent(activity, LotDetailActivity.class);
            intent.putExtra("TITLE", lot.getLocationName());
            intent.putExtra("ID", String.valueOf(lot.getId()));
            intent.putExtra("LAT", String.valueOf(lot.getLat()));
            intent.putExtra("LNG", String.valueOf(lot.getLng()));
            activity.startActivity(intent);
        }

        return true;
    }



    public LatLngBounds getLatLngBounds(){
        // Null before the map is ready; otherwise the corners of the area currently on screen.
        if(googleMap == null)
            return null;
        return googleMap.getProjection().getVisibleRegion().latLngBounds;

    }

    /**
     * Not guarded, so it needs the map to be ready. Emptying lotsById also means later map or
     * marker taps no longer restore the previous selection's icon.
     */
    public void removeMarkers() {
     googleMap.clear();
        lotsById.clear();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Opens the same detail screen with the same string extras as onMarkerClick.
        ParkingLot lot = lotsByMarkerId.get(marker.getId());
        Intent intent = new Intent(activity, LotDetailActivity.class);
        intent.putExtra("TITLE", lot.getLocationName());
        intent.putExtra("ID", String.valueOf(lot.getId()));
        intent.putExtra("LAT", String.valueOf(lot.getLat()));
        intent.putExtra("LNG", String.valueOf(lot.getLng()));
        activity.startActivity(intent);
        Log.d(tag, "info window clicked");
    }
}
