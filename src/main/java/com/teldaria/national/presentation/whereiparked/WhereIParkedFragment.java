/*
 * Reads the parked spot and the last known position from "MyPrefs" when the view is built, and
 * fills the label and button from them. The button asks the hosting activity, which must implement
 * FragmentTransitionListener, to show the form at the chosen coordinates.
 */
package com.teldaria.national.presentation.whereiparked;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teldaria.national.FragmentTransitionListener;
import com.teldaria.national.R;

/**
 * Where I Parked: the spot saved by WhereIParkedFormFragment, or none yet. The button opens the
 * form on the saved spot, or on the current position to save a new one.
 */
public class WhereIParkedFragment extends Fragment {

	public static WhereIParkedFragment newInstance() {
		return new WhereIParkedFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_where_iparked, container, false);
		SharedPreferences settings = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		final String savedLat = settings.getString("WHEREIPARKED_LAT", null);
		final String savedLng = settings.getString("WHEREIPARKED_LNG", null);
		// A spot counts as saved only when both coordinates are present; a lone latitude is
		// ignored.
		final boolean saved = savedLat != null && savedLng != null;

		TextView spot = (TextView) rootView.findViewById(R.id.spot);
		Button button = (Button) rootView.findViewById(R.id.edit_spot);
		if (saved) {
			spot.setText(getString(R.string.whereiparked_spot, savedLat, savedLng,
					settings.getString("WHEREIPARKED_NOTES", "")));
			button.setText(R.string.whereiparked_show_spot);
		} else {
			spot.setText(R.string.whereiparked_no_spot);
			button.setText(R.string.whereiparked_save_spot);
		}
		// Without a saved spot, the form opens at the stored current position, or at 0,0 when
		// there is none.
		final String lat = saved ? savedLat : settings.getString("lat", "0");
		final String lng = saved ? savedLng : settings.getString("lng", "0");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((FragmentTransitionListener) getActivity()).onNavigateToNewFragment(
						WhereIParkedFormFragment.newInstance(Double.valueOf(lat), Double.valueOf(lng)));
			}
		});
		// The label is filled only here, so a spot saved later shows only once the view is created
		// again.
		return rootView;
	}
}
