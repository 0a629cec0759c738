/*
 * Runs a camera screen that matches what the camera sees against Vuforia cloud targets, then hands
 * the matched target data back to HomeScreen. A SampleApplicationSession is given this activity as
 * its SampleApplicationControl and handles the AR lifecycle. The do* methods create the object
 * tracker, initialise its target finder with the stored client keys, and start or stop it.
 * onInitARDone adds the GL view and starts the camera. Each frame reaches onVuforiaUpdate, which
 * polls cloud search results and enables tracking. The renderer reports a scanned id through a
 * static listener; the id is looked up through melnoLiaManager, and the resulting TargetData is
 * posted to HomeScreen.handler before the activity finishes.
 */
package com.telraTor.us;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.obreVex.us.TargetData;
import com.obreVex.us.melnoLiaManager;
import com.melnolia.Listeners.TargetDataListener;
import com.melnolia.Listeners.onImageScanListener;
import com.melnolia.utils.Loader;
import com.melnolia.utils.UserInfo;
import com.melnoliaLib.R;
import com.vuforia.CameraDevice;
import com.vuforia.ObjectTracker;
import com.vuforia.State;
import com.vuforia.TargetFinder;
import com.vuforia.TargetSearchResult;
import com.vuforia.Trackable;
import com.vuforia.Tracker;
import com.vuforia.TrackerManager;
import com.vuforia.Vuforia;
import com.vuforia.samples.SampleApplication.SampleApplicationControl;
import com.vuforia.samples.SampleApplication.SampleApplicationException;
import com.vuforia.samples.SampleApplication.SampleApplicationSession;
import com.vuforia.samples.SampleApplication.utils.LoadingDialogHandler;
import com.vuforia.samples.SampleApplication.utils.SampleApplicationGLView;
import com.vuforia.samples.VuforiaSamples.app.CloudRecognition.CloudRecoRenderer;

public class ScanActivity extends Activity implements SampleApplicationControl {
	/**
	 * Created in onCreate before any other step uses it; the pause, resume, stop and configuration
	 * calls below all go through it.
	 */
	SampleApplicationSession session;

	public static final int CMD_BACK = -1;
	public static final int CMD_EXTENDED_TRACKING = 1;

	/**
	 * When true, onVuforiaUpdate also starts extended tracking on each result it enables; it
	 * starts false.
	 */
	private boolean mExtendedTracking = false;
	/**
	 * Tracks whether the cloud finder is running so the start and stop helpers don't repeat a
	 * call; doStartTrackers and doStopTrackers keep it in step as well.
	 */
	boolean finderStarted = false;
	boolean pending = false;

	// Init and update result codes of the target finder
	private static final int INIT_SUCCESS = 2;
	/**
	 * Init-state code for a missing network; doLoadTrackersData maps it to an update error code so
	 * the same dialog path can show it.
	 */
	private static final int INIT_ERROR_NO_NETWORK_CONNECTION = -1;
	/**
	 * Update codes from updateSearchResults: this value means new results are ready, and any
	 * negative value is an error passed to showErrorMessage.
	 */
	private static final int UPDATE_RESULTS_AVAILABLE = 2;
	private static final int UPDATE_ERROR_AUTHORIZATION_FAILED = -1;
	private static final int UPDATE_ERROR_PROJECT_SUSPENDED = -2;
	private static final int UPDATE_ERROR_NO_NETWORK_CONNECTION = -3;
	private static final int UPDATE_ERROR_SERVICE_NOT_AVAILABLE = -4;
	private static final int UPDATE_ERROR_BAD_FRAME_QUALITY = -5;
	private static final int UPDATE_ERROR_UPDATE_SDK = -6;
	private static final int UPDATE_ERROR_TIMESTAMP_OUT_OF_RANGE = -7;
	private static final int UPDATE_ERROR_REQUEST_TIMEOUT = -8;
	/**
	 * Progress loader that is dismissed when the target data arrives.
	 */
	Loader loader;

	private SampleApplicationGLView glView;

	private CloudRecoRenderer renderer;

	// Alert Dialog used to display SDK errors
	private AlertDialog mErrorDialog;

	private GestureDetector gestureDetector;

	/**
	 * Timestamp of the last error dialog shown; together with lastErrorCode it throttles repeated
	 * dialogs in showErrorMessage.
	 */
	private double lastErrorTime;
	private boolean finishOnError;
	private int lastErrorCode = 0;
	/**
	 * Set by doLoadTrackersData when the finder fails to initialise; a non-zero value makes
	 * onInitARDone show the cloud error dialog instead of the generic init message.
	 */
	private int initErrorCode = 0;

	/**
	 * Controls the loading indicator inside the overlay; setupOverlay attaches its container view.
	 */
	private LoadingDialogHandler loadingDialogHandler = new LoadingDialogHandler(this);

	private LinearLayout overlayLayout;
	/**
	 * Both client keys are read once when the class loads and passed to TargetFinder.startInit.
	 */
	private static final String vuforiaAccessKey =  UserInfo.getVuforia_Client_Access_Key();
	private static final String vuforiaSecretKey =  UserInfo.getVuforia_Client_Secret_Key();
	
	// Called when the activity first starts or the user navigates back
	// to an activity.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("CloudReco", "onCreate");
		super.onCreate(savedInstanceState);

		// Order matters: the overlay must exist before initAR, because onInitARDone later brings
		// it to the front. The loader must exist before setupListeners, because the target-data
		// callback dismisses it.
		session = new SampleApplicationSession(this);

		setupOverlay();
		loader = new Loader(this);
		setupListeners();

		// Starts AR initialisation locked to portrait; the outcome comes back through
		// onInitARDone.
		session.initAR(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		gestureDetector = new GestureDetector(this, new GestureHandler());

		// Read only by onResume, to choose whether to apply the orientation workaround.
		isDroidModel = android.os.Build.MODEL.toLowerCase().startsWith("droid");

	}

	/**
	 * Registers both callbacks of the scan flow. The renderer's listener fires with a unique id.
	 * Because scanCompleted is checked and then set, only the first id in this activity instance
	 * triggers getTargetInfo, so later frames of the same target cause no repeated lookups.
	 */
	private void setupListeners() {
		CloudRecoRenderer.setImageScanListener(new onImageScanListener() {
			
			@Override
			public void OnScanCompleted(String UniqueId) {
				if(!scanCompleted) {
					System.out.println("getting msg after scanning:: "+UniqueId);
					scanCompleted = true;
					melnoLiaManager.getTargetInfo(UniqueId);
				}
			}
		});
		
		
		// Receives the looked-up target, posts it to HomeScreen with message code 7003 and the
		// data as obj, then closes this screen with the reverse animation.
		melnoLiaManager.setTargetDataListener(new TargetDataListener() {
			
			@Override
			public void onGetTarget(TargetData targetData) {
				loader.DismissLoader();
				HomeScreen.fromList = false;
				Message message = new Message();
				message.what = 7003;
				message.obj = targetData;
				HomeScreen.handler.sendMessage(message);
				finish();
				overridePendingTransition(R.anim.reverse_in, R.anim.reverse_out);

			}
		});
	}

	boolean isDroidModel =false;
	/**
	 * Once true it stays true for the life of this activity, so a second scan needs a new
	 * instance.
	 */
	boolean scanCompleted = false;
	// Called when the activity will start interacting with the user.
	@Override
	protected void onResume() {
		Log.d("CloudReco", "onResume");
		super.onResume();

		// This is needed for some Droid devices to force portrait
		if (isDroidModel) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		try {
			// A resume failure is only logged; the GL view is still resumed afterwards.
			session.resumeAR();
		} catch (SampleApplicationException e) {
			Log.e("CloudReco", e.getString());
		}

		// Resume the GL view:
		if (glView != null) {
			glView.setVisibility(View.VISIBLE);
			glView.onResume();
		}

	}

	// Callback for configuration changes the activity handles itself
	@Override
	public void onConfigurationChanged(Configuration config) {
		Log.d("CloudReco", "onConfigurationChanged");
		super.onConfigurationChanged(config);

		session.onConfigurationChanged();
	}

	// Called when the system is about to start resuming a previous activity.
	@Override
	protected void onPause() {
		Log.d("CloudReco", "onPause");
		super.onPause();

		try {
			session.pauseAR();
		} catch (SampleApplicationException e) {
			Log.e("CloudReco", e.getString());
		}

		// glView stays null until onInitARDone succeeds, so pause and resume calls made before
		// that skip it.
		if (glView != null) {
			glView.setVisibility(View.INVISIBLE);
			glView.onPause();
		}

	}

	// The final call you receive before your activity is destroyed.
	@Override
	protected void onDestroy() {
		Log.d("CloudReco", "onDestroy");
		super.onDestroy();

		try {
			// Errors are only logged, because the activity is being destroyed anyway.
			session.stopAR();
		} catch (SampleApplicationException e) {
			Log.e("CloudReco", e.getString());
		}
		System.gc();
	}

	// Completes deinitialization of the target finder
	public void deinitCloudReco() {
		// Get the object tracker
		TrackerManager trackerManager = TrackerManager.getInstance();
		// Only the finder is deinitialised here; doDeinitTrackers removes the tracker itself. If
		// no ObjectTracker exists, this logs the problem instead of throwing.
		ObjectTracker objectTracker = (ObjectTracker) trackerManager
				.getTracker(ObjectTracker.getClassType());

		// Deinitialize target finder:
		if (objectTracker == null)
			Log.e("CloudReco",
					"Failed to destroy the tracking data set because the ObjectTracker has not"
							+ " been initialized.");
		else {
			TargetFinder targetFinder = objectTracker.getTargetFinder();
			targetFinder.deinit();
		}
	}

	/**
	 * Covers the screen with an opaque black overlay that shows the loading indicator;
	 * onInitARDone later makes the overlay transparent and hides the indicator.
	 */
	private void setupOverlay() {
		// Inflate the overlay from xml:
		overlayLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.camera_overlay, null, false);
		overlayLayout.setVisibility(View.VISIBLE);
		overlayLayout.setBackgroundColor(Color.BLACK);

		// Adds the inflated layout to the view
		loadingDialogHandler.mLoadingDialogContainer = overlayLayout.findViewById(R.id.loading_indicator);
		loadingDialogHandler.mLoadingDialogContainer.setVisibility(View.VISIBLE);
		addContentView(overlayLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	private void setupGLView() {
		boolean translucent = Vuforia.requiresAlpha();
		glView = new SampleApplicationGLView(this);
		glView.init(translucent, 16, 0);

		renderer = new CloudRecoRenderer(session, this);
		glView.setRenderer(renderer);
	}

	// These two methods returns the description and the title for an error code
	// returned by the cloud recognition.
	private String getUpdateErrorDescription(int errorCode) {
		// Maps each negative update code to its description string. Any other value, such as 0 or
		// -9, gets the unknown description.
		if (errorCode == UPDATE_ERROR_AUTHORIZATION_FAILED)
			return getString(R.string.UPDATE_ERROR_AUTHORIZATION_FAILED_DESC);
		if (errorCode == UPDATE_ERROR_PROJECT_SUSPENDED)
			return getString(R.string.UPDATE_ERROR_PROJECT_SUSPENDED_DESC);
		if (errorCode == UPDATE_ERROR_NO_NETWORK_CONNECTION)
			return getString(R.string.UPDATE_ERROR_NO_NETWORK_CONNECTION_DESC);
		if (errorCode == UPDATE_ERROR_SERVICE_NOT_AVAILABLE)
			return getString(R.string.UPDATE_ERROR_SERVICE_NOT_AVAILABLE_DESC);
		if (errorCode == UPDATE_ERROR_UPDATE_SDK)
			return getString(R.string.UPDATE_ERROR_UPDATE_SDK_DESC);
		if (errorCode == UPDATE_ERROR_TIMESTAMP_OUT_OF_RANGE)
			return getString(R.string.UPDATE_ERROR_TIMESTAMP_OUT_OF_RANGE_DESC);
		if (errorCode == UPDATE_ERROR_REQUEST_TIMEOUT)
			return getString(R.string.UPDATE_ERROR_REQUEST_TIMEOUT_DESC);
		if (errorCode == UPDATE_ERROR_BAD_FRAME_QUALITY)
			return getString(R.string.UPDATE_ERROR_BAD_FRAME_QUALITY_DESC);
		else {
			return getString(R.string.UPDATE_ERROR_UNKNOWN_DESC);
		}
	}

	private String getUpdateErrorTitle(int errorCode) {
		// Same mapping as getUpdateErrorDescription, but for titles; keep the two in step so a
		// dialog's title matches its message.
		if (errorCode == UPDATE_ERROR_AUTHORIZATION_FAILED)
			return getString(R.string.UPDATE_ERROR_AUTHORIZATION_FAILED_TITLE);
		if (errorCode == UPDATE_ERROR_PROJECT_SUSPENDED)
			return getString(R.string.UPDATE_ERROR_PROJECT_SUSPENDED_TITLE);
		if (errorCode == UPDATE_ERROR_NO_NETWORK_CONNECTION)
			return getString(R.string.UPDATE_ERROR_NO_NETWORK_CONNECTION_TITLE);
		if (errorCode == UPDATE_ERROR_SERVICE_NOT_AVAILABLE)
			return getString(R.string.UPDATE_ERROR_SERVICE_NOT_AVAILABLE_TITLE);
		if (errorCode == UPDATE_ERROR_UPDATE_SDK)
			return getString(R.string.UPDATE_ERROR_UPDATE_SDK_TITLE);
		if (errorCode == UPDATE_ERROR_TIMESTAMP_OUT_OF_RANGE)
			return getString(R.string.UPDATE_ERROR_TIMESTAMP_OUT_OF_RANGE_TITLE);
		if (errorCode == UPDATE_ERROR_REQUEST_TIMEOUT)
			return getString(R.string.UPDATE_ERROR_REQUEST_TIMEOUT_TITLE);
		if (errorCode == UPDATE_ERROR_BAD_FRAME_QUALITY)
			return getString(R.string.UPDATE_ERROR_BAD_FRAME_QUALITY_TITLE);
		else {
			return getString(R.string.UPDATE_ERROR_UNKNOWN_TITLE);
		}
	}

	// Shows error messages as System dialogs
	public void showErrorMessage(int errorCode, double errorTime,
			boolean finishActivityOnError) {
		// Skips the dialog when the error comes less than 5.0 time units after the last one shown,
		// or repeats the last code shown. Example: last shown was -3 at 10.0; then -5 at 12.0 is
		// skipped, -5 at 15.0 is shown, and -3 is skipped at any later time.
		if (errorTime < (lastErrorTime + 5.0) || errorCode == lastErrorCode)
			return;

		// These are stored in fields because the Runnable and the OK handler read the fields, not
		// the method arguments.
		lastErrorCode = errorCode;
		lastErrorTime = errorTime;
		finishOnError = finishActivityOnError;
		runOnUiThread(new Runnable() {
			public void run() {
				// Only one error dialog is kept at a time; any earlier one is closed first.
				if (mErrorDialog != null) {
					mErrorDialog.dismiss();
				}

				// Generates an Alert Dialog to show the error message
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ScanActivity.this);
				builder.setMessage(getUpdateErrorDescription(lastErrorCode))
						.setTitle(getUpdateErrorTitle(lastErrorCode))
						.setCancelable(false)
						.setIcon(0)
						.setPositiveButton(getString(R.string.button_OK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// finishOnError is read when OK is tapped, so it reflects
										// the most recent accepted showErrorMessage call.
										if (finishOnError) {
											finish();
										} else {
											dialog.dismiss();
										}
									}
								});

				mErrorDialog = builder.create();
				mErrorDialog.show();
			}
		});
	}

	/**
	 * Used when initialisation failed without a cloud error code; OK finishes the activity in
	 * every case.
	 */
	public void showInitializationErrorMessage(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mErrorDialog != null) {
					mErrorDialog.dismiss();
				}

				// Generates an Alert Dialog to show the error message
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ScanActivity.this);
				builder.setMessage(message)
						.setTitle(getString(R.string.INIT_ERROR))
						.setCancelable(false)
						.setIcon(0)
						.setPositiveButton(getString(R.string.button_OK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Exiting application
										finish();
									}
								});

				mErrorDialog = builder.create();
				mErrorDialog.show();
			}
		});
	}

	/**
	 * Clears previously found trackables before restarting recognition, so results from the last
	 * search are dropped.
	 */
	public void startFinderIfStopped() {
		if (!finderStarted) {
			finderStarted = true;

			TrackerManager trackerManager = TrackerManager.getInstance();
			ObjectTracker objectTracker = (ObjectTracker) trackerManager
					.getTracker(ObjectTracker.getClassType());
			TargetFinder targetFinder = objectTracker.getTargetFinder();

			targetFinder.clearTrackables();
			targetFinder.startRecognition();
		}
	}

	/**
	 * Stops recognition only; the object tracker keeps running.
	 */
	public void stopFinderIfStarted() {
		if (finderStarted) {
			finderStarted = false;

			TrackerManager trackerManager = TrackerManager.getInstance();
			ObjectTracker objectTracker = (ObjectTracker) trackerManager
					.getTracker(ObjectTracker.getClassType());

			objectTracker.getTargetFinder().stop();
		}
	}

	// initializes the cloud reco process
	@Override
	public boolean doLoadTrackersData() {
		Log.d("CloudReco", "initCloudReco");

		boolean result = true;

		// Get the object tracker
		TrackerManager trackerManager = TrackerManager.getInstance();
		ObjectTracker objectTracker = (ObjectTracker) trackerManager
				.getTracker(ObjectTracker.getClassType());

		// Initialize target finder:
		TargetFinder targetFinder = objectTracker.getTargetFinder();

		// A true result from startInit means initialisation has begun, so the call blocks until it
		// finishes; otherwise the state is read immediately.
		if (targetFinder.startInit(vuforiaAccessKey, vuforiaSecretKey)) {
			targetFinder.waitUntilInitFinished();
		}

		int resultCode = targetFinder.getInitState();
		// Any state other than success makes loading fail. No network maps to the network update
		// code; everything else maps to service not available. Example: init state -1 gives
		// initErrorCode -3.
		if (resultCode != INIT_SUCCESS) {
			if (resultCode == INIT_ERROR_NO_NETWORK_CONNECTION) {
				initErrorCode = UPDATE_ERROR_NO_NETWORK_CONNECTION;
			} else {
				initErrorCode = UPDATE_ERROR_SERVICE_NOT_AVAILABLE;
			}
			Log.e("CloudReco", "Failed to initialize target finder.");
			result = false;
		}

		return result;
	}

	/**
	 * Nothing is loaded per dataset, so unloading always reports success.
	 */
	@Override
	public boolean doUnloadTrackersData() {
		// Indicate if the trackers were unloaded correctly
		boolean result = true;

		return result;
	}


	@Override
	public void onInitARDone(SampleApplicationException e) {
		// On success the GL view is added on top of the overlay. The overlay is then brought back
		// to the front so the loading indicator stays visible until it is hidden, and its
		// background is made transparent so the camera image shows through.
		if (e == null) {
			setupGLView();

			addContentView(glView, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));

			try {
				session.startAR(0);
			} catch (SampleApplicationException exception) {
				Log.e("CloudReco", exception.getString());
			}

			if (!CameraDevice.getInstance().setFocusMode(
					CameraDevice.FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO)) {
				Log.e("CloudReco", "Unable to enable continuous autofocus");
			}

			// Move the overlay to the front
			overlayLayout.bringToFront();

			loadingDialogHandler.sendEmptyMessage(LoadingDialogHandler.HIDE_LOADING_DIALOG);

			// Sets the overlay transparent
			overlayLayout.setBackgroundColor(Color.TRANSPARENT);

		} else {
			Log.e("CloudReco", e.getString());
			if (initErrorCode != 0) {
				// 10.0 clears the 5.0 throttle against the initial lastErrorTime of 0, and
				// initErrorCode differs from the initial lastErrorCode of 0, so the dialog is
				// shown and OK finishes the activity.
				showErrorMessage(initErrorCode, 10.0, true);
			} else {
				showInitializationErrorMessage(e.getString());
			}
		}
	}

	// Taps reach the gesture detector, which triggers autofocus
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touches go to the gesture detector; its result becomes this method's return value.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * onDown returns true so the detector keeps receiving the rest of the gesture and can report
	 * single taps.
	 */
	class GestureHandler extends GestureDetector.SimpleOnGestureListener {

		// Used to trigger autofocus one second after a single tap
		private final Handler autofocusHandler = new Handler();

		private GestureHandler() {
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		// Process Single Tap event to trigger autofocus
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Triggers autofocus after 1 second
			autofocusHandler.postDelayed(new Runnable() {
				// Runs one second after the tap on the handler's thread; a failure to switch focus
				// mode is only logged.
				public void run() {
					final boolean autofocusResult = CameraDevice.getInstance()
							.setFocusMode(
									CameraDevice.FOCUS_MODE.FOCUS_MODE_TRIGGERAUTO);

					if (!autofocusResult)
						Log.e("SingleTapUp", "Unable to trigger focus");
				}
			}, 1000L);

			return true;
		}
	}

	/**
	 * Called for each camera frame. Update errors use the frame timestamp, so the 5.0 throttle in
	 * showErrorMessage is measured in frame time. Only no network and service not available finish
	 * the activity; for example, -5 shows a dialog whose OK just dismisses it.
	 */
	@Override
	public void onVuforiaUpdate(State state) {
		TrackerManager trackerManager = TrackerManager.getInstance();
		ObjectTracker objectTracker = (ObjectTracker) trackerManager
				.getTracker(ObjectTracker.getClassType());

		TargetFinder finder = objectTracker.getTargetFinder();

		int resultCode = finder.updateSearchResults();
		if (resultCode < 0) {
			boolean finishActivityOnError = (resultCode == UPDATE_ERROR_NO_NETWORK_CONNECTION
					|| resultCode == UPDATE_ERROR_SERVICE_NOT_AVAILABLE);

			showErrorMessage(resultCode, state.getFrame().getTimeStamp(),
					finishActivityOnError);
		} else if (resultCode == UPDATE_RESULTS_AVAILABLE && finder.getResultCount() > 0) {
			// Only the first search result is considered; a tracking rating of 0 leaves it
			// untracked.
			TargetSearchResult result = finder.getResult(0);

			if (result.getTrackingRating() > 0) {
				Trackable trackable = finder.enableTracking(result);

				if (mExtendedTracking)
					trackable.startExtendedTracking();
			}
		}
	}

	@Override
	public boolean doInitTrackers() {
		TrackerManager tManager = TrackerManager.getInstance();
		Tracker tracker;
		boolean result = true;

		tracker = tManager.initTracker(ObjectTracker.getClassType());

		// A null tracker means initTracker refused, which is logged as already initialised or
		// camera already started, and the method returns false.
		if (tracker == null) {
			Log.e("CloudReco",
					"Tracker not initialized. Tracker already initialized or the camera is already started");
			result = false;
		} else {
			Log.i("CloudReco", "Tracker successfully initialized");
		}
		return result;
	}

	@Override
	public boolean doStartTrackers() {
		boolean result = true;

		Tracker objectTracker = TrackerManager.getInstance().getTracker(
				ObjectTracker.getClassType());

		// The tracker starts before recognition; finderStarted is then set so stopFinderIfStarted
		// and doStopTrackers see a running finder.
		objectTracker.start();

		TargetFinder targetFinder = ((ObjectTracker) objectTracker)
				.getTargetFinder();
		targetFinder.startRecognition();
		finderStarted = true;

		return result;
	}

	@Override
	public boolean doStopTrackers() {
		boolean result = true;

		ObjectTracker objectTracker = (ObjectTracker) TrackerManager
				.getInstance().getTracker(ObjectTracker.getClassType());

		// Stops the tracker and the finder and clears trackables so the next start begins empty;
		// returns false only when no ObjectTracker exists.
		if (objectTracker != null) {
			objectTracker.stop();

			TargetFinder targetFinder = objectTracker.getTargetFinder();
			targetFinder.stop();
			finderStarted = false;

			// Clears the trackables
			targetFinder.clearTrackables(); 
		} else {
			result = false;
		}

		return result;
	}

	@Override
	public boolean doDeinitTrackers() {
		TrackerManager tManager = TrackerManager.getInstance();
		// The result of deinitTracker is not checked, so this always reports success.
		tManager.deinitTracker(ObjectTracker.getClassType());

		return true;
	}

}
