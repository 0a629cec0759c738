// Stands in for the Vuforia sample framework's SampleApplicationControl: the callbacks a SampleApplicationSession drives.
package com.vuforia.samples.SampleApplication;

import com.vuforia.State;

public interface SampleApplicationControl {
	boolean doInitTrackers();

	boolean doLoadTrackersData();

	boolean doStartTrackers();

	boolean doStopTrackers();

	boolean doUnloadTrackersData();

	boolean doDeinitTrackers();

	void onInitARDone(SampleApplicationException e);

	void onVuforiaUpdate(State state);
}
