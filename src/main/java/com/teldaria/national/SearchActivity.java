/*
 * Turns the search intent that started this activity into a JSON string and hands it to a
 * HomeFragment placed in the container. onCreate runs handleIntent first, so searchJson is set
 * before the fragment is built. A typed query and a picked suggestion take separate paths into
 * that one field. A Flurry session spans each onStart to onStop, and callers can fetch the shared
 * filter map.
 */
package com.teldaria.national;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;

import com.teldaria.national.common.MyApplication;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseTimeoutActivity {
	
	private final String tag = SearchActivity.class.getSimpleName();

	private String searchJson = null;
	private Fragment contentFragment = null ;
	private Map<Integer, Boolean> selectedFilters = new HashMap();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		// Must come before newInstance below; with no action, or an action other than search or
		// view, searchJson stays null.
		handleIntent(getIntent());
		MyApplication.mMixpanel.track(SearchActivity.class.getSimpleName(), null);
		contentFragment = HomeFragment.newInstance(searchJson);
		FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
		fragTrans.replace(R.id.container,contentFragment);
		fragTrans.commit();
	}


	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);		
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {		
		case android.R.id.home:
			finish();
			break;
		}
		// Home closes the activity but still falls through to the default handling.
		return super.onOptionsItemSelected(item);
	}
	
	private void handleIntent(Intent intent) {
		if(intent.getAction()!=null){
			if (intent.getAction().equals(Intent.ACTION_SEARCH)) {
				setQueryMode(intent.getStringExtra(SearchManager.QUERY));
			}else if(intent.getAction().equals(Intent.ACTION_VIEW)){
				setPlaceSelectedMode(intent.getStringExtra(SearchManager.EXTRA_DATA_KEY));				
			}
		}

	}

	/**
	 * For a query of "cafe" this gives {"MODE":"QUERY","QUERY":"cafe"}.
	 */
	private void setQueryMode(String query){
		JSONObject json = new JSONObject();
		try{			
			json.put("MODE", "QUERY");
			json.put("QUERY", query);
			searchJson = json.toString();
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Expects the suggestion's extra data to be a JSON object with a "name" field, whose value
	 * becomes QUERY. A parse failure or a missing name is printed and leaves searchJson unchanged.
	 */
	private void setPlaceSelectedMode(String jsonString){
		try {
			JSONObject json = new JSONObject(jsonString);
			json.put("MODE","PLACE_SELECTED");
			json.put("QUERY", json.getString("name"));
			searchJson = json.toString();		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns the same mutable map every time, so entries added by callers stay visible through
	 * this activity.
	 */
	public Map<Integer, Boolean> getSelectedFiltersId() {
		return selectedFilters;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(tag, "Search destroying");
	}


}
