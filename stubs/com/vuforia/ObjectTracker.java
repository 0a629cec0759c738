// Stands in for Vuforia's com.vuforia.ObjectTracker: the tracker that owns the cloud TargetFinder.
package com.vuforia;

public class ObjectTracker extends Tracker {
	private final TargetFinder targetFinder = new TargetFinder();

	ObjectTracker() {
	}

	public static Class<ObjectTracker> getClassType() {
		return ObjectTracker.class;
	}

	public TargetFinder getTargetFinder() {
		return targetFinder;
	}
}
