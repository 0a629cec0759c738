// Stands in for Vuforia's com.vuforia.TrackerManager: makes, hands out and drops the one ObjectTracker.
package com.vuforia;

public class TrackerManager {
	private static final TrackerManager INSTANCE = new TrackerManager();
	private ObjectTracker objectTracker;

	public static TrackerManager getInstance() {
		return INSTANCE;
	}

	/** Null when the tracker already exists or the type is unknown. */
	public synchronized Tracker initTracker(Class<? extends Tracker> type) {
		// Only ObjectTracker is known here, while Vuforia also makes other tracker types.
		if (type != ObjectTracker.class || objectTracker != null)
			return null;
		return objectTracker = new ObjectTracker();
	}

	public synchronized Tracker getTracker(Class<? extends Tracker> type) {
		return type == ObjectTracker.class ? objectTracker : null;
	}

	public synchronized boolean deinitTracker(Class<? extends Tracker> type) {
		if (type != ObjectTracker.class || objectTracker == null)
			return false;
		objectTracker = null;
		return true;
	}
}
