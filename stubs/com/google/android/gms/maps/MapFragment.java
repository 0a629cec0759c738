// Stand-in for Google Maps' MapFragment (a framework Fragment): its plain view holds a GoogleMap stand-in.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new FrameLayout(inflater.getContext());
        map = new GoogleMap(view);
        return view;
    }

    /** The map once the view exists: at once for a fragment declared in a layout. */
    public GoogleMap getMap() {
        return map;
    }
}
