/*
 * Builds the settings menu from colon-separated row strings and sends each tap to a fragment or an
 * in-app web page. onCreateView picks one of three row sets from saved preferences. The click
 * listener then splits the tapped row into label, type, target and title. Fragment rows put a new
 * screen in the activity's container and add it to the back stack. Web rows either open
 * WebViewerFragment directly or first show a leave-app dialog, which comes back through execute.
 * onAttach must have stored the activity first, because the click handlers and onResume use it.
 */
package com.teldaria.national;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teldaria.national.adapter.ColorArrayAdapter;
import com.teldaria.national.common.Command;
import com.teldaria.national.common.MyApplication;
import com.teldaria.national.common.Utils;

public class SettingsFragment extends Fragment implements Command {
	private FragmentActivity activity;
	private ListView listView;		
	private final String tag = SettingsFragment.class.getSimpleName();

	/**
	 * Each row is label:type:target:title; a type of "0" marks a section header that matches
	 * neither click branch, so tapping it does nothing.
	 */
	private final String accountSettingsRow = "Account Settings:0:0:0";
	private final String userDetailsRow = "User Details:fragment:UserEditFragment:0";
	private final String changePasswordRow = "Change Password:fragment:UserPasswordFragment:0";
	private final String textNGoRow = "Text N Go:fragment:TextngoFragment:0";

	private final String createAccountRow = "Create Account:fragment:UserFragment:0";
	private final String forgotPasswordRow = "Forgot My Password:fragment:PasswordFragment:0";

	private final String generalSettingsRow = "General Settings:0:0:0";
	private final String applicationAlertsRow = "Application Alerts:fragment:ApplicationAlertsFragment:0";
	private final String nearbyOffersRow = "Nearby Offers Notifications:fragment:NearbyOffersAlertsFragment:0";
	
	private final String manageParkingRow = "Manage Monthly Parking:0:0:0";
	/**
	 * Web targets are stored without a scheme because ':' separates the fields; the click listener
	 * adds http or https.
	 */
	private final String standardParkingRow = "Acme Lots:web:payments.exampleco.example:ExampleCo Online Payment Service";
	private final String teldaRiaRow = "Metro Garages:web:monthly.metrogarages.example/: Monthly Parking | Metro Garages System - Home";
	
	private final String spplusCorpRow = "ExampleCo Inc:0:0:0";
	private final String aboutSpplusRow = "About ExampleCo Inc:web:www.exampleco.example/AboutUs:About Us";
	private final String privacyRow = "Privacy:web:www.exampleco.example/privacy-policy:Privacy";
	/**
	 * Screen most recently opened from this menu, set by the click listener and by openWebViewer.
	 */
	Fragment currentFragment =null;

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	public SettingsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Used when no user id is stored: it lists create-account and forgot-password where userRows
	 * lists user details and password change.
	 */
	private final String[] guestRows = {
			accountSettingsRow, textNGoRow, createAccountRow, forgotPasswordRow, generalSettingsRow, applicationAlertsRow, 
			manageParkingRow, standardParkingRow, teldaRiaRow, spplusCorpRow, aboutSpplusRow, privacyRow
	};

	private final String[] userRows = {
			accountSettingsRow, userDetailsRow, changePasswordRow, textNGoRow, generalSettingsRow, applicationAlertsRow, 
			manageParkingRow, standardParkingRow, teldaRiaRow, spplusCorpRow, aboutSpplusRow, privacyRow
	};
	
	/**
	 * Same as userRows plus the nearby-offers row; used for a signed-in user when BEACONS_ACTIVE
	 * is set.
	 */
	private final String[] beaconRows = {
			accountSettingsRow, userDetailsRow, changePasswordRow, textNGoRow, generalSettingsRow, applicationAlertsRow, nearbyOffersRow,
			manageParkingRow, standardParkingRow, teldaRiaRow, spplusCorpRow, aboutSpplusRow, privacyRow
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		listView = (ListView)rootView.findViewById(R.id.listView);
		ColorArrayAdapter colorAdapter = null;
		//detect if is a guest o a user. Return rows for guest or user.
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Activity.MODE_PRIVATE);
		// A stored id of "0", or no id at all, counts as a guest. Example: UserId "42" with
		// BEACONS_ACTIVE true selects beaconRows.
		String userId = sharedPreferences.getString("UserId", "0");
		if (userId.equals("0")) {
			colorAdapter = new ColorArrayAdapter(activity, R.layout.fragment_settings_rows, guestRows);
		} else {
			boolean beacons = sharedPreferences.getBoolean("BEACONS_ACTIVE", false);
			if(beacons)
				colorAdapter = new ColorArrayAdapter(activity, R.layout.fragment_settings_rows, beaconRows);
			else
				colorAdapter = new ColorArrayAdapter(activity, R.layout.fragment_settings_rows, userRows);
		}
	
		listView.setAdapter(colorAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				String row = listView.getItemAtPosition(position).toString();
				// For "Change Password:fragment:UserPasswordFragment:0" this gives type "fragment"
				// and target "UserPasswordFragment".
				String[] rowComponents = row.split(":");
				final String rowType = rowComponents[1];
				
				if (rowType.equals("fragment")) {
					((MainActivity) activity).backToSomeMenuFragment(false);
					if (rowComponents[2].equals("UserFragment")) {
						currentFragment = UserFragment.newInstance();
					} else if (rowComponents[2].equals("PasswordFragment")) {
						currentFragment = ForgotPwdFragment.newInstance();
					} else if (rowComponents[2].equals("UserEditFragment")) {
						currentFragment = UserEditFragment.newInstance();
					} else if (rowComponents[2].equals("UserPasswordFragment")) {
						currentFragment = UserPasswordFragment.newInstance();
					} else if (rowComponents[2].equals("ApplicationAlertsFragment")) {
						currentFragment = ApplicationAlertsFragment.newInstance();
					} else if (rowComponents[2].equals("TextngoFragment")) {
						currentFragment = TextngoFragment.newInstance();
					} else if (rowComponents[2].equals("NearbyOffersAlertsFragment")) {
						currentFragment = NearbyOffersAlertsFragment.newInstance();
					}
					
					// Tracks the opened screen by its class name, then swaps it into the container
					// under its full class name on the back stack, so Back returns here.
					MyApplication.mMixpanel.track(currentFragment.getClass().getSimpleName(), null);
					activity.getSupportFragmentManager().beginTransaction().replace(
							R.id.container, currentFragment).addToBackStack(currentFragment.getClass().getName()).commit();
					
					
				} else if(rowType.equals("web")){
					String alertText = null;

					// The two rows matched by label get https and a leave-app dialog; every other
					// web row gets http and opens directly.
					if(rowComponents[0].contains("Acme Lots"))
						alertText = getString(R.string.alert_leaving_app_central_parking);
					else if(rowComponents[0].contains("Metro Garages"))
						alertText = getString(R.string.alert_leaving_app_standard_parking);
					else{
						rowComponents[2] = "http://"+rowComponents[2];
					}
					
					if(alertText != null){
						rowComponents[2] = "https://"+rowComponents[2];
						// This fragment is passed as the Command together with the URL and title,
						// which match the two parameters execute reads.
						Utils.leaveAppDialog(activity, alertText, SettingsFragment.this, rowComponents[2], rowComponents[3]);
						
					}else{
						openWebViewer(rowComponents[2], rowComponents[3]);
					}
				}
			}
		});

		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Settings");
		return rootView;
	}
	
	/**
	 * Puts url into WebViewerFragment as FULL_URL and subtitle as title; the analytics event is
	 * also named after the subtitle.
	 */
	private void openWebViewer(String url, String subtitle){
		MyApplication.mMixpanel.track("settings - web view: "+subtitle, null);
		
		((MainActivity) activity).backToSomeMenuFragment(false);
		Bundle bundle = new Bundle();
		bundle.putString("FULL_URL", url);
		bundle.putString("title", subtitle);
		currentFragment = WebViewerFragment.newInstance();
		currentFragment.setArguments(bundle);	
		activity.getSupportFragmentManager().beginTransaction().replace(
				R.id.container, currentFragment).addToBackStack(currentFragment.getClass().getName()).commit();
	}
	
	@Override
	public void onResume() {
		((MainActivity) activity).backToSomeMenuFragment(true);
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false leaves every menu item, Home included, to the activity.
		return false;
	}

	@Override
	public void onAttach(Context context) {
		// The cast assumes a FragmentActivity host; the click handlers and onResume also cast it
		// to MainActivity.
		activity = (FragmentActivity)context;
		super.onAttach(context);
	}

	@Override
	public void execute(String... params) {
		// params[0] is the URL and params[1] the page title, in the order the leave-app dialog
		// received them.
		openWebViewer(params[0], params[1]);		
		}
}
