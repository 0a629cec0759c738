// Stands in for the Vuforia sample framework's SampleApplicationSession: inits Vuforia (stand-in) with the licence key and drives the control's callbacks.
package com.vuforia.samples.SampleApplication;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.melnolia.utils.UserInfo;
import com.vuforia.Vuforia;

public class SampleApplicationSession {
	private final SampleApplicationControl control;
	private boolean initialized, started, cameraRunning;
	private int camera;

	public SampleApplicationSession(SampleApplicationControl control) {
		this.control = control;
	}

	/** Inits Vuforia and the trackers; the outcome reaches onInitARDone on the UI thread, as in the samples. */
	public void initAR(Activity activity, int screenOrientation) {
		activity.setRequestedOrientation(screenOrientation);
		Vuforia.setInitParameters(activity, Vuforia.GL_20, UserInfo.getVuforia_Licence_Key());
		// Unlike the samples, init runs at once on the calling thread with no progress loop, and
		// only the outcome is posted.
		final int progress = Vuforia.init();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String error = progress == Vuforia.INIT_LICENSE_ERROR_MISSING_KEY ? "Vuforia failed to initialize: the licence key is missing."
						: progress < 0 ? "Vuforia failed to initialize: the licence key is not valid."
						: !control.doInitTrackers() ? "Failed to initialize trackers."
						: !control.doLoadTrackersData() ? "Failed to load tracker data." : null;
				initialized = error == null;
				control.onInitARDone(initialized ? null : new SampleApplicationException(error));
			}
		});
	}

	public void startAR(int camera) throws SampleApplicationException {
		this.camera = camera;
		if (!initialized)
			throw new SampleApplicationException("Unable to start the camera: Vuforia is not initialized.");
		// Unlike the samples, no camera is opened or configured: only the trackers start, and
		// onVuforiaUpdate is never called.
		control.doStartTrackers();
		started = cameraRunning = true;
	}

	public void resumeAR() throws SampleApplicationException {
		if (started)
			startAR(camera);
	}

	public void pauseAR() throws SampleApplicationException {
		stopCamera();
	}

	public void stopAR() throws SampleApplicationException {
		started = false;
		stopCamera();
		boolean unloaded = control.doUnloadTrackersData();
		boolean deinitialized = control.doDeinitTrackers();
		if (!unloaded)
			throw new SampleApplicationException("Failed to unload trackers' data.");
		if (!deinitialized)
			throw new SampleApplicationException("Failed to deinitialize trackers.");
	}

	/** No video background here to lay out again. */
	public void onConfigurationChanged() {
	}

	private void stopCamera() {
		if (cameraRunning) {
			control.doStopTrackers();
			cameraRunning = false;
		}
	}
}
