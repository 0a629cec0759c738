/*
 * melnoLiaManager calls these on the main thread when a beacon first appears, goes quiet, or
 * yields a notification.
 */
package com.melnolia.Listeners;

import com.obreVex.us.NotificationData;

public interface BeaconSightingListener {
	void onBeaconDetected();

	void onStopDetecting();

	void onNotification(NotificationData data);
}
