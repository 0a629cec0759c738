// Stand-in for Google Maps' Marker: a pin kept in its map's marker list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final String id;
    private final List<Marker> map;
    private final LatLng position;
    private BitmapDescriptor icon;

    public Marker(String id, MarkerOptions options, List<Marker> map) {
        if (options.getPosition() == null)
            throw new IllegalArgumentException("no position");
        this.id = id;
        this.map = map;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Only stores the image, which nothing here reads; Google Maps redraws the pin.
     */
    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void remove() {
        map.remove(this);
    }
}
