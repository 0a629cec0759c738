/*
 * Holds the title and icon resource ids of a side menu entry, plus a counter string and whether
 * that counter is shown.
 */
package com.teldaria.national.model;

import android.content.Context;

public class NavDrawerItem {

	private int title;
	private int icon;
	/**
	 * There is no setter, so getCount always returns "0"; only the counter's visibility can
	 * change, and it starts hidden.
	 */
	private String count = "0";
	// boolean to set visibility of the counter
	private boolean counterVisible = false;

	public NavDrawerItem(Context context, SideMenuItem sideMenuItem) {
		this.title = sideMenuItem.getTitleResId();
		this.icon = sideMenuItem.getIconResId();
	}

	public int getTitle() {
		return this.title;
	}
	
	public int getIcon() {
		return this.icon;
	}

	public String getCount() {
		return this.count;
	}

	public boolean getCounterVisibility() {
		return this.counterVisible;
	}

	public void setCounterVisibility(boolean isCounterVisible) {
		this.counterVisible = isCounterVisible;
	}
}
