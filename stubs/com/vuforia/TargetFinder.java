// Stands in for Vuforia's com.vuforia.TargetFinder (cloud recognition): every client key is refused, so init fails and no search result comes.
package com.vuforia;

public class TargetFinder {
	public static final int INIT_DEFAULT = 0;
	public static final int INIT_SUCCESS = 2;
	public static final int INIT_ERROR_SERVICE_NOT_AVAILABLE = -2;
	public static final int UPDATE_ERROR_AUTHORIZATION_FAILED = -1;
	private int initState = INIT_DEFAULT;

	/**
	 * Fails at once without contacting any service, whatever keys are passed, where Vuforia
	 * reaches the cloud service.
	 */
	public boolean startInit(String userAuth, String secretAuth) {
		initState = INIT_ERROR_SERVICE_NOT_AVAILABLE;
		return true;
	}

	public void waitUntilInitFinished() {
	}

	public int getInitState() {
		return initState;
	}

	public boolean deinit() {
		initState = INIT_DEFAULT;
		return true;
	}

	public boolean startRecognition() {
		return initState == INIT_SUCCESS;
	}

	public boolean stop() {
		return true;
	}

	/**
	 * Always an authorization error here.
	 */
	public int updateSearchResults() {
		return UPDATE_ERROR_AUTHORIZATION_FAILED;
	}

	public int getResultCount() {
		return 0;
	}

	/** Null: there are no results. */
	public TargetSearchResult getResult(int index) {
		return null;
	}

	/** Null: nothing can be tracked without results. */
	public Trackable enableTracking(TargetSearchResult result) {
		return null;
	}

	public void clearTrackables() {
	}
}
