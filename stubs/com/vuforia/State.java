// Stands in for Vuforia's com.vuforia.State: the tracking state of one camera frame.
package com.vuforia;

public class State {
	private final Frame frame = new Frame();

	public Frame getFrame() {
		return frame;
	}
}
