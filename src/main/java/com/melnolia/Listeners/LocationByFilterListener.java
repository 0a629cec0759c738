/*
 * Receives the rows parsed from a location-filter or offer-info reply, possibly an empty list.
 */
package com.melnolia.Listeners;

import com.obreVex.us.LocationByFilterData;

import java.util.ArrayList;

public interface LocationByFilterListener {
	void onLocationDataFound(ArrayList<LocationByFilterData> campaignData);
}
