// Stands in for Vuforia's com.vuforia.CameraDevice: Vuforia never initialises here, so the camera never runs and takes no focus mode.
package com.vuforia;

public class CameraDevice {
	public static final class FOCUS_MODE {
		public static final int FOCUS_MODE_TRIGGERAUTO = 1;
		public static final int FOCUS_MODE_CONTINUOUSAUTO = 2;
	}

	private static final CameraDevice INSTANCE = new CameraDevice();

	public static CameraDevice getInstance() {
		return INSTANCE;
	}

	/**
	 * Refuses every mode, where Vuforia accepts a supported one.
	 */
	public boolean setFocusMode(int focusMode) {
		return false;
	}
}
