// Stands in for Vuforia's com.vuforia.Frame: one camera frame, stamped in seconds when taken.
package com.vuforia;

public class Frame {
	private final double timeStamp = System.nanoTime() / 1e9;

	public double getTimeStamp() {
		return timeStamp;
	}
}
