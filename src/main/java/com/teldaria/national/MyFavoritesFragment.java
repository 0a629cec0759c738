/*
 * Shows the user's saved parking locations as two pager pages, a map at index 0 and a list at
 * index 1, inside a tabbed layout. onAttach stores the host activity. onCreateView reads the last
 * known coordinates from the "MyPrefs" store and builds the pager. onResume reloads up to 100
 * favorites from the content provider. The map page is found lazily: onMapDisplayed caches it and
 * draws the markers once, and after that each onResume clears the markers and redraws them from
 * the freshly loaded list. Other code reads and writes getLat, getLng and the moveToBoundaries
 * flag through the public accessors.
 */
package com.teldaria.national;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldaria.national.adapter.TabsPagerAdapter;
import com.teldaria.national.common.MyApplication;
import com.teldaria.national.model.CompanyId;
import com.teldaria.national.model.ParkingLot;
import com.teldaria.national.provider.DbProvider;

import java.util.ArrayList;
import java.util.List;

public class MyFavoritesFragment extends Fragment {

	private ViewPager viewPager;
	private FindParkingMap parkingMap;
	private TabLayout tabLayout;
	private ActionBar actionBar;

	private final String tag = MyFavoritesFragment.class.getSimpleName();

	private double lat = 0, lng = 0;
	/**
	 * Each getFavoriteLocations call replaces this list rather than clearing it, so a reference
	 * taken earlier keeps the old rows.
	 */
	private ArrayList<ParkingLot> favoriteLocations = new ArrayList<ParkingLot>();
	/**
	 * Starts true and changes only through setMoveToBoundaries.
	 */
	private boolean moveToBoundaries = true;
	private FragmentActivity activity;

	private String[] tabTitles = { "MAP", "LIST" };

	public static MyFavoritesFragment newInstance()
	{
		return new MyFavoritesFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_my_favorites, container, false);


		// activity was set in onAttach, which runs before onCreateView.
		SharedPreferences prefs = activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

		// The coordinates are stored as strings. A missing key yields "0", which parses to 0.0,
		// and "40.7" parses to 40.7. A non-numeric value makes Double.valueOf throw
		// NumberFormatException.
		lat = Double.valueOf(prefs.getString("lat", "0"));
		lng = Double.valueOf(prefs.getString("lng", "0"));

		viewPager = (ViewPager) rootView.findViewById(R.id.pagerfav);
		setupViewPager(viewPager);


		tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);

		tabLayout.setupWithViewPager(viewPager);


		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		// Opens on the LIST page; onResume may then switch to the MAP page.
		viewPager.setCurrentItem(1);

		return rootView;
	}

	private void setupViewPager(ViewPager viewPager) {
		TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager());
		adapter.addFragment(new FindParkingMap(), tabTitles[0]);
		adapter.addFragment(new FindFavoriteList(), tabTitles[1]);
		viewPager.setAdapter(adapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		if( savedInstanceState != null )
		{
			// On recreation the map page is looked up in the saved bundle under FindParkingMap's
			// class name, so onResume can redraw it without waiting for onMapDisplayed.
			parkingMap = (FindParkingMap) getChildFragmentManager().getFragment(savedInstanceState, FindParkingMap.class.getName());
		}

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// On a first start parkingMap is still null, so the favorites are only loaded here and
		// onMapDisplayed draws them later.
		getFavoriteLocations();
		if(parkingMap != null)
		{
			parkingMap.removeMarkers();
			parkingMap.drawMarkers(favoriteLocations);
		}

		MyApplication appContext = (MyApplication) activity.getApplicationContext();
		// The flag is cleared at once, so the switch to the MAP page happens only once per return
		// from a lot's detail screen.
		if(appContext.isBackFromLotDetailFragment())
		{
			appContext.setBackFromLotDetailFragment(false);
			viewPager.setCurrentItem(0);
		}

	}

	@Override
	public void onAttach(Context context) {
		this.activity = (FragmentActivity) context;
		super.onAttach(context);
	}

	public void onMapDisplayed(){
		if(parkingMap == null)
		{
			// Finds page 0 of the pagerfav pager by its "android:switcher:<pager id>:<position>"
			// tag. Only the first call caches the page and draws; later calls do nothing.
			parkingMap= (FindParkingMap) getChildFragmentManager().findFragmentByTag("android:switcher:"+R.id.pagerfav+":0");
			parkingMap.drawMarkers(favoriteLocations);
		}
	}

	public double getLat(){
		return lat;
	}

	public double getLng(){
		return lng;
	}

	protected void getFavoriteLocations(){

		// Rows come newest first by _id, and the "limit 100" added to the sort clause caps the
		// result at 100 rows.
		final Cursor cursor = activity.getContentResolver().query(DbProvider.FAVORITES_URI, null, null, null, "_id desc limit 100");

		favoriteLocations = new ArrayList<ParkingLot>();
		// An empty cursor leaves favoriteLocations as an empty list.
		if(cursor.moveToNext()){
			List<String> ids = new ArrayList<String>();
			do{
				ParkingLot lot = new ParkingLot();
				final String locationId = cursor.getString(cursor.getColumnIndexOrThrow("location_id"));
				final String locationName = cursor.getString(cursor.getColumnIndexOrThrow("location_name"));
				final String locationAddress = cursor.getString(cursor.getColumnIndexOrThrow("location_address"));
				final double locationLat = cursor.getDouble(cursor.getColumnIndexOrThrow("location_lat"));
				final double locationLng = cursor.getDouble(cursor.getColumnIndexOrThrow("location_lng"));
				final int locationCoupon = cursor.getInt(cursor.getColumnIndexOrThrow("location_coupon"));
				final int locationParentCompanyId = cursor.getInt(cursor.getColumnIndexOrThrow("location_parent_company_id"));

				// location_id is read as text, so a non-numeric value makes Long.valueOf throw
				// NumberFormatException. The parent company int becomes a CompanyId through
				// CompanyId.getEnum.
				lot.setId(Long.valueOf(locationId));
				lot.setLocationName(locationName);
				lot.setLotAddress(locationAddress);
				lot.setHasCoupon(locationCoupon);
				lot.setParentCompanyId(CompanyId.getEnum(locationParentCompanyId));
				lot.setLat(locationLat);
				lot.setLng(locationLng);
				favoriteLocations.add(lot);
				ids.add(locationId);
			}while(cursor.moveToNext());
		}
		cursor.close();
	}

	public boolean moveToBoundaries(){
		return moveToBoundaries;
	}
	public void setMoveToBoundaries(boolean moveMapToBoundaries){
		moveToBoundaries = moveMapToBoundaries;
	}
}
