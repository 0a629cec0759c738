// Stands in for Vuforia's com.vuforia.Trackable; the refusing cloud stand-in never tracks one.
package com.vuforia;

public class Trackable {
	private Trackable() {
	}

	public boolean startExtendedTracking() {
		return false;
	}
}
