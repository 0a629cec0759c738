// Stands in for Vuforia's com.vuforia.Tracker: a tracker that is started and stopped (nothing to track here).
package com.vuforia;

public abstract class Tracker {
	/**
	 * Always true here.
	 */
	public boolean start() {
		return true;
	}

	public void stop() {
	}
}
