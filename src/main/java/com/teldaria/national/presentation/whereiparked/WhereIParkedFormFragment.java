/*
 * Screen for a saved parking spot: a static map with a car marker at the given coordinates, an
 * editable notes field, and buttons to save, delete, share or get driving directions. The
 * coordinates arrive through newInstance arguments, while the notes and the saved spot live in the
 * "MyPrefs" shared preferences under the WHEREIPARKED keys. onAttach must run first, because
 * setupViews and every dialog use the stored activity. Saving or deleting writes the preferences
 * synchronously and then leaves the screen through the activity's back handling. Directions start
 * from the position stored under the "lat" and "lng" preference keys.
 */
package com.teldaria.national.presentation.whereiparked;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldaria.national.FragmentTransitionListener;
import com.teldaria.national.MyMapFragment;
import com.teldaria.national.R;
import com.teldaria.national.common.Command;
import com.teldaria.national.common.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class WhereIParkedFormFragment extends Fragment implements MyMapFragment.MapCallback, Command, OnMapReadyCallback {

	private static final Integer DEFAULT_ZOOM = 15;

	private View rootView;
	private Double lat;
	private Double lng;

	private FragmentActivity activity;
	private SupportMapFragment mapFragment;
	private GoogleMap map;
	private FragmentTransitionListener transitionListener;
	private EditText notesField;

	/**
	 * Both values are unboxed by putDouble, so neither may be null.
	 */
	public static WhereIParkedFormFragment newInstance(Double lat, Double lng) {
		WhereIParkedFormFragment fragment = new WhereIParkedFormFragment();
		Bundle args = new Bundle();
		args.putDouble("lat", lat);
		args.putDouble("lng", lng);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		if (getArguments() != null) {
			// Without arguments, lat and lng stay null and the later string building renders them
			// as "null".
			this.lat = getArguments().getDouble("lat");
			this.lng = getArguments().getDouble("lng");
		}
	}

    /**
     * Assumes the host is an AppCompatActivity with a support action bar; the back arrow is shown
     * in the action bar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_holo_dark);

        this.rootView = inflater.inflate(R.layout.fragment_where_iparked_form, container, false);
         
        setupViews();

        return this.rootView;
    }

	private void setupViews() {
		// saveNotes writes the same file and keys, and confirmDelete
		// clears them.
		final SharedPreferences settings = this.activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

		final String initialNotes = settings.getString("WHEREIPARKED_NOTES", "");

		// The field is kept because saveNotes reads its text later.
		this.notesField = (EditText) this.rootView.findViewById(R.id.notes);
		this.notesField.setText(initialNotes);
		this.notesField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				// Returning true consumes the Done key; any other action falls through to the
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					saveNotes();
					return true;
				}
				return false;
			}
		});
		((Button) this.rootView.findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveNotes();
			}
		});

		((Button) this.rootView.findViewById(R.id.delete)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete();
			}
		});

		setupDirectionsButton();
	}

	private void saveNotes() {
		// Saving also stores this screen's coordinates, so the spot is recorded even when the
		// notes are empty.
		final String notes = this.notesField.getText().toString();
		final SharedPreferences settings = this.activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();

		// Coordinates are stored as strings, for example 40.5 becomes "40.5".
		editor.putString("WHEREIPARKED_LAT", String.valueOf(this.lat));
		editor.putString("WHEREIPARKED_LNG", String.valueOf(this.lng));
		editor.putString("WHEREIPARKED_NOTES", notes);
		// commit writes to disk synchronously before the dialog appears, unlike apply.
		editor.commit();

		AlertDialog.Builder dialog = Utils.messageDialog(
				this.activity,
				this.activity.getString(R.string.whereiparked_info_updated),
				getString(R.string.general_dialog_title_congratulations));
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Closes the dialog, hides the keyboard and then leaves the screen through the
				// activity's back handling.
				dialog.cancel();
				Utils.hideKeyboard(activity);
				WhereIParkedFormFragment.this.activity.onBackPressed();
			}
		});

		dialog.create().show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentManager fm = getChildFragmentManager();
		// A new map fragment is created and put into the child container each time the activity is
		// created; getMapAsync later calls onMapReady with the map.
		this.mapFragment = SupportMapFragment.newInstance();
		fm.beginTransaction().replace(R.id.map, this.mapFragment).commit();
		this.mapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Only the first map delivered is set up; later calls change nothing.
		if (this.map == null) {
			this.map = googleMap;
			if (this.map == null) {
				// When no map is available, Play Services is checked and its error dialog is shown
				// with request code 1001.
				int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.activity);
				if (status != ConnectionResult.SUCCESS) {
					Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(status, this.activity, 1001);
					errorDialog.show();
				}
			} else {
				// The map is a fixed preview: gestures, zoom controls and the compass are all
				// turned off.
				this.map.getUiSettings().setAllGesturesEnabled(false);
				this.map.getUiSettings().setZoomControlsEnabled(false);
				this.map.getUiSettings().setCompassEnabled(false);

				LatLng newLatLng = new LatLng(this.lat, this.lng);
				// Centers on the parked spot at zoom level 15.
				CameraUpdate center = CameraUpdateFactory.newLatLngZoom(newLatLng, DEFAULT_ZOOM);
				this.map.moveCamera(center);
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.car_pin));
				markerOptions.position(newLatLng);
				this.map.addMarker(markerOptions);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.lot_detail, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_share:
				// For example, lat 40.5 and lng -3.7 give "40.5,-3.7", which goes into a maps link
				// at zoom 14.
				String coordinates = WhereIParkedFormFragment.this.lat +
						"," +
						WhereIParkedFormFragment.this.lng;

				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(
						Intent.EXTRA_TEXT,
						"Hey look where I parked " +
								"https://maps.google.com/maps?q=" +
								coordinates +
								"&z=14 - CityLot");
				shareIntent.setType("text/plain");
				startActivity(shareIntent);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A context that is not a FragmentActivity throws ClassCastException here, before the
		// listener check.
		this.activity = (FragmentActivity) context;
		try {
			this.transitionListener = (FragmentTransitionListener) context;
		} catch (ClassCastException e) {
			// Rethrows with a message that names the context which lacks the interface.
			throw new ClassCastException(context.toString() + " must implement FragmentTransitionListener");
		}
	}

	private void setupDirectionsButton() {
		final SharedPreferences settings = this.activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		// The origin is read once, when the views are set up; a missing key falls back to "0",
		// giving "0,0" when neither key is stored.
		final String origin = settings.getString("lat", "0") + "," + settings.getString("lng", "0");
		final String destination = this.lat + "," + this.lng;
		final ImageView image = (ImageView) this.rootView.findViewById(R.id.lot_direction);

		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes this fragment as the Command, whose execute takes the origin first and
				// the destination second.
				Utils.leaveAppDialogForDrivingDirection(WhereIParkedFormFragment.this.activity,
						WhereIParkedFormFragment.this,
						origin,
						destination);
			}
		});
	}

	private void confirmDelete() {
		AlertDialog.Builder dialog = Utils.confirmDialog(
				this.activity,
				this.activity.getString(R.string.whereiparked_confirm_delete));
		dialog.setPositiveButton(R.string.Accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				final SharedPreferences settings = WhereIParkedFormFragment.this.activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
				final SharedPreferences.Editor editor = settings.edit();

				// Removes exactly the three keys that saveNotes writes; other preferences are left
				// untouched.
				editor.remove("WHEREIPARKED_LAT");
				editor.remove("WHEREIPARKED_LNG");
				editor.remove("WHEREIPARKED_NOTES");
				editor.commit();

				WhereIParkedFormFragment.this.activity.onBackPressed();
			}
		});
		dialog.create().show();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.transitionListener = null;
	}

	/**
	 * Builds a maps URL with the origin as saddr and the destination as daddr, and opens it with
	 * ACTION_VIEW.
	 */
	private void openDrivingDirections(String origin, String destination) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://maps.google.com/maps?saddr=" +
				origin +
				"&daddr=" +
				destination +
				"&dirflg=d"));
		startActivity(intent);
	}

	@Override
	public void execute(String... params) {
		// Needs at least two params, origin then destination; fewer throw
		// ArrayIndexOutOfBoundsException.
		openDrivingDirections(params[0], params[1]);
	}
}
