// Stands in for Vuforia's com.vuforia.TargetSearchResult; the refusing cloud stand-in never returns one.
package com.vuforia;

public class TargetSearchResult {
	private TargetSearchResult() {
	}

	public int getTrackingRating() {
		return 0;
	}
}
