/*
 * Receives the geofence info that melnoLiaManager parses from a geofence reply, on the main
 * thread.
 */
package com.melnolia.Listeners;

import com.obreVex.us.GeofenceNotificationData;

public interface GeofenceDataListener {
	void onGotGeofence(GeofenceNotificationData geofenceData);
}
