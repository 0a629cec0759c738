/*
 * Extends the support map fragment to pass its GoogleMap to a single MapCallback once the map is
 * ready. setMapCallback must be called before that happens, because the ready listener calls
 * mapCallback without a null check.
 */
package com.teldaria.national;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

public class MyMapFragment extends SupportMapFragment {
    
    public interface MapCallback {
        void onMapReady(GoogleMap map);
    }
    
    private MapCallback mapCallback;
    
    public void setMapCallback(MapCallback callback) {
        mapCallback = callback;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                mapCallback.onMapReady(map);
            }
        });
    }
    
}
