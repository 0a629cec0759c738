/*
 * Builds the side navigation drawer: a list of SideMenuItem rows whose order gives each row its
 * position, a toggle tied to the action bar, and a callback to the host activity when a row is
 * chosen. onCreate restores the selected position, and onCreateView inflates the list and fills it
 * through displayItem. The host must then call setUp with the drawer layout before the drawer can
 * open, close or sync its icon. The list is rebuilt each time the drawer opens, so coupon
 * availability and sign-in state are read again at that point. The selected position is an index
 * into that list and survives recreation through the saved state bundle.
 */
package com.teldaria.national;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContentResolverCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teldaria.national.adapter.NavDrawerListAdapter;
import com.teldaria.national.model.SideMenuItem;
import com.teldaria.national.provider.DbProvider;

import java.util.ArrayList;

public class NavigationDrawerFragment extends Fragment
{

	private NavigationDrawerCallbacks				callbacks;
	private ActionBarDrawerToggle					drawerToggle;

	private DrawerLayout							drawerLayout;
	private ListView								drawerListView;
	private View									fragmentContainerView;

	private boolean									fromSavedInstanceState;
	/**
	 * Becomes true once the user has opened the drawer. It is stored under
	 * "navigation_drawer_learned" in the default preferences, not in "MyPrefs".
	 */
	private boolean									userLearnedDrawer;

	private NavDrawerListAdapter					adapter;

	private ArrayList<SideMenuItem>					menuItems;

	private SharedPreferences						prefs;

	/**
	 * Starts at 1, which is FIND_PARKING in displayItem's order.
	 */
	private int										currentPosition	= 1;

	public NavigationDrawerFragment()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must be loaded before selectPosition below, which reads the beacons flag from it.
		prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

		userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned",
				false);

		if( savedInstanceState != null )
		{
			currentPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
			fromSavedInstanceState = true;
		}

		// Views and menuItems are still null here, so this at most records currentPosition and no
		// callback fires.
		selectPosition(currentPosition);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		final String userId = prefs.getString("UserId", "0");

		drawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

		drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				selectPosition(position);
			}
		});

		// Must exist before displayItem, which clears and refills it.
		menuItems = new ArrayList<SideMenuItem>();

		return (drawerListView = displayItem());

	}

	public boolean hasCoupons()
	{
		// Returns true when the coupon table returns at least one row. The finally block closes
		// the cursor on both returns.
		Cursor cursor = null;
		try
		{
			cursor = ContentResolverCompat.query(getContext().getContentResolver(), DbProvider.COUPON_URI, null, null, null, null, null);
			if( cursor != null && cursor.getCount() > 0 )
			{
				return true;
			}
			else
				return false;
		}
		finally
		{
			if( cursor != null )
			{
				cursor.close();
			}
		}
	}

	public ListView displayItem()
	{
		// Without an activity the list is left as it was and returned unchanged.
		if( getActivity() == null )
		{
			return drawerListView;
		}
		else
		{
			final SharedPreferences prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			final String userId = prefs.getString("UserId", "0");

			boolean isBeaconsActive = prefs.getBoolean("BEACONS_ACTIVE", false);

			// Order defines positions. NEARBY_OFFERS sits at index 4, the position selectPosition
			// gates on beacons. PARKING_COUPONS is added only when coupons exist, shifting every
			// later index by one.
			menuItems.clear();
			menuItems.add(SideMenuItem.DASHBOARD);
			menuItems.add(SideMenuItem.FIND_PARKING);
			menuItems.add(SideMenuItem.MY_MONTHLY_ACCOUNT);
			menuItems.add(SideMenuItem.MY_ORDERS);
			menuItems.add(SideMenuItem.NEARBY_OFFERS);

			menuItems.add(SideMenuItem.WHERE_I_PARKED);

			if( hasCoupons() )
			{
				menuItems.add(SideMenuItem.PARKING_COUPONS);
			}

			menuItems.add(SideMenuItem.SAVED_LOCATIONS);

			// A stored user id of "no" or "0" counts as signed out and adds SIGN_IN; any other
			// value adds LOG_OUT. Either way the list ends with SETTINGS and SUPPORT, which gives
			// 10 rows, or 11 when coupons exist.
			if( userId.equals("no") || userId.equals("0") )
			{
				menuItems.add(SideMenuItem.SIGN_IN);
				menuItems.add(SideMenuItem.SETTINGS);
				menuItems.add(SideMenuItem.SUPPORT);
			}
			else
			{
				menuItems.add(SideMenuItem.LOG_OUT);
				menuItems.add(SideMenuItem.SETTINGS);
				menuItems.add(SideMenuItem.SUPPORT);
			}

			adapter = new NavDrawerListAdapter(getActivity(), menuItems);

			drawerListView.setAdapter(adapter);
			// currentPosition is an index, so the same row number is checked again after each
			// rebuild.
			drawerListView.setItemChecked(currentPosition, true);

			return drawerListView;
		}
	}

	public boolean isDrawerOpen()
	{
		return (drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView));
	}

	public void setUp(int fragmentId, DrawerLayout drawerLayout)
	{
		// Needs the fragment attached, because it reads the activity's views and action bar.
		fragmentContainerView = getActivity().findViewById(fragmentId);
		this.drawerLayout = drawerLayout;

		this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		drawerToggle = new ActionBarDrawerToggle(getActivity(), this.drawerLayout, R.drawable.drawer_gray, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close)
		{
			@Override
			public void onDrawerClosed(View drawerView)
			{
				super.onDrawerClosed(drawerView);

				// The drawer can report events after the fragment is removed, when getActivity
				// would be null, so these handlers return early in that case.
				if( !isAdded() )
					return;

				getActivity().supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView)
			{
				super.onDrawerOpened(drawerView);

				if( !isAdded() )
					return;
				// Rebuilding here picks up coupon and sign-in changes made since the drawer last
				// opened.
				displayItem();
				if( !userLearnedDrawer )
				{
					userLearnedDrawer = true;
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
					sp.edit().putBoolean("navigation_drawer_learned", true).apply();
				}

				getActivity().supportInvalidateOptionsMenu();
			}
		};

		// On a first run the drawer opens by itself, unless the fragment is being restored.
		if( !userLearnedDrawer && !fromSavedInstanceState )
		{
			this.drawerLayout.openDrawer(fragmentContainerView);
		}

		// Posting delays syncState until the queued layout work has run, so the toggle icon
		// matches the drawer's restored open or closed state.
		this.drawerLayout.post(new Runnable()
		{
			@Override
			public void run()
			{
				drawerToggle.syncState();
			}
		});

		this.drawerLayout.setDrawerListener(drawerToggle);
	}

	public void selectItem(SideMenuItem sideMenuItem)
	{

		// Maps the item to its index in the current list. That index shifts by one when
		// PARKING_COUPONS is present.
		selectPosition(menuItems.indexOf(sideMenuItem));
	}

	private void selectPosition(int position)
	{

		boolean isBeaconsActive = prefs.getBoolean("BEACONS_ACTIVE", false);

		// Index 4 is NEARBY_OFFERS. With beacons inactive, the row is unchecked and neither
		// currentPosition nor navigation changes.
		if( position == 4 && !isBeaconsActive )
		{
			if( drawerListView != null )
			{
				drawerListView.setItemChecked(position, false);
			}
		}
		else
		{
			currentPosition = position;
			if( drawerListView != null )
			{
				drawerListView.setItemChecked(position, true);
			}
			if( drawerLayout != null )
			{
				drawerLayout.closeDrawer(fragmentContainerView);
			}
			if( callbacks != null && menuItems != null )
			{
				callbacks.onNavigationDrawerItemSelected(menuItems.get(position));
			}
		}

	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		try
		{
			// The host activity must implement NavigationDrawerCallbacks; otherwise attaching
			// fails with a ClassCastException.
			callbacks = (NavigationDrawerCallbacks) context;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Cleared so that selectPosition stops notifying a detached host.
		callbacks = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// onCreate reads this back under the same key.
		outState.putInt("selected_navigation_drawer_position", currentPosition);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{

		if( drawerLayout != null && isDrawerOpen() )
		{
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		// The toggle handles taps on the home icon to open or close the drawer. Other items go to
		// the default handling.
		if( drawerToggle.onOptionsItemSelected(item) )
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private ActionBar getActionBar()
	{
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	public static interface NavigationDrawerCallbacks
	{

		void onNavigationDrawerItemSelected(SideMenuItem sideMenuItem);
	}

	public void updateSelection(SideMenuItem sideMenuItem)
	{
		// Moves the highlight without firing the callback or closing the drawer. An item that the
		// drawer doesn't list (REGISTER) leaves the selection as it is.
		if( !menuItems.contains(sideMenuItem) )
		{
			return;
		}
		currentPosition = menuItems.indexOf(sideMenuItem);
		drawerListView.setItemChecked(currentPosition, true);
		drawerListView.setSelection(currentPosition);
	}

	public SideMenuItem getCurrentSelection()
	{
		// Works only after displayItem has run with an activity, since that is where adapter is
		// created.
		return adapter.getItem(currentPosition);
	}

}
