// Stand-in for Google Maps' BitmapDescriptor (a marker image: a drawable resource id or a Bitmap).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final Object image;

    BitmapDescriptor(Object image) {
        this.image = image;
    }
}
