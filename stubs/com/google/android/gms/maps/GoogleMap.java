// Stand-in for Google Maps' GoogleMap: no renderer; keeps markers, camera (Web Mercator) and listeners, and lets a test tap.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private int nextMarkerId;
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private boolean idlePending;
    private OnMapClickListener onMapClick;
    private OnMarkerClickListener onMarkerClick;
    private OnInfoWindowClickListener onInfoWindowClick;
    private OnCameraIdleListener onCameraIdle;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(View view) {
        this.view = view;
    }

    /** Only the normal map exists here. */
    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClick = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClick = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClick = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdle = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, markers);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves at once; the camera-idle listener hears of it on the main thread, once per burst of moves. */
    public void moveCamera(CameraUpdate update) {
        // There is no main-thread check here, whereas Google Maps throws IllegalStateException
        // when the camera is moved from another thread.
        if (update.bounds == null) {
            camera = CameraPosition.fromLatLngZoom(update.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom)));
        } else {
            LatLngBounds b = update.bounds;
            // Before layout, the screen size is used in place of the view's, whereas Google Maps
            // throws IllegalStateException because the map size is still 0.
            double pad = 2 * update.padding / view.getResources().getDisplayMetrics().density, w = width() - pad, h = height() - pad;
            double span = (b.northeast.longitude - b.southwest.longitude + 360.0) % 360.0;
            if (w <= 0 || h <= 0)
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): View size is too small after padding is applied.");
            double zoom = Math.min(log2(w / 256 / (span / 360)), log2(h / 256 / (y(b.southwest.latitude) - y(b.northeast.latitude))));
            camera = CameraPosition.fromLatLngZoom(new LatLng(lat((y(b.southwest.latitude) + y(b.northeast.latitude)) / 2), b.getCenter().longitude),
                    (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        }
        if (!idlePending) {
            idlePending = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    idlePending = false;
                    if (onCameraIdle != null)
                        onCameraIdle.onCameraIdle();
                }
            });
        }
    }

    /** No animation here: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** The map view's area (its size in dp, or the screen's before layout) at the camera's centre and zoom. */
    public Projection getProjection() {
        double world = 256 * Math.pow(2, camera.zoom), halfW = width() / 2 / world, halfH = height() / 2 / world;
        double cy = y(camera.target.latitude), lng = camera.target.longitude;
        LatLng sw = new LatLng(lat(Math.min(1, cy + halfH)), halfW >= 0.5 ? -180 : lng - halfW * 360);
        LatLng ne = new LatLng(lat(Math.max(0, cy - halfH)), halfW >= 0.5 ? Math.nextDown(180.0) : lng + halfW * 360);
        return new Projection(new VisibleRegion(new LatLngBounds(sw, ne)));
    }

    /** Test hook: the markers now on the map, in the order added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Test hook: a tap on a marker. Unless the listener consumes it, the info window opens and the camera centres on it. */
    public void tapMarker(Marker marker) {
        if (onMarkerClick != null && onMarkerClick.onMarkerClick(marker))
            return;
        if (infoWindowAdapter != null && infoWindowAdapter.getInfoWindow(marker) == null)
            infoWindowAdapter.getInfoContents(marker);
        moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
    }

    /** Test hook: a tap on an empty part of the map. */
    public void tapMap(LatLng point) {
        if (onMapClick != null)
            onMapClick.onMapClick(point);
    }

    /** Test hook: a tap on a marker's open info window. */
    public void tapInfoWindow(Marker marker) {
        if (onInfoWindowClick != null)
            onInfoWindowClick.onInfoWindowClick(marker);
    }

    private double width() {
        DisplayMetrics m = view.getResources().getDisplayMetrics();
        return (view.getWidth() > 0 ? view.getWidth() : m.widthPixels) / m.density;
    }

    private double height() {
        DisplayMetrics m = view.getResources().getDisplayMetrics();
        return (view.getHeight() > 0 ? view.getHeight() : m.heightPixels) / m.density;
    }

    /** Web Mercator: latitude to 0 (north edge) .. 1 (south edge), and back. */
    private static double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
