/*
 * Runs the app's home screen: a pull-to-refresh list of campaign rows of types GEO, AR, PR and AO
 * kept in the static locationData, a detail frame for the row at selectedIndex, and like, share,
 * reminder and redeem actions on that row. Requests go out through static melnoLiaManager calls.
 * Replies come back either through listeners set in registerCallbacks or as Messages on the static
 * handler built in createHandler, which also carries this screen's own codes, such as 7001 to open
 * a detail and 7002 to close it. loadLocationData turns replies into string maps that
 * LocationAdapter, the detail methods and the click handlers all read and change.
 */
package com.telraTor.us;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obreVex.us.GeofenceNotificationData;
import com.obreVex.us.LocationByFilterData;
import com.obreVex.us.NotificationData;
import com.obreVex.us.TargetData;
import com.obreVex.us.melnoLiaLoginManager;
import com.obreVex.us.melnoLiaManager;
import com.melnolia.Listeners.BeaconSightingListener;
import com.melnolia.Listeners.GeofenceDataListener;
import com.melnolia.Listeners.LocationByFilterListener;
import com.melnolia.Listeners.OnVisitListener;
import com.melnolia.Listeners.TargetDataListener;
import com.melnolia.Listeners.onImageScanListener;
import com.melnolia.Listeners.onLikeListener;
import com.melnolia.Listeners.onLocationAddListener;
import com.melnolia.Listeners.onRedeemptionListener;
import com.melnolia.twitter.TwitterApp;
import com.melnolia.utils.CheckInternet;
import com.melnolia.utils.Loader;
import com.melnolia.utils.Printlog;
import com.melnolia.utils.PullToRefreshListView;
import com.melnolia.utils.Response;
import com.melnolia.utils.UserInfo;
import com.melnoliaLib.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.gimbal.android.Visit;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.vuforia.samples.VuforiaSamples.app.CloudRecognition.CloudRecoRenderer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The activity itself handles clicks from the detail frame, the tab bar and the share panel, and
 * receives permission results. The drawer entries use filterClickListener instead.
 */
@SuppressLint({ "InflateParams", "CutPasteId" })
public class HomeScreen extends Activity implements
		OnRequestPermissionsResultCallback, OnClickListener {

	// The right-hand drawer. The menu button opens it, and onLocationDataFound closes it once a
	// filtered list arrives.
	LinearLayout drawerRight;
	ImageView userImageView, viewAllView, myBuzzView, myScanView, myLikeView,
			myReminderView, mySettingView, logoutView;
	// Loaded once in initViews and shared by every view that uses them. radarAnim pulses
	// homeGreenIcon while a visit, beacon or geofence is active. The zoom animations run when the
	// detail frame opens or closes, and the slide animations run on the share panels.
	Animation radarAnim, zoomInAnim, zoomOutAnim, slideUpAnim, slideDownAnim;
	TextView userNameText, versionText;
	// userImageOptions rounds the drawer avatar and falls back to user_unknown. couponImageOptions
	// shows a transparent placeholder while loading and the app icon for an empty or failed URI.
	DisplayImageOptions userImageOptions, couponImageOptions;
	// Set in handleTargetData from the scanned target's name. showArDetail prints it as text when
	// the target has no coupon URL.
	String targetName;

	// ===========================================//

	DrawerLayout drawerLayout;
	// The content frame that onDrawerSlide shifts left as the drawer opens.
	FrameLayout contentFrame;
	// Views of the detail frame and its share panel. onClick dispatches them by identity, and
	// their state is reset by each detail method.
	ImageView homeGreenIcon, homeMenuView, facebookView, twitterView,
			mailView, couponImage, arrowView, likeView, dislikeView, shareView,
			reminderView, redeemView, videoView, closeView;
	// addButton shows while the list is empty and opens the app's web URL. The two lines underline
	// whichever of the collection and offer tabs is active.
	ImageView addButton, collectionLine, offerLine;
	TextView couponText;
	// listLayout holds the list. The detail frame replaces it while a row is opened, and resetView
	// and message 7002 bring it back.
	LinearLayout listLayout, scanLayout, offerLayout;
	// fullFrame is the detail frame, and its visibility decides whether the menu and back buttons
	// close the detail. shareFrame is the detail's share panel, and redemFrame holds the redeem
	// button.
	FrameLayout fullFrame, shareFrame, redemFrame;
	FrameLayout mapFrame;
	// The map frame shows only in showMapDetail, and mapAddressText shows the row's TAG_ADDRESS
	// there.
	TextView mapAddressText, collectionText, scanText, offerText;
	ListView homeList;
	// beaconRssiText starts hidden. Message 7004 writes the last signal strength into it when a
	// threshold is set.
	TextView noDataText, beaconRssiText;
	TextView pullToRefreshText;
	// The list the adapter is attached to. pullToRefreshText is hidden while a detail is open.
	PullToRefreshListView pullToRefreshList;
	// Taken from the map fragment in initViews. showMapDetail clears it and draws two markers for
	// each row it shows.
	GoogleMap googleMap;
	// Public and static, so code outside this class can post to it. Each createHandler call
	// replaces it, and its callback works on the views of the activity that built it.
	public static Handler handler;
	// Spinner over the detail image. The image loader's start, fail and complete callbacks show
	// and hide it.
	ProgressBar progressBar;
	// Rows shown now, one string map per campaign keyed by the TAG_ constants. Static, so it
	// outlives the activity. loadLocationData clears and refills it and the adapter holds this
	// same list, so an index saved before a reload may point at a different row afterwards.
	public static ArrayList<HashMap<String, String>> locationData = new ArrayList<HashMap<String, String>>();
	// Ids that raised a notification and whose detail hasn't been opened since. LocationAdapter
	// paints a row's marker orange while its TAG_ID is here, and showCouponDetail and showArDetail
	// remove it.
	public static ArrayList<String> redeemcolor = new ArrayList<String>();
	// Ids that currently allow redeeming for rows whose frequency isn't 0. Visits, notifications
	// and fresh scans add an id once, and message 12345 removes it after a redemption.
	public static ArrayList<String> redeemData = new ArrayList<String>();
	// Beacon rows looked up by message 7004. TAG_ID is compared with the sighted beacon id, and a
	// TAG_DESCRIPTION of "No Data Found" makes it ask for that beacon's communication again.
	public static ArrayList<HashMap<String, String>> FoundedData = new ArrayList<HashMap<String, String>>();

	// Per-beacon entries keyed by ALG_ID. A Response.GET_COMMU_BEACON reply updates the raw data,
	// distance, repeat and dwell of an existing entry. This class only updates entries and never
	// adds them.
	public static ArrayList<HashMap<String, Object>> algoriData = new ArrayList<HashMap<String, Object>>();
	// Entries keyed by ALG_ID whose ALG_DATA is replaced with the raw beacon reply. Every matching
	// entry is updated, not just the first.
	public static ArrayList<HashMap<String, Object>> timerData = new ArrayList<HashMap<String, Object>>();

	// Keys of the row maps. TAG_IS_VISIBLE "1" marks a row whose share overlay is open, and
	// TAG_IS_ALERT "1" marks a row with a reminder set.
	public static final String TAG_ID = "id", TAG_DESCRIPTION = "target_desc",
			TAG_TARGET_NAME = "target_name", TAG_IMAGE = "image",
			TAG_IS_VISIBLE = "isVisible", TAG_IS_ALERT = "isAlert";
	// Buttons used as count labels in the detail frame. They are refreshed from the selected row
	// after votes, alert changes and each detail open.
	Button likeCounter, dislikeCounter, shareCounter, reminderCounter;
	// Holds the inflated list footer at first. initViews later points it at the footerAdd view,
	// and onClick treats that view like addButton.
	View footerView;


	// Null until the first non-empty load, and a new one is built on each later non-empty load.
	// Callbacks that may run before any load check it for null.
	LocationAdapter adapter;
	// More row-map keys. The two Twitter keys are read from UserInfo once, when the class is
	// initialised, so a later change there isn't seen. shareToTwitter throws when either key is
	// missing.
	public static final String TAG_TYPE = "type", TAG_LIKE_BY_ME = "like_by_me",
			TAG_DISLIKE_BY_ME = "dislike_by_me",
			TWITTER_CONSUMER_KEY = UserInfo.getTwittter_Consumer_Key(), TAG_LATITUDE = "latitude",
			TWITTER_SECRET_KEY = UserInfo.getTwittter_Secret_Key(),
			TAG_LONGITUDE = "longitude", TAG_ADDRESS = "address", TAG_URL = "url",
			TAG_T_ID = "t_id", TAG_IS_EXPIRED = "isExpired",
			TAG_LABLE_EXPIRED = "lableExpired", TAG_REPEATE_VISIT = "repeat_visit",
			TAG_VIDEO_URL = "video_url", TAG_REDEEMPTION = "redemption",
			TAG_REDEEMPTION_COUNT = "redemption_count", TAG_FREQUENCY = "frequency";

	// Each row type fills its own distance key: TAG_GEO_DISTANCE for GEO, TAG_AR_DISTANCE for AR
	// and TAG_PR_DISTANCE for PR. LocationAdapter reads only the key that matches the row's type.
	public static final String LATEST_SCAN_TIME = "latest_scan_time",
			TAG_DWELL_TIME = "dwell_time", TAG_DISTANCE = "distance",
			TAG_PR_IMAGE = "pr_image", TAG_TOTAL_LIKE = "total_like",
			TAG_TOTAL_DISLIKE = "total_dislike", TAG_PR_DISTANCE = "proxymity_distance",
			TAG_AR_DISTANCE = "ar_distance", TAG_GEO_DISTANCE = "geofence_distance";

	// Keys of the maps in algoriData and timerData. ALG_ID holds the beacon id that a reply's
	// beacon_id is compared with.
	public static String ALG_ID = "alg_id", ALG_DATA = "alg_data",
			ALG_DISTANCE = "alg_rssi", ALG_DWELL = "alg_dwell",
			ALG_REPEAT = "alg_repeat", ALG_NOTIFICATION = "alg_notification",
			ALG_FIRST_NOTIFICATION = "alg_first_notification", ALG_NOW_TIME = "alg_now_time";

	// ===========================================//

	CheckInternet internetChecker;
	// Set by enableBluetooth, and only on devices that report Bluetooth LE.
	BluetoothAdapter bluetoothAdapter;
	// True when the detail came from a list row and false after a scan. handleTargetData makes a
	// target redeemable only for scans, and showArDetail applies the row's redeem rule only while
	// this is true.
	public static boolean fromList = false;
	// Values of the last valid target taken by handleTargetData and read back by showArDetail.
	// arTId is the campaign id, which also becomes currentTId and redeemTId.
	public String arCoupon, arTargetId, arTargetName,
			arTotalLike, arTotalDislike, arTId;
	// arrowUrl and videoUrl are what the arrow and video buttons open, and each detail path sets
	// them first. redemtionValue and frequencyValue come from the last scanned target, and
	// loadLocationData copies them into every AO row.
	String arrowUrl, videoUrl, redemtionValue,
			frequencyValue;
	// showArDetail sets pendingScan, and the next 7002 close then clears it and reloads the ALL
	// list. likedByMe and dislikedByMe hold the scanned target's vote state for the icons.
	boolean pendingScan, likedByMe, dislikedByMe;
	// True from a pull until onLocationDataFound, which then completes the pull instead of
	// dismissing the loader.
	boolean refreshing = false;
	// Cleared before each target lookup. handleTargetData sets hasVideo when the target carries a
	// video URL.
	boolean hasVideo = false;
	boolean hasArrow = false;
	// proximityActive and beaconActive each keep the radar pulsing. A visit end or a beacon stop
	// clears the animation only when the other flag is false.
	boolean proximityActive = false;
	boolean beaconActive = false;
	boolean listMode = true;
	// Dialog kinds for showAlertDialog. NET closes the activity on Ok, and REDEEM only dismisses
	// the dialog.
	public static final String NET = "Internet",
			REDEEM = "Redeem";
	// Message 7004 compares a sighting's arg1 with rssiThreshold. A threshold of 0 turns the range
	// check off entirely.
	int currentRssi = 0;
	int rssiThreshold = 0;
	// Parts of an existing reminder's time, set by openReminderForDate and used to preset the
	// pickers when isAlertSet is true. The month is zero-based, as both Calendar and DatePicker
	// use it.
	private int alertYear = 0, alertMonth = 0, alertDay = 0, alertHour = 0,
			alertMinute = 0;
	// shareUrl is built by each share click and read by the Facebook dialog and the tweet.
	// filterType keeps the last filter sent, and visitPlaceId keeps the last visited place.
	String shareUrl, shareImageUrl,
			filterType = "", visitPlaceId, redemptionCountValue;
	int pendingLoads = 0;

	// The id from the launching notification. selectItemByTId sets it back to "MM" once it has
	// been used.
	String notificationId = "MM";
	// Set on each redeem click from the row's type.
	boolean isArRedeem = true;
	// isAlertSet tells showReminderDialog that a reminder exists, which turns Cancel into Remove.
	// isNotification, while false, lets an in-range beacon sighting request its communication.
	boolean isAlertSet, isNotification = false;
	// ====================== Facebook -
	public String placeId;
	// Created anew by LoginToFacebook and showFacebookShareDialog. onActivityResult forwards
	// results to it so the Facebook login can finish.
	CallbackManager callbackManager;
	AccessToken accessToken;
	// Non-null only when the shared row's image value contains "http". showFacebookShareDialog
	// then adds it as the link image.
	Uri shareImageUri = null;
	// Null when onCreate found no internet. In that case no views, handler or callbacks are set
	// up.
	melnoLiaManager manager;
	public String receiveId;
	// The row of locationData shown in the detail frame. Every detail, vote display, reminder and
	// redeem path reads it, and it keeps its value across reloads.
	int selectedIndex;
	PopupService popupService;
	// Shown before each request and dismissed by the matching reply or listener. getView also
	// dismisses it each time it draws a row.
	Loader loader;

	// =====================TWITTER=======================
	private TwitterApp twitterApp;

	// =======================================================
	TranslateAnimation moveAnim;

	/* Permissions */

	private final int locationPermissionCode = 11;
	// Request codes for the two runtime permissions, switched on in onRequestPermissionsResult. A
	// granted camera request opens ScanActivity just as a scan tap would.
	private final int cameraPermissionCode = 12;

	// Sets up image loading and the thread policy first, then stops at an error dialog when
	// offline. Online, it creates the manager and loader, runs initViews, createHandler and
	// registerCallbacks in that order, shows any cached list and asks for fine location if it's
	// missing.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_screen);
		// These are the global image defaults. RGB_565 stores 2 bytes per pixel instead of the 4
		// of ARGB_8888, and in-sample scaling decodes at a whole-number reduction.
		DisplayImageOptions imgOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisc(true)
				.build();
		// Weak references let the memory cache drop images under memory pressure, and only one
		// size of each image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(imgOptions)
				.memoryCache(new WeakMemoryCache())
				.denyCacheImageMultipleSizesInMemory().build();
		// ImageLoader is a singleton, so this init has to come before initViews displays the
		// avatar.
		ImageLoader.getInstance().init(config);
		// permitAll turns off every thread-policy check on this thread, including the one that
		// rejects network access on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		popupService = new PopupService();
		internetChecker = new CheckInternet(getApplicationContext());
		// When offline the NET dialog finishes the activity on Ok, and manager stays null.
		if (internetChecker.isConnectedToInternet() == false) {
			showAlertDialog("Network error",
					"No internet connection available", NET);
		} else {
			// The manager gets this activity as its context. Everything below depends on it.
			manager = new melnoLiaManager(this);

			loader = new Loader(this);
			initViews();
			createHandler();
			registerCallbacks();
			// A list already held by the manager shows at once, before any fresh reply arrives.
			if (manager.getArrayListObject() != null) {
				loadLocationData(manager.getArrayListObject());
			}
			// A pull always requests the whole set: collections through getLocationByFilter with
			// "All", or offers when the offer tab is active. refreshing makes the reply complete
			// the pull rather than dismiss the loader.
			pullToRefreshList
					.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
						@Override
						public void onRefresh() {
							refreshing = true;
							filterType = "All";
							if (UserInfo.Onoffer == false) {
								melnoLiaManager.getLocationByFilter(filterType);
							}
							if (UserInfo.Onoffer == true) {
								melnoLiaManager.getOfferInfo();
							}
						}
					});
			// This only asks for the permission. The result just shows a toast in
			// onRequestPermissionsResult.
			if (ContextCompat.checkSelfPermission(HomeScreen.this,
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat
						.requestPermissions(
								HomeScreen.this,
								new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
								locationPermissionCode);

			}

		}
		// Launch from a notification: showNotification put the row id under "NotificationID". The
		// cached list is loaded again so the id can be found before selecting. Without internet
		// there is no manager and no view to select in.
		if (manager != null && getIntent().getStringExtra("NotificationID") != null) {
			// tId and notificationId both take the same extra, and only tId is passed on to
			// selectItemByTId.
			notificationId = getIntent().getExtras().getString("NotificationID");
			String tId = getIntent().getExtras().getString("NotificationID");

			Printlog.PrintMessage("NNNNNNNNNNNNN::", tId);

			if (manager.getArrayListObject() != null) {
				loadLocationData(manager.getArrayListObject());
			}
			selectItemByTId(tId);
		} else {
			Printlog.PrintMessage("NNNNNNNNNNNNN::", "intent null");
		}
	}

	// Picks the last row whose t_id equals tId. With no match or a null tId, selectedIndex keeps
	// its previous value and that row's detail opens; with no rows no detail opens. notificationId
	// goes back to "MM" afterwards.
	private void selectItemByTId(String tId) {
		if (tId != null) {
			for (int i = 0; i < locationData.size(); i++) {
				Printlog.PrintMessage("IDDDDDDDDD",
						locationData.get(i).get(TAG_T_ID));
				if (locationData.get(i).get(TAG_T_ID) != null
						&& locationData.get(i).get(TAG_T_ID).equals(tId)) {
					selectedIndex = i;
				}
			}
		}

		notificationId = "MM";
		if (locationData.size() > 0) {
			showCouponDetail();
		}
	}

	// Asks the user to turn Bluetooth on only when the device has Bluetooth LE and an adapter that
	// is off. Request code 1000 is the one onActivityResult recognises to skip the next onResume
	// setup.
	private void enableBluetooth() {
		if (getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter != null) {
				if (!bluetoothAdapter.isEnabled()) {
					Intent enableBtIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, 1000);
				}
			}
		}
	}

	// Looks up every view, shows or hides the PR, AR and offer entries from UserInfo flags, wires
	// the clicks, and sets up the drawer and the map. It has to run before any callback or handler
	// message touches a view.
	@SuppressLint("NewApi")
	private void initViews() {
		// Drawer View Initialisation :

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		contentFrame = (FrameLayout) findViewById(R.id.content_frame);
		drawerRight = (LinearLayout) findViewById(R.id.right_drawer);
		userImageView = (ImageView) findViewById(R.id.menu_user_image);
		viewAllView = (ImageView) findViewById(R.id.menu_view_all);
		myBuzzView = (ImageView) findViewById(R.id.menu_my_buzze);
		// The drawer's PR filter shows only when PR is enabled. The scan filter below and the scan
		// tab follow the AR flag the same way.
		if (UserInfo.isPR == false) {
			myBuzzView.setVisibility(View.GONE);
		} else if (UserInfo.isPR == true) {
			myBuzzView.setVisibility(View.VISIBLE);
		}
		myScanView = (ImageView) findViewById(R.id.menu_my_scan);
		if (UserInfo.isAR == false) {
			myScanView.setVisibility(View.GONE);
		} else if (UserInfo.isAR == true) {
			myScanView.setVisibility(View.VISIBLE);
		}
		myLikeView = (ImageView) findViewById(R.id.menu_my_like);
		myReminderView = (ImageView) findViewById(R.id.menu_my_reminder);
		mySettingView = (ImageView) findViewById(R.id.menu_my_setting);
		logoutView = (ImageView) findViewById(R.id.menu_logout);
		userNameText = (TextView) findViewById(R.id.menu_user_name);
		versionText = (TextView) findViewById(R.id.version);
		// The version label is fixed text, not read from the package.
		versionText.setText("1.1");
		userNameText.setText("" + UserInfo.getUserName());

		homeGreenIcon = (ImageView) findViewById(R.id.home_green_icon);
		homeMenuView = (ImageView) findViewById(R.id.home_menu);
		collectionLine = (ImageView) findViewById(R.id.collection_line);
		collectionText = (TextView) findViewById(R.id.home_collection);
		scanLayout = (LinearLayout) findViewById(R.id.linear_scan);
		scanText = (TextView) findViewById(R.id.home_scan);
		offerLine = (ImageView) findViewById(R.id.offer_line);
		offerLayout = (LinearLayout) findViewById(R.id.linear_offer);
		offerText = (TextView) findViewById(R.id.home_offer);

		if (UserInfo.isAR == true) {
			scanLayout.setVisibility(View.VISIBLE);
		} else if (UserInfo.isAR == false) {
			scanLayout.setVisibility(View.GONE);
		}
		// The offer tab follows UserInfo.getisOffer.
		if (UserInfo.getisOffer() == true) {
			offerLayout.setVisibility(View.VISIBLE);
		} else if (UserInfo.getisOffer() == false) {
			offerLayout.setVisibility(View.GONE);
		}

		homeList = (ListView) findViewById(R.id.home_listView);
		noDataText = (TextView) findViewById(R.id.no_data);
		// The list and the no-data text start hidden. loadLocationData shows the list and hides
		// addButton once rows arrive, or does the reverse for an empty reply.
		noDataText.setVisibility(View.GONE);
		beaconRssiText = (TextView) findViewById(R.id.beacon_rssi_value);
		beaconRssiText.setVisibility(View.GONE);
		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.pulltorefresh);
		addButton= (ImageView) findViewById(R.id.footerAdd);
		addButton.setVisibility(View.VISIBLE);
		pullToRefreshList.setVisibility(View.GONE);

		// The inflated footer is added below the list rows.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.alag, null, false);
		pullToRefreshList.addFooterView(footerView);

		listLayout = (LinearLayout) findViewById(R.id.list_layout);
		fullFrame = (FrameLayout) findViewById(R.id.frame_full);
		pullToRefreshText = (TextView) findViewById(R.id.layout_pull_to_refresh);
		mapFrame = (FrameLayout) findViewById(R.id.frame_map);
		mapAddressText = (TextView) findViewById(R.id.map_address);
		redemFrame = (FrameLayout) findViewById(R.id.frame_home_redem);

		videoView = (ImageView) findViewById(R.id.video);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.GONE);
		couponImage = (ImageView) findViewById(R.id.coupon_image);
		arrowView = (ImageView) findViewById(R.id.arrow);
		likeView = (ImageView) findViewById(R.id.like);
		dislikeView = (ImageView) findViewById(R.id.dislike);
		shareView = (ImageView) findViewById(R.id.share);
		reminderView = (ImageView) findViewById(R.id.reminder);
		redeemView = (ImageView) findViewById(R.id.redeemption);
		couponText = (TextView) findViewById(R.id.coupon_text);
		likeCounter = (Button) findViewById(R.id.like_counter);
		dislikeCounter = (Button) findViewById(R.id.dislike_counter);
		shareCounter = (Button) findViewById(R.id.share_counter);
		reminderCounter = (Button) findViewById(R.id.reminder_counter);
		shareView.setVisibility(View.GONE);
		shareFrame = (FrameLayout) findViewById(R.id.frame_share);
		closeView = (ImageView) findViewById(R.id.close);
		facebookView = (ImageView) findViewById(R.id.facebook);
		twitterView = (ImageView) findViewById(R.id.twitter);
		mailView = (ImageView) findViewById(R.id.mail);
		// From here footerView refers to the footerAdd view, the same one as addButton, so the
		// click listener set on it below lands on that view.
		footerView = (ImageView) findViewById(R.id.footerAdd);

		// The list shows first, and the detail frame stays hidden until a row is opened.
		listLayout.setVisibility(View.VISIBLE);
		fullFrame.setVisibility(View.GONE);
		radarAnim = AnimationUtils
				.loadAnimation(getApplicationContext(), R.anim.radar);
		zoomInAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.zoom_in);
		zoomOutAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.zoom_out);
		slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_in_up);
		slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slidedown);

		// =================================ClickListner=========================

		homeMenuView.setOnClickListener(this);
		collectionText.setOnClickListener(this);
		scanText.setOnClickListener(this);
		offerText.setOnClickListener(this);
		arrowView.setOnClickListener(this);
		videoView.setOnClickListener(this);
		likeView.setOnClickListener(this);
		dislikeView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		reminderView.setOnClickListener(this);
		redeemView.setOnClickListener(this);
		closeView.setOnClickListener(this);
		facebookView.setOnClickListener(this);
		twitterView.setOnClickListener(this);
		mailView.setOnClickListener(this);
		footerView.setOnClickListener(this);

		viewAllView.setOnClickListener(filterClickListener);
		myBuzzView.setOnClickListener(filterClickListener);
		myScanView.setOnClickListener(filterClickListener);
		myLikeView.setOnClickListener(filterClickListener);
		myReminderView.setOnClickListener(filterClickListener);
		mySettingView.setOnClickListener(filterClickListener);
		logoutView.setOnClickListener(filterClickListener);

		// RoundedBitmapDisplayer(100) draws the avatar with a 100-pixel corner radius.
		userImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_unknown)
				.showImageForEmptyUri(R.drawable.user_unknown)
				.showImageOnFail(R.drawable.user_unknown).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(100)).build();

		couponImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(android.R.color.transparent)
				.showImageForEmptyUri(R.drawable.icon)
				.showImageOnFail(R.drawable.icon).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(UserInfo.getUserImageUrl(),
				userImageView, userImageOptions);
		// While locked closed the drawer can't be swiped open, but the menu button's openDrawer
		// call still opens it.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View view, float slideOffset) {
				// Moves the content left by the drawer's visible width, so content and drawer
				// slide together. Example: a 300 px drawer at offset 0.5 shifts the content by
				// -150 px.
				contentFrame.setTranslationX(-(view.getWidth() * slideOffset));
				drawerLayout.bringChildToFront(view);
				drawerLayout.requestLayout();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onDrawerClosed(View drawerView) {
			}

		});

		// The map comes from the fragment in home_screen and is reused by each showMapDetail.
		googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		// Goes from x 50, y 350 to the same point over 1500 ms and keeps its end state.
		moveAnim = new TranslateAnimation(50, 50, 350, 350);
		moveAnim.setDuration(1500);
		moveAnim.setFillAfter(true);
		addButton.setOnClickListener(this);

	}
	// Set when the Bluetooth prompt, request 1000, returns, so the onResume that follows it
	// doesn't prompt again or restart GPS tracking.
	boolean returningFromActivity = false;
	// ==============================================
	@Override
	protected void onResume() {
		// Each resume except the one right after the Bluetooth prompt asks for Bluetooth when PR
		// is on and restarts GPS tracking when a manager exists. The flag is cleared either way.
		super.onResume();
		AppEventsLogger.activateApp(this);
		if (returningFromActivity == false) {
			if (UserInfo.isPR == true) {
				enableBluetooth();
			}
			if (manager != null) {
				manager.StartGPSTracking();
			}
		}
		returningFromActivity = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intentData) {
		// Every result goes to the Facebook callback manager when one exists, which the login flow
		// needs in order to complete.
		super.onActivityResult(requestCode, resultCode, intentData);
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode,
					intentData);
		}
		if (requestCode == 1000) {
			returningFromActivity = true;
		}

	}

	// ==================================================

	OnClickListener filterClickListener = new OnClickListener() {
		// Handles the drawer entries: five filters, settings and logout.
		@Override
		public void onClick(View v) {
			// Returns without acting if any other touchable view inside frame_full is pressed at
			// the same moment.
			ViewGroup allViews = (ViewGroup) findViewById(R.id.frame_full);

			for (View view : allViews.getTouchables()) {
				if (view != v && view.isPressed()) {
					return;
				}
			}

			// Each filter shows the loader; the location-by-filter listener dismisses it and
			// closes the drawer once data arrives. A filter is a collection request, whichever tab
			// was chosen before.
			if (v != mySettingView && v != logoutView) {
				offerLine.setVisibility(View.INVISIBLE);
				collectionLine.setVisibility(View.VISIBLE);
				UserInfo.Onoffer = false;
			}
			// The strings ALL, PR, AR, LIKE and ALERT go to getLocationByFilter as they are, and
			// filterType keeps the last one sent.
			if (v == viewAllView) {
				loader.ShowLoader();
				filterType = "ALL";
				melnoLiaManager.getLocationByFilter(filterType);
			}

			else if (v == myBuzzView) {
				loader.ShowLoader();
				filterType = "PR";
				melnoLiaManager.getLocationByFilter(filterType);


			}

			else if (v == myScanView) {
				loader.ShowLoader();
				filterType = "AR";
				melnoLiaManager.getLocationByFilter(filterType);

			}

			else if (v == myLikeView) {
				loader.ShowLoader();
				filterType = "LIKE";
				melnoLiaManager.getLocationByFilter(filterType);

			}

			else if (v == myReminderView) {
				loader.ShowLoader();
				filterType = "ALERT";
				melnoLiaManager.getLocationByFilter(filterType);

			}

			else if (v == mySettingView) {
				// Closes the drawer before starting Settings with the reverse transition.
				drawerLayout.closeDrawer(drawerRight);
				Intent intent = new Intent(HomeScreen.this, Settings.class);
				startActivity(intent);
				overridePendingTransition(R.anim.reverse_in, R.anim.reverse_out);

			}

			else if (v == logoutView) {
				// Logs out through the login manager and closes the screen.
				melnoLiaLoginManager.Logout();
				finish();
			}
		}
	};

	// ==================================================
	boolean scanned = false;
	// Dispatches the detail frame, tab bar and share panel buttons by identity. Most branches read
	// the row at selectedIndex, so they assume the detail shows a row that still exists.
	@Override
	public void onClick(View v) {
		// The menu button acts as close while the detail frame is visible.
		if (v == homeMenuView) {
			if (fullFrame.getVisibility() == View.VISIBLE) {
				hideShareFrame();
			} else {
				drawerLayout.openDrawer(drawerRight);
			}
		} else if (v == collectionText) {
			// Switching to collections empties the rows first and shows the loader until
			// onLocationDataFound dismisses it.
			resetView();
			locationData.clear();
			offerLine.setVisibility(View.INVISIBLE);
			collectionLine.setVisibility(View.VISIBLE);
			UserInfo.Onoffer = false;
			melnoLiaManager.getLocationByFilter("ALL");
			loader.ShowLoader();

		} else if (v == scanText) {
			offerLine.setVisibility(View.INVISIBLE);
			collectionLine.setVisibility(View.VISIBLE);
			UserInfo.Onoffer = false;
			// Without camera permission only the request is made. A grant then opens ScanActivity
			// from onRequestPermissionsResult.
			if (ContextCompat.checkSelfPermission(HomeScreen.this,
					Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(HomeScreen.this, new String[] { Manifest.permission.CAMERA }, cameraPermissionCode);
			}
			else{
			Intent i = new Intent(this, ScanActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			}

		} else if (v == offerText) {
			// Offers are fetched with getOfferInfo. With Onoffer true, loadLocationData keeps only
			// AO rows.
			resetView();
			locationData.clear();
			offerLine.setVisibility(View.VISIBLE);
			collectionLine.setVisibility(View.INVISIBLE);
			UserInfo.Onoffer = true;
			melnoLiaManager.getOfferInfo();
			loader.ShowLoader();

		} else if (v == arrowView) {
			// Opens arrowUrl in any app that handles VIEW. Request code 100 gets no handling in
			// onActivityResult beyond the Facebook forward.
			try {
				Printlog.PrintMessage("Video Button Click ARArrowUrl :: ",
						arrowUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(arrowUrl));
				startActivityForResult(intent, 100);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				showToast("No application can handle this request.");
			}

		} else if (v == videoView) {
			// For PR, AR and GEO rows a VIDEO visit is logged with the row's t_id before the
			// player opens. AO rows open without logging, and a row of any other type does
			// nothing.
			try {
				if (locationData.size() >= 1) {

					String target_Id = locationData.get(selectedIndex).get(
							TAG_T_ID);
					if (locationData.get(selectedIndex).get(TAG_TYPE)
							.equals("PR")) {

						Printlog.PrintMessage("video play ", receiveId + "");
						melnoLiaManager.AddLocation("VIDEO", target_Id);
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(videoUrl));
						startActivity(intent);
					} else if (locationData.get(selectedIndex).get(TAG_TYPE)
							.equals("AR")) {

						Printlog.PrintMessage(
								"video play ",
								locationData.get(selectedIndex).get(
										TAG_VIDEO_URL)
										+ "");
						melnoLiaManager.AddLocation("VIDEO", target_Id);
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(videoUrl));
						startActivity(intent);
					} else if (locationData.get(selectedIndex).get(TAG_TYPE)
							.equals("GEO")) {

						Printlog.PrintMessage("video play ", placeId + "");
						melnoLiaManager.AddLocation("VIDEO", target_Id);
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(videoUrl));
						startActivity(intent);
					} else if (locationData.get(selectedIndex).get(TAG_TYPE)
							.equals("AO")) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(videoUrl));
						startActivity(intent);
					}

				}

			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				showToast("No application can play video.");
			}
			if (pendingScan == true) {

			}
		} else if (v == likeView) {
			// A like is sent only while like_by_me is "0", and AR and other types follow the same
			// rule. likeIndex and pendingLike record which row and which vote the reply applies
			// to.
			if (locationData.size() >= 1) {
				if (locationData.get(selectedIndex).get(TAG_TYPE)
						.equals("AR")) {
					if (locationData.get(selectedIndex).get(TAG_LIKE_BY_ME)
							.equals("0") == true) {
						loader.ShowLoader();
						likeIndex = selectedIndex;
						pendingLike = true;
						melnoLiaManager.addLike(
								"1",
								locationData.get(selectedIndex).get(
										TAG_T_ID));

					}
				} else if (locationData.get(selectedIndex).get(TAG_LIKE_BY_ME)
						.equals("0") == true) {
					loader.ShowLoader();
					likeIndex = selectedIndex;
					pendingLike = true;
					melnoLiaManager.addLike(
							"1",
							locationData.get(selectedIndex).get(
									TAG_T_ID));

				}
			}
		} else if (v == dislikeView) {
			// A dislike is sent whenever dislike_by_me isn't "1". pendingLike false makes the
			// reply count it as a dislike.
			if (locationData.size() >= 1) {
				if (locationData.get(selectedIndex).get(TAG_TYPE)
						.equals("AR")) {
					if (locationData.get(selectedIndex)
							.get(TAG_DISLIKE_BY_ME).equals("1") != true) {
						loader.ShowLoader();
						likeIndex = selectedIndex;
						pendingLike = false;
						melnoLiaManager.addLike(
								"0",
								locationData.get(selectedIndex).get(
										TAG_T_ID));
					}
				} else if (locationData.get(selectedIndex).get(
						TAG_DISLIKE_BY_ME).equals("1") != true) {
					loader.ShowLoader();
					likeIndex = selectedIndex;
					pendingLike = false;
					melnoLiaManager
							.addLike("0", locationData.get(selectedIndex)
									.get(TAG_T_ID));
				}
			}

		} else if (v == shareView) {
			System.out.println("dhssdlfkjasldkfjasl");
			// Slides up the share panel and disables the detail buttons until close restores them.
			// Nothing happens when the list is empty.
			if (locationData.size() >= 1) {
				shareFrame.setVisibility(View.VISIBLE);
				shareFrame.startAnimation(slideUpAnim);
				arrowView.setEnabled(false);
				videoView.setEnabled(false);
				likeView.setEnabled(false);
				dislikeView.setEnabled(false);
				shareView.setEnabled(false);
				reminderView.setEnabled(false);
			}
		} else if (v == reminderView) {
			// With no alert an empty picker opens. With an alert its time is fetched first, and
			// the Response.GET_ALERT_INFO reply opens the picker preset to that time.
			if (locationData.get(selectedIndex).get(TAG_IS_ALERT).equals("0") == true) {
				isAlertSet = false;
				showReminderDialog(locationData.get(selectedIndex).get(
						TAG_T_ID));
			} else {
				loader.ShowLoader();
				isAlertSet = true;
				melnoLiaManager.getAlertInfo(locationData.get(selectedIndex).get(TAG_T_ID));
			}
		} else if (v == redeemView) {
			// isArRedeem and redeemTId record the row being redeemed. CaptureActivity receives
			// currentTId under TAG_T_ID, and message 12345 later logs the redemption for
			// redeemTId.
			if (locationData.get(selectedIndex).get(TAG_TYPE).equals("AR")) {
				isArRedeem = true;
			} else {
				isArRedeem = false;
			}
			redeemTId = locationData.get(selectedIndex).get(TAG_T_ID);

			Intent redemption = new Intent(this, CaptureActivity.class);
			redemption.putExtra(TAG_T_ID, currentTId);
			startActivity(redemption);
		} else if (v == closeView) {
			// Hides the panel and re-enables the buttons the share click disabled.
			shareFrame.setVisibility(View.GONE);
			shareFrame.startAnimation(slideDownAnim);
			arrowView.setEnabled(true);
			videoView.setEnabled(true);
			likeView.setEnabled(true);
			dislikeView.setEnabled(true);
			shareView.setEnabled(true);
			reminderView.setEnabled(true);
		} else if (v == facebookView) {

			// shareUrl starts as the row's image value and falls back to TAG_URL only when that is
			// "" or "null". An image value containing http also becomes both the link and the link
			// image.
			shareUrl = "";

			shareUrl = locationData.get(selectedIndex).get(TAG_IMAGE);
			Log.d("home screen", "share url" + shareUrl);
			System.out.println("shareurl" + shareUrl);

			if (shareUrl.equals("") || shareUrl.equals("null")) {
				shareUrl = locationData.get(selectedIndex).get(TAG_URL);
			}
			if (locationData.get(selectedIndex).get(TAG_IMAGE)
					.contains("http")) {
				shareImageUrl = locationData.get(selectedIndex).get(
						TAG_IMAGE);
				shareImageUri = Uri.parse(shareImageUrl);
				shareUrl = shareImageUrl;

				System.out.println("Image URI:::::" + shareImageUri);
			} else {
				shareImageUrl = "";
				shareImageUri = null;

			}

			/* One Time Facebook Dialog for Enable Disable */
			if (UserInfo.isFacebookShare() == false) {
				showShareConfirm("Facebook");
			} else {
				shareToFacebook();
			}

		} else if (v == twitterView) {
			shareUrl = "";

			shareUrl = locationData.get(selectedIndex).get(TAG_IMAGE);
			if (shareUrl.equals("") || shareUrl.equals("null")) {
				shareUrl = locationData.get(selectedIndex).get(TAG_URL);
			}
			// The tweet puts a fixed sentence in front of the image text or link chosen above.
			shareUrl = "Check out this promotion on  by clicking " + shareUrl;

			/* Twitter Dialog for Enable Disable Twitter Dialog */
			if (UserInfo.isTwitterShare() == false) {
				showShareConfirm("Twitter");
			} else {
				shareToTwitter();
			}

		} else if (v == mailView) {
			// The email body carries the same image-or-URL choice, the app name and the store
			// link. The chooser lets the user pick any app that sends text.
			shareUrl = "";
			shareUrl = locationData.get(selectedIndex).get(TAG_IMAGE);
			if (shareUrl.equals("") || shareUrl.equals("null")) {
				shareUrl = locationData.get(selectedIndex).get(TAG_URL);
			}
			String emailShareMsg = "Hello, I thought you would be interested in this information!"
					+ "\n\n"
					+ shareUrl
					+ "\n\n"
					+ "This information was brought to you by "
					+ UserInfo.getAppName()
					+ ""
					+ ", an interactive app designed to deliver offers, communications and promotions!"
					+ "\n\n"
					+ "Download the "
					+ UserInfo.getAppName()
					+ " app from here"
					+ "\n"
					+ "https://play.google.com/store/apps/details?id="
					+ UserInfo.getApplicationPackageName()
					+ "\n\n"
					+ UserInfo.getAppName()
					+ " is the first App that combines "
					+ "Beacons, Geo-Fencing and Augmented Reality Scanning to reward consumers when they are within the proximity of their favorite stores, restaurants and venues. Download the App today and see what you find!";

			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, UserInfo.getAppName()
					+ " with proximity");
			i.putExtra(Intent.EXTRA_TEXT, emailShareMsg);
			startActivity(Intent.createChooser(i, "Send Email"));

		}else if(v==footerView || v==addButton){
			  // Opens the app's web URL from UserInfo in a browser.
			  Intent in = new Intent();
	            in.setAction(android.content.Intent.ACTION_VIEW);
	            in.addCategory(Intent.CATEGORY_BROWSABLE);
	            in.setData(Uri.parse(UserInfo.getAppWebUrl()));

	            startActivity(in);


		  }
	}

	// Back closes the detail frame first. Only from the list does it leave the activity.
	@Override
	public void onBackPressed() {
		if (fullFrame.getVisibility() == View.VISIBLE) {
			hideShareFrame();
		} else {
			super.onBackPressed();
		}
	}

	// ================================Callbacks==============================
	private void registerCallbacks() {

		// With proximity on, a visit marks its place id as redeemable once, repaints the list and
		// requests that place's geofence info. A null place id is never added.
		melnoLiaManager.setOnVisitListener(new OnVisitListener() {
			@Override
			public void onVisitStart(Visit visit) {
				String placeId = visit.getPlace().getIdentifier();
				Printlog.PrintMessage("Received Message:: 7005:: ", placeId);
				if (UserInfo.isProximity()) {

					proximityActive = true;
					boolean alreadyExists = false;
					for (int i = 0; i < redeemData.size(); i++) {
						if (redeemData.get(i).equals(placeId)) {
							alreadyExists = true;
							break;
						}
					}
					if (alreadyExists == false && placeId != null) {
						redeemData.add(placeId);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					visitPlaceId = placeId;
					melnoLiaManager.getGeofenceInfo(placeId);
					Printlog.PrintMessage("BBBBNNNN", "7005");

				}
			}

			@Override
			public void onVisitEnd(Visit visit) {
				// Stops the radar only when no beacon keeps it going.
				proximityActive = false;
				if (homeGreenIcon.getAnimation() != null
						&& beaconActive == false) {
					homeGreenIcon.clearAnimation();
				}
			}
		});

		// Geofence callbacks are registered only when GEO is enabled. A hit starts the radar and
		// raises a notification when it carries a campaign id.
		if (UserInfo.isGEO == true) {
			melnoLiaManager.setOnGeofenceDataListener(new GeofenceDataListener() {

				@Override
				public void onGotGeofence(GeofenceNotificationData geofenceData) {
					Printlog.PrintMessage(
							"GotGeo",
							"staaart geo anim::" + geofenceData.getNotificationTitle()
									+ ":::" + geofenceData.getNotificationDescription()
									+ "::::" + geofenceData.getCampaignId());
					if (homeGreenIcon.getAnimation() == null) {
						homeGreenIcon.startAnimation(radarAnim);
					}
					if (geofenceData.getCampaignId() != null) {
						showNotification(geofenceData.getNotificationTitle(),
								geofenceData.getNotificationDescription(),
								geofenceData.getCampaignId());
					}

				}
			});
		}
		// Nothing is done with the location-add reply here.
		melnoLiaManager.setLocationAddListener(new onLocationAddListener() {

			@Override
			public void onLocationAdd(String res) {
			}
		});
		/* ADD_LIKE */
		melnoLiaManager.setOnLikeListener(new onLikeListener() {

			// Applies the vote locally instead of reloading. The row at likeIndex changes by one,
			// and an opposite vote is undone. Example: 5 likes and 2 dislikes with dislike_by_me
			// "1" become 6 and 1 after a like, with like_by_me "1" and dislike_by_me "0".
			@Override
			public void onLike(String res) {
				loader.DismissLoader();
				Printlog.PrintMessage("Received Message:: ADD_LIKE:: ", res);

				if (pendingLike) {
					HashMap<String, String> map = locationData
							.get(likeIndex);
					map.put(TAG_TOTAL_LIKE,
							""
									+ (Integer.parseInt(locationData.get(
											likeIndex).get(TAG_TOTAL_LIKE)) + 1));
					map.put(TAG_LIKE_BY_ME, "1");
					if (locationData.get(likeIndex).get(TAG_DISLIKE_BY_ME)
							.equals("1") == true) {
						map.put(TAG_DISLIKE_BY_ME, "0");
						map.put(TAG_TOTAL_DISLIKE,
								""
										+ (Integer.parseInt(locationData
												.get(likeIndex).get(
														TAG_TOTAL_DISLIKE)) - 1));

					}
					locationData.set(likeIndex, map);
					adapter.notifyDataSetChanged();
				} else {
					HashMap<String, String> map = locationData
							.get(likeIndex);
					map.put(TAG_TOTAL_DISLIKE,
							""
									+ (Integer.parseInt(locationData.get(
											likeIndex).get(TAG_TOTAL_DISLIKE)) + 1));
					map.put(TAG_DISLIKE_BY_ME, "1");
					if (locationData.get(likeIndex).get(TAG_LIKE_BY_ME)
							.equals("1") == true) {
						map.put(TAG_LIKE_BY_ME, "0");
						map.put(TAG_TOTAL_LIKE,
								""
										+ (Integer.parseInt(locationData
												.get(likeIndex).get(
														TAG_TOTAL_LIKE)) - 1));
					}
					locationData.set(likeIndex, map);
					adapter.notifyDataSetChanged();
				}
				// The detail counters follow selectedIndex, which differs from likeIndex when the
				// vote came from another list row.
				if (fullFrame.getVisibility() == View.VISIBLE) {
					likeCounter.setText(""
							+ locationData.get(selectedIndex).get(
									TAG_TOTAL_LIKE));
					dislikeCounter.setText(""
							+ locationData.get(selectedIndex).get(
									TAG_TOTAL_DISLIKE));
					if (locationData.get(selectedIndex).get(TAG_LIKE_BY_ME)
							.equals("1") == true) {
						likeView.setImageResource(R.drawable.green_like);
					} else {
						likeView.setImageResource(R.drawable.selector_icon_like);
					}
					if (locationData.get(selectedIndex).get(TAG_DISLIKE_BY_ME)
							.equals("1") == true) {
						dislikeView.setImageResource(R.drawable.green_dislike);
					} else {
						dislikeView
								.setImageResource(R.drawable.selector_icon_dislike);
					}
				}

			}
		});

		// A finished cloud scan requests target info by its unique id.
		CloudRecoRenderer.setImageScanListener(new onImageScanListener() {

			@Override
			public void OnScanCompleted(String uniqueId) {
				// scanned lets showArDetail enable redeem once for a just-scanned one-time target
				// even if it was redeemed before; showArDetail clears it. A scanned target is not
				// from the list.
				scanned = true;
				fromList = false;
				melnoLiaManager.getTargetInfo(uniqueId);
			}
		});

		// Closes whichever progress the request used, the pull spinner or the loader, closes an
		// open drawer and rebuilds the list.
		melnoLiaManager.setLocationByFilterListener(new LocationByFilterListener() {

			@Override
			public void onLocationDataFound(
					ArrayList<LocationByFilterData> campaignData) {
				if (refreshing) {
					refreshing = false;
					pullToRefreshList.onRefreshComplete();
				} else {
					loader.DismissLoader();
				}
				if (drawerLayout.isDrawerOpen(drawerRight)) {
					drawerLayout.closeDrawer(drawerRight);
				}
				loadLocationData(campaignData);
			}
		});

		// Target replies through this listener take the same path as message 7003.
		melnoLiaManager.setTargetDataListener(new TargetDataListener() {
			@Override
			public void onGetTarget(TargetData targetData) {
				handleTargetData(targetData);
			}
		});

		// Nothing is done with the redemption reply here.
		melnoLiaManager.setOnRedeemptionListener(new onRedeemptionListener() {

			@Override
			public void onRedeem(String res) {
			}
		});

		// With proximity on, marks a beacon active and starts the radar unless it's already
		// running.
		melnoLiaManager.setBeaconSightingListener(new BeaconSightingListener() {

			@Override
			public void onBeaconDetected() {
				if (UserInfo.isProximity() == true) {
					System.out
							.println("aniiiiiiiiiiiiiiii:::::");
					beaconActive = true;
					if (homeGreenIcon.getAnimation() == null) {
						homeGreenIcon.startAnimation(radarAnim);
					}
				}
			}

			@Override
			public void onStopDetecting() {

				// Stops the radar only when no visit keeps it going, and repaints the list.
				Printlog.PrintMessage("TTTTTTTTTTTTTT clearAnimation: ",
						"clearAnimation");
				beaconActive = false;
				if (homeGreenIcon.getAnimation() != null
						&& proximityActive == false) {
					homeGreenIcon.clearAnimation();
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			}

			@Override
			public void onNotification(NotificationData data) {
				if (UserInfo.isProximity() == true) {
					showNotification(data.getTitle(), data.getDescription(),
							data.getId());
				}
			}
		});

	}


	// Handles the message codes posted by the SDK and by this screen.
	private void createHandler() {

		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Pending frame animations are cancelled so the detail zoom starts from a still
				// view.
				if (msg.what == 7001) {
					Printlog.PrintMessage("Received Message::", "7001");
					if (fullFrame.getAnimation() != null) {
						fullFrame.getAnimation().cancel();
					}
					if (listLayout.getAnimation() != null) {
						listLayout.getAnimation().cancel();
					}
					Printlog.PrintMessage("HHHHHHHHH", "FFFFFFFFFFFFFF");
					// showCouponDetail logs PR, AR and GEO rows as COUPON views, once; AO rows open
					// without logging or loader.
					if (locationData.get(selectedIndex).get(TAG_TYPE)
							.equals("PR")) {

						showCouponDetail();
						loader.ShowLoader();

					} else if (locationData.get(selectedIndex).get(TAG_TYPE)
							.equals("AR")) {
						showCouponDetail();
						loader.ShowLoader();
					} else if (locationData.get(selectedIndex).get(TAG_TYPE)
							.equals("GEO")) {

						showCouponDetail();
						loader.ShowLoader();

					} else if (locationData.get(selectedIndex).get(TAG_TYPE)
							.equals("AO")) {
						showCouponDetail();
					}

				} else if (msg.what == 7002) {
					// Returns to the list: restores the list and the pull hint, hides the detail
					// with a zoom-out and restores the menu icon. After a scan detail, the full
					// ALL list is fetched again.
					Printlog.PrintMessage("Received Message::", "7002");

					if (fullFrame.getAnimation() != null) {
						fullFrame.getAnimation().cancel();
					}
					if (listLayout.getAnimation() != null) {
						listLayout.getAnimation().cancel();
					}
					listLayout.setVisibility(View.VISIBLE);
					pullToRefreshText.setVisibility(View.VISIBLE);
					fullFrame.setVisibility(View.GONE);
					fullFrame.startAnimation(zoomOutAnim);
					homeMenuView.setImageResource(R.drawable.menu_icon);
					if (pendingScan == true) {
						pendingScan = false;
						loader.ShowLoader();
						melnoLiaManager.getLocationByFilter("ALL");
					}
				}

				// msg.obj has to be a TargetData. The GET_TARGET_INFO branch below reposts its
				// payload under this code.
				if (msg.what == 7003) {
					handleTargetData((TargetData) msg.obj);

				}
				// Beacon sighting: msg.obj is the beacon id and arg1 its signal strength. An
				// unknown beacon, or one stored as "No Data Found", asks for its communication. A
				// known one with a threshold set starts the radar at arg1 >= rssiThreshold and
				// stops it below. Example: threshold -70 with arg1 -65 is in range, and -80 is
				// not.
				if (msg.what == 7004) {

					boolean deviceAlreadyExists = false;
					String beaconId = msg.obj.toString();
					Printlog.PrintMessage("TIMEEEEEEEEEEEEEEEEE 7004:: ",
							" beaconId:: " + beaconId);

					int indexX = 0;
					for (int x = 0; x < FoundedData.size(); x++) {
						if (FoundedData.get(x).get(TAG_ID).equals(beaconId)) {
							deviceAlreadyExists = true;
							indexX = x;
							break;
						}
					}

					if (deviceAlreadyExists) {
						String description = FoundedData.get(indexX).get(
								TAG_DESCRIPTION);
						if (description.equals("No Data Found")) {
							Printlog.PrintMessage("TIMEEEEEEEEEEEEEEEEE 7004:: ",
									" beacon ADD:: NO DATA FOUND");
							melnoLiaManager.getCommunicationFromBeacon(beaconId);
							// Returning true ends the callback here, so no later branch looks at
							// this message.
							return true;
						} else {
							if (rssiThreshold != 0) {
								currentRssi = msg.arg1;
								beaconRssiText.setText("" + currentRssi);
								if (currentRssi >= rssiThreshold) {
									Printlog.PrintMessage("TIMEEEEEEEEEEEEEEEEE IS IN RANGE 7004:: ",
													" IsNotification:: " + isNotification);
									if (homeGreenIcon.getAnimation() == null) {
										homeGreenIcon.startAnimation(radarAnim);
									}
									if (isNotification == false) {
										melnoLiaManager.getCommunicationFromBeacon(beaconId);
									}
								} else {
									Printlog.PrintMessage("TIMEEEEEEEEEEEEEEEEE IS NOT IN RANGE 7004:: ",
													", IsNotification:: " + isNotification);
									if (homeGreenIcon.getAnimation() != null) {
										homeGreenIcon.clearAnimation();
									}
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
								}
							}
						}
					} else {
						melnoLiaManager.getCommunicationFromBeacon(beaconId);
					}
				}

				if (msg.what == 7006) {
					Printlog.PrintMessage("TTTTTTTTTTTTTT clearAnimation: ",
							"clearAnimation");
					if (homeGreenIcon.getAnimation() != null) {
						homeGreenIcon.clearAnimation();
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}

				// Code 111 only dismisses the loader.
				if (msg.what == 111) {
					loader.DismissLoader();
				}

					// A reply whose Message is "No Data Found" stops here. Otherwise the image
					// field is parsed as a JSON array, and its distance, repeat and dwell values
					// go into the entry for beacon_id. Any parse failure is printed and ignored.
					if (msg.what == Response.GET_COMMU_BEACON) {
						loader.DismissLoader();
						try {
							JSONObject jsonObject = new JSONObject(
									msg.obj.toString());
							// A reply without Message counts as data, through the placeholder "M".
							String message = jsonObject.has("Message") ? jsonObject
									.getString("Message") : "M";
							if (message.equals("No Data Found")) {
								Printlog.PrintMessage(
										"TIMEEEEEEEEEEEEEEEEE No DATA FOUND:: ",
										" IsNotification:: " + isNotification);
								return true;
							} else {
								Printlog.PrintMessage("TIMEEEEEEEEEEEEEEEEE DATA FOUND:: ",
										" IsNotification:: " + isNotification);
								// Backslashes are removed so the escaped JSON inside the string
								// parses as an array.
								String imageStr = jsonObject.getString("image")
										.replace("\\", "");
								String beaconID = jsonObject
										.getString("beacon_id");

								boolean alreadyExists = false;
								int index = 0;
								for (int i = 0; i < algoriData.size(); i++) {
									if (algoriData.get(i).get(ALG_ID)
											.equals(beaconID)) {
										alreadyExists = true;
										index = i;
										break;
									}
								}
								if (alreadyExists) {
									HashMap<String, Object> mapData = algoriData
											.get(index);
									mapData.put(ALG_DATA, msg.obj.toString());
									mapData.put(ALG_DISTANCE, findJsonValue(
											new JSONArray(imageStr), TAG_DISTANCE));
									mapData.put(ALG_REPEAT, findJsonValue(
											new JSONArray(imageStr), TAG_REPEATE_VISIT));
									mapData.put(ALG_DWELL, findJsonValue(
											new JSONArray(imageStr), "dwell"));
									algoriData.set(index, mapData);
								}

								for (int j = 0; j < timerData.size(); j++) {
									if (timerData.get(j).get(ALG_ID)
											.equals(beaconID)) {
										HashMap<String, Object> mapData = timerData
												.get(j);
										mapData.put(ALG_DATA, msg.obj.toString());
										timerData.set(j, mapData);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				if (msg.what == 7005) {

				}
				// An object reply is a geofence hit: the radar starts, a SCAN visit is logged for
				// its t_id, and a notification shows its name and text. An array reply, empty or
				// not, is only logged.
				if (msg.what == Response.GET_GEOFENCE_DATA) {
					Printlog.PrintMessage("Received Message:: GET_GEOFENCE_DATA:: ", msg.obj.toString());
					try {
						Object json = new JSONTokener(msg.obj.toString()).nextValue();
						if (json instanceof JSONObject) {
							if (homeGreenIcon.getAnimation() == null) {
								homeGreenIcon.startAnimation(radarAnim);
							}
							Printlog.PrintMessage("Received Message:: GET_GEOFENCE_DATA:: JSONOBJECT ",msg.obj.toString());
							JSONObject geofenceObj = new JSONObject(msg.obj.toString());
							String geofenceName = geofenceObj
									.getString("geofence_name");
							String notificationText = geofenceObj
									.getString("notification_text");
							String target_Id = geofenceObj.getString("t_id");

							melnoLiaManager.AddLocation("SCAN", target_Id);
							Printlog.PrintMessage("Received Message:: GET_GEOFENCE_DATA:: SHOW LOCAL NOTIFICATION ",msg.obj.toString());
							showNotification(geofenceName, notificationText,target_Id);


						} else if (json instanceof JSONArray) {
							JSONArray arr = new JSONArray(msg.obj.toString());
							if (arr.length() == 0) {
								Printlog.PrintMessage("Received Message:: GET_GEOFENCE_DATA:: JSONARRAY SIZE ZERO ",msg.obj.toString());
							}
							else {
								Printlog.PrintMessage("Received Message:: GET_GEOFENCE_DATA:: JSONARRAY SIZE NOT ZERO ",msg.obj.toString());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Proximity info only dismisses the loader.
				if (msg.what == Response.GET_PROXIMITY_INFO) {
					loader.DismissLoader();
					Printlog.PrintMessage("Received Message:: GET_PROXIMITY_INFO:: ", msg.obj.toString());


				}

				// The same local vote update as onLike, driven by pendingLike and likeIndex.
				if (msg.what == Response.ADD_LIKE) {
					loader.DismissLoader();
					Printlog.PrintMessage("Received Message:: ADD_LIKE:: ", msg.obj.toString());

					if (pendingLike) {
						HashMap<String, String> map = locationData
								.get(likeIndex);
						map.put(TAG_TOTAL_LIKE,
								""
										+ (Integer.parseInt(locationData.get(
												likeIndex).get(TAG_TOTAL_LIKE)) + 1));
						map.put(TAG_LIKE_BY_ME, "1");
						if (locationData.get(likeIndex).get(TAG_DISLIKE_BY_ME)
								.equals("1") == true) {
							map.put(TAG_DISLIKE_BY_ME, "0");
							map.put(TAG_TOTAL_DISLIKE,
									""
											+ (Integer.parseInt(locationData
													.get(likeIndex).get(
															TAG_TOTAL_DISLIKE)) - 1));

						}
						locationData.set(likeIndex, map);
						adapter.notifyDataSetChanged();
					} else {
						HashMap<String, String> map = locationData
								.get(likeIndex);
						map.put(TAG_TOTAL_DISLIKE,
								""
										+ (Integer.parseInt(locationData.get(
												likeIndex).get(TAG_TOTAL_DISLIKE)) + 1));
						map.put(TAG_DISLIKE_BY_ME, "1");
						if (locationData.get(likeIndex).get(TAG_LIKE_BY_ME)
								.equals("1") == true) {
							map.put(TAG_LIKE_BY_ME, "0");
							map.put(TAG_TOTAL_LIKE,
									""
											+ (Integer.parseInt(locationData
													.get(likeIndex).get(
															TAG_TOTAL_LIKE)) - 1));
						}
						locationData.set(likeIndex, map);
						adapter.notifyDataSetChanged();
					}
					if (fullFrame.getVisibility() == View.VISIBLE) {
						likeCounter.setText(""
								+ locationData.get(selectedIndex).get(
										TAG_TOTAL_LIKE));
						dislikeCounter.setText(""
								+ locationData.get(selectedIndex).get(
										TAG_TOTAL_DISLIKE));
						if (locationData.get(selectedIndex).get(TAG_LIKE_BY_ME)
								.equals("1") == true) {
							likeView.setImageResource(R.drawable.green_like);
						} else {
							likeView.setImageResource(R.drawable.selector_icon_like);
						}
						if (locationData.get(selectedIndex)
								.get(TAG_DISLIKE_BY_ME).equals("1") == true) {
							dislikeView
									.setImageResource(R.drawable.green_dislike);
						} else {
							dislikeView
									.setImageResource(R.drawable.selector_icon_dislike);
						}
					}
				}

				// A set reminder marks the selected row's TAG_IS_ALERT as "1".
				if (msg.what == Response.SET_ALERT) {
					loader.DismissLoader();
					Printlog.PrintMessage("Received Message:: SET_ALERT:: ", msg.obj.toString());
					updateAlertState(false);
				}
				if (msg.what == Response.GET_ALERT_INFO) {
					loader.DismissLoader();
					Printlog.PrintMessage("Received Message:: GET_ALERT_INFO:: ", msg.obj.toString());

					// Only the first entry's alert_time and t_id are used. The time has to be in
					// "yyyy-MM-dd HH:mm:ss" form for openReminderForDate.
					try {
						JSONArray jArray = new JSONArray(msg.obj.toString());
						String str_date = jArray.getJSONObject(0).getString("alert_time");
						String target_id = jArray.getJSONObject(0).getString("t_id");

						openReminderForDate(str_date, target_id);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// A removed reminder sets the selected row's TAG_IS_ALERT back to "0".
				if (msg.what == Response.REMOVE_ALERT) {
					loader.DismissLoader();
					Printlog.PrintMessage("Received Message:: REMOVE_ALERT:: ", msg.obj.toString());
					updateAlertState(true);
				}

				// Reposts the target payload as 7003, so it is handled on a later pass of the
				// queue after this message returns.
				if (msg.what == Response.GET_TARGET_INFO) {
					loader.DismissLoader();
					Printlog.PrintMessage("Received Message:: GET_TARGET_INFO:: ", msg.obj.toString());
					Message message = new Message();
					message.what = 7003;
					message.obj = msg.obj;
					Printlog.PrintMessage("SCANNNNNNNNNNNN", msg.obj.toString());
					handler.sendMessage(message);

				}

				if (msg.what == Response.SET_BEACON_TEMPRE) {
					Printlog.PrintMessage("TTTTTTTTTTTTTT SET_BEACON_TEMPRE",":: " + msg.obj.toString());

				}
				// Each logged visit triggers a fresh ALL list and resets filterType.
				if (msg.what == Response.ADD_LOCATION) {
					Printlog.PrintMessage("Received Message:: ADD_LOCATION:: ",
							msg.obj.toString());
					filterType = "ALL";
					melnoLiaManager.getLocationByFilter("ALL");
				}

				// 8001 and 8002 start and stop the proximity service through the manager instance,
				// which is null when onCreate ran offline.
				if (msg.what == 8001) {
					manager.StartProximityService();
				} else if (msg.what == 8002) {
					manager.StopProximityService();

				}
				// ===================Redeem code===================

				if (msg.what == 12345) {
					Printlog.PrintMessage("Received Message:: 12345:: ", "");
					melnoLiaManager.AddLocation("REDEMPTION", redeemTId);
					if (redeemData != null && redeemData.size() > 0) {
						for (int i = 0; i < redeemData.size(); i++) {
							if (redeemData.get(i).equals(redeemTId)) {
								redeemData.remove(i);
							}
						}
					}
					redeemView.setImageResource(R.drawable.redem_red);
					redeemView.setEnabled(false);
					adapter.notifyDataSetChanged();
				}
				// =========================== ====================

				return false;
			}
		});
	}

	// Resets the video and arrow state, then shows one of four dialogs for a target with no
	// created date, not authorized, inactive or expired, tested in that order. A valid target
	// fills the ar fields, currentTId and redeemTId, logs a SCAN visit and opens showArDetail. An
	// exception is printed and skips the remaining steps.
	private void handleTargetData(TargetData targetData) {
		loader.DismissLoader();
		hasVideo = false;
		hasArrow = false;
		videoUrl = "";
		arrowUrl = "";
		Printlog.PrintMessage("Received Message:: 7003:: ", targetData.toString());

		try {

			if (targetData.getTargetCreatedDate() == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						HomeScreen.this);
				builder.setTitle("Coupon/Video Unavailable");
				builder.setMessage("The image you are scanning contains neither video nor coupon. Please scan another image.");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				builder.show();
			}

			else if (targetData.isAuthorized() == false) {
				 AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreen.this);
				 builder.setTitle("Image not exists");
				 builder.setMessage("The image you are scanning is not exists in current database. Please scan another image.");
				 builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				 @Override
				 public void onClick(DialogInterface dialog, int which) { } });
				 builder.show();

			}
			else if (targetData.isActive() == false) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
					HomeScreen.this);
				builder.setTitle("Coupon/Video Inactive");
				builder.setMessage("The image you are scanning is not active. Please scan another image.");
				builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
						builder.show();

			}
			else if (targetData.isExpired() == true ) {
				 AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreen.this);
				 builder.setTitle("Coupon/Video Expired");
				 builder.setMessage("The image you are scanning is expired. Please scan another image.");
				 builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				 @Override
				 public void onClick(DialogInterface dialog, int which) { } });
				 builder.show();

			}
			 else {

				arTargetId = targetData.getTargetId();
				arTId = targetData.getCampaignId();
				arTargetName = targetData.getTargetName();
				System.out.println("taaaarrrrrrr::::" + arTargetName);
				currentTId = targetData.getCampaignId();
				redeemTId = arTId;

				// Only a scan, not a list tap, makes the target redeemable by adding its id to
				// redeemData once.
				if (fromList == false) {
					boolean alreadyExists = false;
					for (int i = 0; i < redeemData.size(); i++) {
						if (redeemData.get(i).equals(arTargetId)) {
							alreadyExists = true;
							break;
						}
					}
					if (alreadyExists == false && arTargetId != null) {
						redeemData.add(arTargetId);
					}

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}

				redemtionValue = String.valueOf(targetData.getRedeemption());
				frequencyValue = String.valueOf(targetData.getFrequency());
				redemptionCountValue = String.valueOf(targetData
						.getRedeemptionCount());
				melnoLiaManager.AddLocation("SCAN", arTId);
				targetName = arTargetName;
				Printlog.PrintMessage("ARTARGET NAME :: "
						, arTargetName);

				// Without a video URL, arrowUrl takes the video image URL and videoUrl stays "".
				// With one, videoUrl is set and arrowUrl stays "", so showArDetail shows at most
				// one of the two buttons.
				if (targetData.getVideoUrl() == null) {

					arCoupon = targetData.getImageUrl();
					arTotalLike = targetData.getTotalTargetLikes();
					arTotalDislike = targetData.getTotalTargetDislikes();
					likedByMe = targetData.isIsLikedByMe();
					dislikedByMe = targetData.isIsDislikedByMe();
					arrowUrl = targetData.getVideoImageUrl();

					Printlog.PrintMessage(
							"Video Button Click ARVideoUrl :: ", arrowUrl );
				} else {
					hasVideo = true;
					arCoupon = targetData.getImageUrl();
					arTotalLike = targetData.getTotalTargetLikes();
					arTotalDislike = targetData.getTotalTargetDislikes();
					likedByMe = targetData.isIsLikedByMe();
					dislikedByMe = targetData.isIsDislikedByMe();
					videoUrl = targetData.getVideoUrl();
					Printlog.PrintMessage(
							"Video Button Click ARVideoUrl :: ", videoUrl );

				}

				showArDetail();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Above KitKat it looks for a foreground process that lists this package. On older versions it
	// compares the top task's package. It returns true when neither check finds this app.
	private boolean isAppInBackground(final Context context) {
		boolean isInBackground = true;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			List<RunningAppProcessInfo> runningProcesses = am
					.getRunningAppProcesses();
			for (RunningAppProcessInfo processInfo : runningProcesses) {
				if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					for (String activeProcess : processInfo.pkgList) {
						if (activeProcess.equals(context.getPackageName())) {
							isInBackground = false;
						}
					}
				}
			}
		} else {
			List<RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			ComponentName componentInfo = taskInfo.get(0).topActivity;
			if (componentInfo.getPackageName().equals(context.getPackageName())) {
				isInBackground = false;
			}
		}

		return isInBackground;
	}

	// Marks id as redeemable and as newly notified, adding it to each list once and skipping null,
	// then repaints the list. Only while the app is in the background does it post a system
	// notification that reopens HomeScreen with id under NotificationID, and start PopupService.
	@SuppressWarnings("deprecation")
	private void showNotification(String title, String msg, String id) {

		boolean alreadyExists = false;
		for (int i = 0; i < redeemData.size(); i++) {
			if (redeemData.get(i).equals(id)) {
				alreadyExists = true;
				break;
			}
		}
		if (alreadyExists == false && id != null) {
			redeemData.add(id);
		}

		boolean exists = false;
		for (int i = 0; i < redeemcolor.size(); i++) {
			if (redeemcolor.get(i).equals(id)) {
				exists = true;
				break;
			}
		}
		if (exists == false && id != null) {
			redeemcolor.add(id);
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (isAppInBackground(getApplicationContext())) {
			Printlog.PrintMessage("TIMEEEEEEEEEEEEEEEEE FIRE NOTIFICATION:: ", " APP IS IN BACKGROUND");
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			Intent intent = new Intent(getApplicationContext(),
					HomeScreen.class);

			intent.putExtra("NotificationID", id);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras, so a tap delivers the newest id. FLAG_IMMUTABLE stops other apps from
			// changing the intent.
			PendingIntent pendingIntent = PendingIntent.getActivity(
					HomeScreen.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			Notification.Builder notificationBuilder = new Notification.Builder(
					this);
			notificationBuilder
					.setSmallIcon(R.drawable.icon)
					.setContentTitle(title)
					.setContentText(msg)

					.setContentIntent(pendingIntent);

			// getNotification is the older builder call. The defaults add sound and vibration, and
			// auto-cancel removes the notification when tapped.
			Notification notification = notificationBuilder.getNotification();
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;

			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			Intent i = new Intent(getApplicationContext(), PopupService.class);
			i.putExtra("msg", "Hiiiiiii");
			getApplicationContext().startService(i);

			// The icon's resource id doubles as the notification id, so each post replaces the
			// previous one.
			notificationManager.notify(R.drawable.icon, notification);
		} else {
			Printlog.PrintMessage("TIMEEEEEEEEEEEEEEEEE FIRE NOTIFICATION:: ", " APP IS IN FOREGROUND");
		}

	}

	// Sets the selected row's TAG_IS_ALERT to "0" after a removal or "1" after a set, and repaints
	// the list. If the detail is open it also refreshes the counters and the like, dislike and
	// reminder icons.
	private void updateAlertState(boolean isRemoved) {
		if (isRemoved) {
			HashMap<String, String> map = locationData
					.get(selectedIndex);
			map.put(TAG_IS_ALERT, "0");
			locationData.set(selectedIndex, map);
			adapter.notifyDataSetChanged();
		} else {
			HashMap<String, String> map = locationData
					.get(selectedIndex);
			map.put(TAG_IS_ALERT, "1");
			locationData.set(selectedIndex, map);
			adapter.notifyDataSetChanged();
		}
		if (fullFrame.getVisibility() == View.VISIBLE) {
			likeCounter.setText("" + locationData.get(selectedIndex).get(TAG_TOTAL_LIKE));
			dislikeCounter.setText(""+ locationData.get(selectedIndex).get(TAG_TOTAL_DISLIKE));
			if (locationData.get(selectedIndex).get(TAG_LIKE_BY_ME) .equals("1") == true) {
				likeView.setImageResource(R.drawable.green_like);
			} else {
				likeView.setImageResource(R.drawable.selector_icon_like);
			}
			if (locationData.get(selectedIndex).get(TAG_DISLIKE_BY_ME).equals("1") == true) {
				dislikeView.setImageResource(R.drawable.green_dislike);
			} else {
				dislikeView
						.setImageResource(R.drawable.selector_icon_dislike);
			}
			if (locationData.get(selectedIndex).get(TAG_IS_ALERT).equals("1") == true) {
				reminderView.setImageResource(R.drawable.green_reminder);
			} else {
				reminderView
						.setImageResource(R.drawable.selector_icon_reminder);
			}
		}
	}

	// Parses the server time in the device's default zone and copies its parts into the alert
	// fields before opening the dialog. A parse failure opens nothing.
	@SuppressLint("SimpleDateFormat")
	private void openReminderForDate(String date, String id) {
		try {
			Calendar calendar = Calendar.getInstance();
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
			calendar.setTime(d);
			alertYear = calendar.get(Calendar.YEAR);
			alertMonth = calendar.get(Calendar.MONTH);
			alertDay = calendar.get(Calendar.DAY_OF_MONTH);
			alertHour = calendar.get(Calendar.HOUR_OF_DAY);
			alertMinute = calendar.get(Calendar.MINUTE);
			showReminderDialog(id);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	// Caches one list row's views in that row's tag, so a recycled row skips the findViewById
	// lookups.
	static class ViewHolder {
		ImageView clockIcon, locationIcon, itemCouponImage, threeDotsIcon,
				itemLikeIcon, itemDislikeIcon, itemShareIcon,
				itemReminderIcon, itemRedeemIcon,facebookIcon,twitterIcon,mailIcon,closeIcon,greenNotifyView;
		TextView timeText, distanceText, itemCouponText, addressText, labelText,scanTimeText;
		Button likeCounterButton, dislikeCounterButton;
		ProgressBar loadingBar;
		LinearLayout mainLayout;
		FrameLayout overlayFrame;
		FrameLayout redemOverlayFrame;

		private ViewHolder() {
		}
	}

	// Binds the rows of locationData to list_item views and wires each row's buttons.
	class LocationAdapter extends BaseAdapter {
		ArrayList<HashMap<String, String>> values;
		/**
		 * The per-position redeem permission worked out in getView and read by that row's redeem
		 * click. It is sized when the adapter is built, and a position holds a value only after it
		 * has been drawn.
		 */
		boolean[] isRedeemed;

		public LocationAdapter(Context context,
				ArrayList<HashMap<String, String>> value) {
			values = value;
			isRedeemed = new boolean[values.size()];
		}

		@Override
		public int getCount() {
			return values.size();
		}

		/**
		 * Returns the position itself. Callers read the row through values.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the holder of a recycled row, or inflates and fills a new one, then rebinds every
		 * field and listener for this position, since a recycled view still shows its old row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.list_item, parent,
						false);

				viewHolder.clockIcon = (ImageView) convertView
						.findViewById(R.id.list_item_clock);
				viewHolder.locationIcon = (ImageView) convertView
						.findViewById(R.id.list_item_location_icon);
				viewHolder.itemCouponImage = (ImageView) convertView
						.findViewById(R.id.list_item_coupun_image);
				viewHolder.threeDotsIcon = (ImageView) convertView
						.findViewById(R.id.list_item_three_round);
				viewHolder.itemLikeIcon = (ImageView) convertView
						.findViewById(R.id.list_item_like);
				viewHolder.itemDislikeIcon = (ImageView) convertView
						.findViewById(R.id.list_item_dislike);
				viewHolder.itemShareIcon = (ImageView) convertView
						.findViewById(R.id.list_item_share);
				viewHolder.itemReminderIcon = (ImageView) convertView
						.findViewById(R.id.list_item_reminder);
				viewHolder.itemRedeemIcon = (ImageView) convertView
						.findViewById(R.id.list_item_redeemption);
				viewHolder.timeText = (TextView) convertView
						.findViewById(R.id.list_item_time);
				viewHolder.distanceText = (TextView) convertView
						.findViewById(R.id.list_item_distance);
				viewHolder.itemCouponText = (TextView) convertView
						.findViewById(R.id.list_item_coupon_text);
				viewHolder.addressText = (TextView) convertView
						.findViewById(R.id.list_item_address);
				viewHolder.likeCounterButton = (Button) convertView
						.findViewById(R.id.list_item_like_counter);
				viewHolder.dislikeCounterButton = (Button) convertView
						.findViewById(R.id.list_item_dislike_counter);
				viewHolder.mainLayout = (LinearLayout) convertView
						.findViewById(R.id.list_item_main);
				viewHolder.scanTimeText = (TextView) convertView
						.findViewById(R.id.list_item_time);
				viewHolder.overlayFrame = (FrameLayout) convertView
						.findViewById(R.id.frame);
				viewHolder.facebookIcon = (ImageView) convertView
						.findViewById(R.id.facebook);
				viewHolder.twitterIcon = (ImageView) convertView
						.findViewById(R.id.twitter);
				viewHolder.mailIcon = (ImageView) convertView
						.findViewById(R.id.mail);
				viewHolder.closeIcon = (ImageView) convertView
						.findViewById(R.id.close);
				viewHolder.redemOverlayFrame = (FrameLayout) convertView.findViewById(R.id.frame_redem);
				viewHolder.greenNotifyView=(ImageView)convertView.findViewById(R.id.notify_color_green);
				viewHolder.labelText = (TextView) convertView
						.findViewById(R.id.list_item_label);
				viewHolder.loadingBar = (ProgressBar) convertView
						.findViewById(R.id.list_progressBar);
				viewHolder.loadingBar.setVisibility(View.GONE);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}


			// TAG_IS_VISIBLE keeps the row's share overlay state. Repainting restores it and
			// disables the controls under an open overlay.
			if (values.get(position).get(TAG_IS_VISIBLE).equals("0")) {
				viewHolder.overlayFrame.setVisibility(View.GONE);
				viewHolder.itemLikeIcon.setEnabled(true);
				viewHolder.itemDislikeIcon.setEnabled(true);
				viewHolder.itemShareIcon.setEnabled(true);
				viewHolder.itemReminderIcon.setEnabled(true);
				viewHolder.locationIcon.setEnabled(true);
				viewHolder.distanceText.setEnabled(true);
				viewHolder.threeDotsIcon.setEnabled(true);
				viewHolder.itemCouponImage.setEnabled(true);
				viewHolder.itemCouponText.setEnabled(true);
			} else {
				viewHolder.overlayFrame.setVisibility(View.VISIBLE);
				viewHolder.itemLikeIcon.setEnabled(false);
				viewHolder.itemDislikeIcon.setEnabled(false);
				viewHolder.itemShareIcon.setEnabled(false);
				viewHolder.itemReminderIcon.setEnabled(false);
				viewHolder.locationIcon.setEnabled(false);
				viewHolder.distanceText.setEnabled(false);
				viewHolder.threeDotsIcon.setEnabled(false);
				viewHolder.itemCouponImage.setEnabled(false);
				viewHolder.itemCouponText.setEnabled(false);
			}

			System.out
					.println("SSSSSSSSSSSs:::::" + values.get(position).get(
							TAG_IMAGE));
			  // An image value containing http loads as a picture with the row's spinner. Any
			  // other value shows as text.
			  if (values.get(position).get(TAG_IMAGE).contains("http")) {
					viewHolder.itemCouponImage.setVisibility(View.VISIBLE);
					viewHolder.itemCouponText.setVisibility(View.GONE);

					ImageLoader.getInstance().displayImage(
							values.get(position).get(TAG_IMAGE),
							viewHolder.itemCouponImage, couponImageOptions,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingStarted(String s, View view) {
									viewHolder.loadingBar.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingFailed(String s, View view,
										FailReason failReason) {
									viewHolder.loadingBar.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingComplete(String s,
										View view, Bitmap bitmap) {
									viewHolder.loadingBar.setVisibility(View.GONE);
								}
							});
				} else {
					viewHolder.itemCouponImage.setVisibility(View.GONE);
					viewHolder.itemCouponText.setVisibility(View.VISIBLE);
					viewHolder.itemCouponText.setText(""
							+ values.get(position).get(TAG_IMAGE));
				}



			// Any text from computeExpiry, such as "3d left" or "Expired", shows as the row label.
			if (values.get(position).get(TAG_IS_EXPIRED) != null) {
				viewHolder.labelText.setVisibility(View.VISIBLE);
				viewHolder.labelText.setText("" + values.get(position).get(TAG_IS_EXPIRED));

				} else {
				viewHolder.labelText.setVisibility(View.GONE);
			}
			// The icon starts invisible. It shows the map pin for GEO and PR and the camera for
			// AR, so AO rows get no icon.
			viewHolder.locationIcon.setVisibility(View.INVISIBLE);
			if (values.get(position).get(TAG_TYPE).equals("GEO")) {
				viewHolder.locationIcon
						.setImageResource(R.drawable.location_icon);
				viewHolder.locationIcon.setVisibility(View.VISIBLE);
			} else if (values.get(position).get(TAG_TYPE).equals("PR")) {
				viewHolder.locationIcon
						.setImageResource(R.drawable.location_icon);
				viewHolder.locationIcon.setVisibility(View.VISIBLE);
			} else if (values.get(position).get(TAG_TYPE).equals("AR")) {
				viewHolder.locationIcon
						.setImageResource(R.drawable.camera_icon);
				viewHolder.locationIcon.setVisibility(View.VISIBLE);

			}

			// Collection rows only. Offers skip the marker, redeem, time and distance and hide
			// those views.
			if (UserInfo.Onoffer == false) {
				// Green by default and orange while the row's TAG_ID sits in redeemcolor.
				viewHolder.greenNotifyView.setBackgroundResource(R.drawable.green);
				for (int i = 0; i < redeemcolor.size(); i++) {

					Printlog.PrintMessage(
							":::::::::::::::::::::::::::" + redeemcolor.get(i), locationData.get(position).get("id"));

					if (redeemcolor.get(i).equals(locationData.get(position)
							.get(TAG_ID))) {
						viewHolder.greenNotifyView.setBackgroundResource(R.drawable.orange);
					}
				}


				// The redeem overlay shows whenever TAG_REDEEMPTION isn't "0".
				if (values.get(position).get(TAG_REDEEMPTION).equals("0")) {
					viewHolder.redemOverlayFrame.setVisibility(View.GONE);
				} else {
					viewHolder.redemOverlayFrame.setVisibility(View.VISIBLE);
				}

				// LATEST_SCAN_TIME holds the server's display time text, or null when it isn't to
				// be shown. Null hides the label and the clock.
				String lastSeen = values.get(position).get(LATEST_SCAN_TIME);
								viewHolder.scanTimeText.setText(""+ lastSeen);
								if(values.get(position).get(LATEST_SCAN_TIME)!=null){
									viewHolder.scanTimeText.setText(""+ values.get(position).get(LATEST_SCAN_TIME));
									viewHolder.scanTimeText.setVisibility(View.VISIBLE);
									viewHolder.clockIcon.setVisibility(View.VISIBLE);
								}else{
									viewHolder.scanTimeText.setVisibility(View.INVISIBLE);
									viewHolder.clockIcon.setVisibility(View.INVISIBLE);
								}

				if (values.get(position).get(TAG_TYPE).equals("GEO")) {
					String roundOffGeoDistance = values.get(position).get(
							TAG_GEO_DISTANCE);
					if (roundOffGeoDistance != null) {
						viewHolder.distanceText.setVisibility(View.VISIBLE);
						viewHolder.distanceText.setText(roundOffGeoDistance);
					} else {
						viewHolder.distanceText.setVisibility(View.INVISIBLE);
					}

				} else if (values.get(position).get(TAG_TYPE).equals("PR")) {
					String roundOffProxDistance = values.get(position).get(
							TAG_PR_DISTANCE);
					if (roundOffProxDistance != null) {
						viewHolder.distanceText.setVisibility(View.VISIBLE);
						viewHolder.distanceText.setText(roundOffProxDistance);
					} else {
						viewHolder.distanceText.setVisibility(View.INVISIBLE);
					}

				} else if (values.get(position).get(TAG_TYPE).equals("AR")) {

					String roundOffARDistance = values.get(position).get(
							TAG_AR_DISTANCE);
					System.out.println(
							"DDDDDDDDDD:::::" + roundOffARDistance);
					if (roundOffARDistance != null) {
						viewHolder.distanceText.setVisibility(View.VISIBLE);
						viewHolder.distanceText.setText(roundOffARDistance);
					} else {
						viewHolder.distanceText.setVisibility(View.INVISIBLE);
					}

				}

				// Frequency 0 allows a single redemption, so any count above 0 turns the button
				// red. Any other frequency allows redeeming while the row's id is in redeemData,
				// compared ignoring case. Example: frequency 0 with count 0 is green, and
				// frequency 1 with the id absent is red.
				int frequ = Integer.parseInt(values.get(position).get(TAG_FREQUENCY));
				int redemCount = Integer.parseInt(values.get(position).get(
						TAG_REDEEMPTION_COUNT));
				if (frequ == 0) {
					if (redemCount > 0) {
						viewHolder.itemRedeemIcon
								.setImageResource(R.drawable.redem_red);
						isRedeemed[position] = false;
					} else {
						viewHolder.itemRedeemIcon
								.setImageResource(R.drawable.redem_green);
						isRedeemed[position] = true;
					}
				} else {
					boolean exists = false;
					for (int i = 0; i < redeemData.size(); i++) {
						if (redeemData
								.get(i)
								.equalsIgnoreCase(
										values.get(position).get("id"))) {
							exists = true;
							break;
						}
					}
					if (exists) {
						viewHolder.itemRedeemIcon
								.setImageResource(R.drawable.redem_green);
						isRedeemed[position] = true;
					} else {
						viewHolder.itemRedeemIcon
								.setImageResource(R.drawable.redem_red);
						isRedeemed[position] = false;
					}

				}

			}else {
				viewHolder.redemOverlayFrame.setVisibility(View.GONE);
				viewHolder.locationIcon.setVisibility(View.GONE);
				viewHolder.distanceText.setVisibility(View.GONE);

			}
			// The address line shows TAG_DESCRIPTION, which holds the title and description, or
			// the target description for AR rows.
			viewHolder.addressText.setText(""
					+ values.get(position).get(TAG_DESCRIPTION));
			if (values.get(position).get(TAG_LIKE_BY_ME).equals("1") == true) {
				viewHolder.itemLikeIcon.setImageResource(R.drawable.green_like);
			} else {
				viewHolder.itemLikeIcon
						.setImageResource(R.drawable.selector_icon_like);
			}
			if (values.get(position).get(TAG_DISLIKE_BY_ME).equals("1") == true) {
				viewHolder.itemDislikeIcon
						.setImageResource(R.drawable.green_dislike);
			} else {
				viewHolder.itemDislikeIcon
						.setImageResource(R.drawable.selector_icon_dislike);
			}
			viewHolder.likeCounterButton.setText(""
					+ values.get(position).get(TAG_TOTAL_LIKE));
			viewHolder.dislikeCounterButton.setText(""
					+ values.get(position).get(TAG_TOTAL_DISLIKE));

			// ================================ClickListner(List)=========================
			viewHolder.threeDotsIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					currentTId = values.get(position).get(TAG_T_ID);
					if (values.get(position).get(TAG_TYPE).equals("AR")) {
						fromList = true;
						hasVideo = false;
						hasArrow = false;
						loader.ShowLoader();
						selectedIndex = position;

						melnoLiaManager.getTargetInfo(values.get(position).get(TAG_ID));
					} else if (values.get(position).get(TAG_TYPE).equals("AO")) {

						arrowUrl = values.get(position).get(TAG_URL);
						videoUrl = values.get(position).get(TAG_VIDEO_URL);
						selectedIndex = position;
						Message msg = new Message();
						msg.what = 7001;
						handler.sendMessage(msg);

					} else {

						arrowUrl = values.get(position).get(TAG_URL);
						videoUrl = values.get(position).get(TAG_VIDEO_URL);
						selectedIndex = position;
						Message msg = new Message();
						msg.what = 7001;
						handler.sendMessage(msg);
					}
				}
			});
			// Same split as the three-dots icon: AR rows fetch target info, and other rows open
			// through message 7001.
			viewHolder.itemCouponImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					currentTId = values.get(position).get(TAG_T_ID);
					if (values.get(position).get(TAG_TYPE).equals("AR")) {
						fromList = true;
						hasVideo = false;
						hasArrow = false;
						loader.ShowLoader();
						selectedIndex = position;
						melnoLiaManager.getTargetInfo(values.get(position).get(TAG_ID));
					} else {

						arrowUrl = values.get(position).get(TAG_URL);
						videoUrl = values.get(position).get(TAG_VIDEO_URL);
						selectedIndex = position;
						Message msg = new Message();
						msg.what = 7001;
						handler.sendMessage(msg);
					}
				}
			});
			// A text coupon always goes through message 7001, even for an AR row, and marks the
			// tap as coming from the list.
			viewHolder.itemCouponText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					fromList = true;
					arrowUrl = values.get(position).get(TAG_URL);
					videoUrl = values.get(position).get(TAG_VIDEO_URL);
					currentTId = values.get(position).get(TAG_T_ID);
					selectedIndex = position;
					Message msg = new Message();
					msg.what = 7001;
					handler.sendMessage(msg);
				}
			});
			// The location icon and the distance both open the row on the map.
			viewHolder.locationIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					currentTId = values.get(position).get(TAG_T_ID);
					fromList = true;

					selectedIndex = position;
					showMapDetail();
				}
			});
			viewHolder.distanceText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					currentTId = values.get(position).get(TAG_T_ID);
					fromList = true;

					selectedIndex = position;
					showMapDetail();
				}
			});
			// Same rule as the detail's like, with likeIndex set to this row's position.
			viewHolder.itemLikeIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (values.get(position).get(TAG_TYPE).equals("AR")) {
						if (values.get(position).get(TAG_LIKE_BY_ME)
								.equals("0") == true) {
							loader.ShowLoader();
							likeIndex = position;
							pendingLike = true;
							melnoLiaManager.addLike("1",
									values.get(position).get(TAG_T_ID));
						}
					} else if (values.get(position).get(TAG_LIKE_BY_ME)
							.equals("0") == true) {
						loader.ShowLoader();
						likeIndex = position;
						pendingLike = true;
						melnoLiaManager.addLike("1",
								values.get(position).get(TAG_T_ID));
					}

				}
			});
			// Same rule as the detail's dislike, for this row's position.
			viewHolder.itemDislikeIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (values.get(position).get(TAG_TYPE).equals("AR")) {
						if (values.get(position).get(TAG_DISLIKE_BY_ME)
								.equals("1") != true) {
							loader.ShowLoader();
							likeIndex = position;
							pendingLike = false;
							melnoLiaManager.addLike("0",
									values.get(position).get(TAG_T_ID));
						}
					} else if (values.get(position).get(TAG_DISLIKE_BY_ME)
							.equals("1") != true) {
						loader.ShowLoader();
						likeIndex = position;
						pendingLike = false;
						melnoLiaManager.addLike("0",
								values.get(position).get(TAG_T_ID));
					}

				}
			});

			// Opens the row's share overlay, disables its controls and stores TAG_IS_VISIBLE "1",
			// so the overlay comes back after a repaint.
			viewHolder.itemShareIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					viewHolder.overlayFrame.setVisibility(View.VISIBLE);
					viewHolder.overlayFrame.startAnimation(slideUpAnim);
					for (int i = 0; i < viewHolder.mainLayout.getChildCount(); i++) {
						viewHolder.mainLayout.getChildAt(i).setEnabled(false);
					}
					viewHolder.itemLikeIcon.setEnabled(false);
					viewHolder.itemDislikeIcon.setEnabled(false);
					viewHolder.itemShareIcon.setEnabled(false);
					viewHolder.itemReminderIcon.setEnabled(false);
					viewHolder.locationIcon.setEnabled(false);
					viewHolder.distanceText.setEnabled(false);
					viewHolder.threeDotsIcon.setEnabled(false);
					viewHolder.itemCouponImage.setEnabled(false);
					viewHolder.itemCouponText.setEnabled(false);
					HashMap<String, String> map = values.get(position);
					map.put(TAG_IS_VISIBLE, "1");
					values.set(position, map);
					adapter.notifyDataSetChanged();

				}
			});
			// selectedIndex is set first, since updateAlertState applies the reply to that row.
			viewHolder.itemReminderIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedIndex = position;
					if (values.get(position).get(TAG_IS_ALERT).equals("0")) {
						isAlertSet = false;
						showReminderDialog(values.get(position).get(TAG_T_ID));
					} else {
						loader.ShowLoader();
						isAlertSet = true;
						melnoLiaManager.getAlertInfo(values.get(position).get(TAG_T_ID));
					}
				}
			});
			// Uses the permission stored when this row was last drawn. A row that isn't allowed
			// shows the redeemed dialog.
			viewHolder.itemRedeemIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isRedeemed[position]) {
						fromList = true;

						if (values.get(position).get(TAG_TYPE).equals("AR")) {
							isArRedeem = true;

						} else {
							isArRedeem = false;
						}
						redeemTId = values.get(position).get(TAG_T_ID);

						selectedIndex = position;
						currentTId = values.get(position).get(TAG_T_ID);

						Intent redemption = new Intent(HomeScreen.this,
								CaptureActivity.class);
						redemption.putExtra(TAG_T_ID, currentTId);
						startActivity(redemption);

					} else {
						showAlertDialog(null,
								"This promotion has been redeemed.", REDEEM);
					}
				}
			});

			// =====================================================================================
			viewHolder.closeIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewHolder.overlayFrame.setVisibility(View.GONE);
					viewHolder.overlayFrame.startAnimation(slideDownAnim);
					for (int i = 0; i < viewHolder.mainLayout.getChildCount(); i++) {
						viewHolder.mainLayout.getChildAt(i).setEnabled(true);
					}
					viewHolder.itemLikeIcon.setEnabled(true);
					viewHolder.itemDislikeIcon.setEnabled(true);
					viewHolder.itemShareIcon.setEnabled(true);
					viewHolder.itemReminderIcon.setEnabled(true);
					viewHolder.locationIcon.setEnabled(true);
					viewHolder.distanceText.setEnabled(true);
					viewHolder.threeDotsIcon.setEnabled(true);
					viewHolder.itemCouponImage.setEnabled(true);
					viewHolder.itemCouponText.setEnabled(true);
					HashMap<String, String> map = values.get(position);
					map.put(TAG_IS_VISIBLE, "0");
					values.set(position, map);
					adapter.notifyDataSetChanged();

				}
			});
			// Unlike the detail's share, the link here is only TAG_URL, left "" when it is "" or
			// "null". An image value containing http is added as the link image.
			viewHolder.facebookIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shareUrl = "";

					if (values.get(position).get(TAG_URL).equals("") != true  && values.get(position).get(TAG_URL).equals("null") != true) {
						shareUrl = values.get(position).get(TAG_URL);

					}
					if (values.get(position).get(TAG_IMAGE)
							.contains("http")) {
						shareImageUrl = values.get(position).get(
								TAG_IMAGE);
						shareImageUri = Uri.parse(shareImageUrl);

					} else {
						shareImageUrl = "";
						shareImageUri = null;

					}



					if (UserInfo.isFacebookShare() == false) {
						showShareConfirm("Facebook");
					} else {
						shareToFacebook();
					}
				}
			});
			// The tweet names the app and its web URL before the row's link.
			viewHolder.twitterIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shareUrl = "";
					if (values.get(position).get(TAG_URL).equals("") != true && values.get(position).get(TAG_URL).equals("null") != true) {
						shareUrl = values.get(position).get(TAG_URL);
					}
					shareUrl = "Check this message out from the app "
							+ UserInfo.getAppName() + "" + " (" + UserInfo.getAppWebUrl() + ") - " + shareUrl;

					/*
					 * Twitter Dialog for Enable Disable Twitter Dialog
					 */
					if (UserInfo.isTwitterShare() == false) {
						showShareConfirm("Twitter");
					} else {
						shareToTwitter();
					}

				}
			});
			viewHolder.mailIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shareUrl = "";
					// The email uses the image value, or TAG_URL when that is "" or "null", the
					// same way the detail's mail share does.
					shareUrl = values.get(position).get(TAG_IMAGE);
					if (shareUrl.equals("") || shareUrl.equals("null")) {
						shareUrl = values.get(position).get(TAG_URL);
					}
					String emailShareMsg = "Hello, I thought you would be interested in this information!"
							+ "\n\n"
							+ shareUrl
							+ "\n\n"
							+ "This information was brought to you by "
							+ UserInfo.getAppName()
							+ ""
							+ ", an interactive app designed to deliver offers, communications and promotions!"
							+ "\n\n"
							+ "Download the "
							+ UserInfo.getAppName()
							+ " app from here"
							+ "\n"
							+ "https://play.google.com/store/apps/details?id="
							+ UserInfo.getApplicationPackageName()
							+ "\n\n"
							+ UserInfo.getAppName()
							+ " is the first App that combines "
							+ "Beacons, Geo-Fencing and Augmented Reality Scanning to reward consumers when they are within the proximity of their favorite stores, restaurants and venues. Download the App today and see what you find!";

					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_SUBJECT, UserInfo.getAppName()
							+ " with proximity");
					i.putExtra(Intent.EXTRA_TEXT, emailShareMsg);
					startActivity(Intent.createChooser(i, "Send Email"));
				}
			});

			// Every row drawn dismisses the loader.
			loader.DismissLoader();

			return convertView;

		}
	}

	// A location grant only shows a toast, and a camera grant opens ScanActivity. A denial or an
	// empty result does nothing.
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case locationPermissionCode: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				 showToast("Granted Location.........");
			}
			break;
		}
		case cameraPermissionCode: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent i = new Intent(HomeScreen.this, ScanActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			}
			break;
		}

		}
	}

	// Reads "yyyy-MM-dd HH:mm:ss" as UTC. A parse failure returns 0, the epoch.
	@SuppressLint("SimpleDateFormat")
	private long parseTimeMillis(String dateStr) {
		SimpleDateFormat timeFormatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		timeFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		long timeMillis = 0;
		try {
			Log.d("home scerrn", "timeeeeeeeeeeeee" + dateStr);
			Date date = timeFormatter.parse(dateStr);
			timeMillis = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeMillis;
	}

	// Turns the time since dateTime into a label by seconds: under 60 gives "Now", up to a day "
	// Today", and the next day " Yesterday". Math.abs makes a future time count the same way.
	// Exactly 60, 3600, 86400 or 172800 seconds falls between the ranges and gives "". Example:
	// 259200 seconds gives "3 days ago".
	public String lastSeenLabel(String dateTime) {
		StringBuilder timeStringBuilder = new StringBuilder();
		long scanMillis = System.currentTimeMillis();
		scanMillis = Math.abs(scanMillis - parseTimeMillis(dateTime));
		int secondsSinceScan = (int) scanMillis / 1000;
		int daysSinceScan = secondsSinceScan / 86400;
		int monthsSinceScan = secondsSinceScan / 2592000;
		if (secondsSinceScan < 60) {
			timeStringBuilder.append("Now");
			Log.d("Home Screen ", "second" + "Now");
		}
		else if (secondsSinceScan > 60 && secondsSinceScan < 3600)
			timeStringBuilder.append(" Today");
		else if (secondsSinceScan > 3600 && secondsSinceScan < 86400)
			timeStringBuilder.append(" Today");
		else if (secondsSinceScan > 86400 && secondsSinceScan < 172800)
			timeStringBuilder.append(" Yesterday");
		else if (secondsSinceScan > 172800 && secondsSinceScan < 2592000)
			timeStringBuilder.append(String.valueOf(daysSinceScan)).append(
					" days ago");
		else if (secondsSinceScan > 2592000)
			timeStringBuilder.append(String.valueOf(monthsSinceScan)).append(
					" months ago");

		return timeStringBuilder.toString();
	}

	// A prompt that can't be cancelled. Turn On saves the sharing setting in UserInfo and shares
	// at once, and Dismiss leaves sharing off.
	private void showShareConfirm(final String option) {
		AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreen.this);
		builder.setMessage("Please turn on " + option
				+ " sharing under Settings option in the app.");
		builder.setTitle(option + " Alert");
		builder.setCancelable(false);
		builder.setNegativeButton("Dismiss",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("Turn On",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (option.equals("Facebook") == true) {
							UserInfo.setFacebookShare(true);
							shareToFacebook();
						} else if (option.equals("Twitter") == true) {
							UserInfo.setTwitterShare(true);
							shareToTwitter();
						}
					}
				});
		builder.create().show();
	}

	// A full-screen date and time picker for target id, preset from the alert fields when
	// isAlertSet is true. Save sends the chosen time and Remove deletes the existing alert, each
	// showing the loader until the reply.
	private void showReminderDialog(final String id) {
		final Dialog dialog = new Dialog(HomeScreen.this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setTitle("Set a Reminder");
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.date_time);
		dialog.setCancelable(false);
		final DatePicker datePicker = (DatePicker) dialog
				.findViewById(R.id.datePicker1);
		final TimePicker timePicker = (TimePicker) dialog
				.findViewById(R.id.timePicker1);
		Button save = (Button) dialog.findViewById(R.id.save);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		if (isAlertSet) {
			datePicker.updateDate(alertYear, alertMonth, alertDay);
			timePicker.setCurrentHour(alertHour);
			timePicker.setCurrentMinute(alertMinute);
			cancel.setText("Remove");
		}
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loader.ShowLoader();
				// DatePicker months are zero-based, hence the +1, and no field is zero-padded.
				// Example: month index 2 becomes "3", and minute 5 stays "5", not "05".
				String dateStr = datePicker.getYear() + "-"
						+ (datePicker.getMonth() + 1) + "-"
						+ datePicker.getDayOfMonth() + " "
						+ timePicker.getCurrentHour() + ":"
						+ timePicker.getCurrentMinute() + ":00";
				Printlog.PrintMessage("HomeScreen::", "time:: " + dateStr);
				melnoLiaManager.setAlert(id, dateStr);

				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAlertSet) {
					loader.ShowLoader();
					melnoLiaManager.removeAlert(id);
					dialog.dismiss();
				} else {
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	// Clears locationData and rebuilds it from values, keeping only types enabled in UserInfo:
	// GEO, AR and PR for collections and AO for offers. A non-empty reply installs a new adapter
	// and hides addButton, even when every row was filtered out. An empty reply hides the list. An
	// exception is printed and keeps the rows added so far.
	private void loadLocationData(ArrayList<LocationByFilterData> values) {
		try {
			locationData.clear();
			pendingLoads--;
			if (values.size() != 0) {
				Printlog.PrintMessage("EEEEEEEEEEEEEEEEEEEEE :: ", "" + values);
				for (int i = 0; i < values.size(); i++) {


					// GEO rows take the place id as TAG_ID, and the redeemData and redeemcolor
					// checks match against it.
					if (values.get(i).getTargetType().equals("GEO")
							&& UserInfo.isGEO == true && UserInfo.Onoffer == false) {
						Printlog.PrintMessage("HomeScreen",	"Data Type Geo:: " + i + "::" + values);

						String titleDes = values.get(i).getNotificationTitle()+ " : "
								+ values.get(i).getNotificationDescription();

						String imgUrl = "";
						// An image URL containing http is kept. Otherwise the image text goes
						// under TAG_IMAGE and shows as coupon text.
						if (values.get(i).getImageUrl().contains("http")) {
							imgUrl = values.get(i).getImageUrl();
						} else {
							imgUrl = values.get(i).getImageText();
						}

						String videoImageUrl = values.get(i).getLinked_Url();
						String latitude = values.get(i).getGeofenceLatitude();
						String longitude = values.get(i).getGeofenceLongitude();
						String address = values.get(i).getGeofenceAddress();
						String totalLike = String.valueOf(values.get(i).getTotalTargetLiked());
						String totalDislike = String.valueOf(values.get(i).getTotalTargetDisliked());
						String id = values.get(i).getPlaceId();
						String targetType = values.get(i).getTargetType();
						String likeByMe = String.valueOf(values.get(i).getTargetLikedByMe());
						String dislikeByMe = String.valueOf(values.get(i).getTargetDislikedByMe());
						String targetId = values.get(i).getT_Id();
						String toExpiryDate = values.get(i).getTargetToExpiryDate();
						String runIndefinitely = String.valueOf(values.get(i).isRunIndefinitely());
						String latestScanTime = values.get(i).getLatestScanTime();
						String geofenceDistance = values.get(i).getGeofenceDistance();
						String redemption = String.valueOf(values.get(i).getRedeemption());
						String frequency = String.valueOf(values.get(i).getFrequency());
						String videoUrl = values.get(i).getVideoUrl();
						String redemptionCount = String.valueOf(values.get(i).getRedeemptionCount());

						String time = null;
						if (values.get(i).isShowTime()) {
							time = values.get(i).getTxtTime();
						}

						String distance = null;
						if (values.get(i).isShowDistance()) {
							distance = values.get(i).getTxtDistance();
						}

						String lable = null;
						if (values.get(i).isShowLable()) {
							lable = values.get(i).getTxtLable();
						}

						String showDistance = geofenceDistance.contains(".")
								? geofenceDistance.split("\\.")[0]
								: geofenceDistance;

						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_DESCRIPTION, titleDes);
						map.put(TAG_IMAGE, imgUrl);
						map.put(TAG_URL, videoImageUrl);
						map.put(TAG_LATITUDE, latitude);
						map.put(TAG_LONGITUDE, longitude);
						map.put(TAG_ADDRESS, address);
						map.put(TAG_TOTAL_LIKE, totalLike);
						map.put(TAG_TOTAL_DISLIKE, totalDislike);
						map.put(TAG_ID, id);
						map.put(TAG_TYPE, targetType);
						map.put(TAG_LIKE_BY_ME, likeByMe);
						map.put(TAG_DISLIKE_BY_ME, dislikeByMe);
						// Every row starts with TAG_IS_ALERT "0"; only the 1015 and 1017 replies
						// change it, through updateAlertState.
						map.put(TAG_IS_ALERT, "0");
						map.put(TAG_T_ID, targetId);
						map.put(TAG_IS_VISIBLE, "0");
						map.put(TAG_IS_EXPIRED, computeExpiry(toExpiryDate, runIndefinitely));
						map.put(LATEST_SCAN_TIME, latestScanTime);
						// This second put replaces the raw scan time with the display time, which
						// is null unless isShowTime is set.
						map.put(LATEST_SCAN_TIME, time);
						map.put(TAG_LABLE_EXPIRED, lable);
						map.put(TAG_GEO_DISTANCE, distance);
						map.put(TAG_REDEEMPTION, redemption);
						map.put(TAG_VIDEO_URL, videoUrl);
						map.put(TAG_FREQUENCY, frequency);
						map.put(TAG_REDEEMPTION_COUNT, redemptionCount);
						map.put(TAG_DWELL_TIME, "Not");
						map.put(TAG_DISTANCE, "Not");
						locationData.add(map);

					}

					else if (values.get(i).getTargetType().equals("AR")
							&& UserInfo.isAR == true && UserInfo.Onoffer == false) {
						String imgUrl = "";
						String targetName = "";
						targetName = values.get(i).getTargetDescription();
						String targetImageName = values.get(i).getTargetName();

						if (values.get(i).getTargetImageUrl()
								.contains("http")) {
							imgUrl = values.get(i).getTargetImageUrl();
						} else {
							imgUrl = values.get(i).getTargetName();
						}


						String videoImageUrl = values.get(i).getLinked_Url();
						String latitude = values.get(i).getScanLatitude();
						String longitude = values.get(i).getScanLongitude();
						String address = values.get(i).getLocationAddress();
						String totalLike = String.valueOf(values.get(i).getTotalTargetLiked());
						String totalDislike = String.valueOf(values.get(i).getTotalTargetDisliked());
						String id = values.get(i).getTargetId();
						String targetType = values.get(i).getTargetType();
						String likeByMe = String.valueOf(values.get(i).getTargetLikedByMe());
						String dislikeByMe = String.valueOf(values.get(i).getTargetDislikedByMe());
						String targetId = values.get(i).getT_Id();
						String toExpiryDate = values.get(i).getTargetToExpiryDate();
						String runIndefinitely = String.valueOf(values.get(i).isRunIndefinitely());

						String latestScanTime = values.get(i).getLatestScanTime();
						String distance = values.get(i).getDistance();
						System.out.println("distance ar" + distance);
						String redemption = String.valueOf(values.get(i).getRedeemption());
						String frequency = String.valueOf(values.get(i).getFrequency());
						String videoUrl = values.get(i).getVideoUrl();
						String redemptionCount = String.valueOf(values.get(i).getRedeemptionCount());

						String time = null;
						if (values.get(i).isShowTime()) {
							time = values.get(i).getTxtTime();
						}

						String roundOffDistance = null;
						if (values.get(i).isShowDistance()) {
							roundOffDistance = values.get(i).getTxtDistance();
						}

						String lable = null;
						if (values.get(i).isShowLable()) {
							lable = values.get(i).getTxtLable();
						}

						String showDistance = distance.contains(".")
								? distance.split("\\.")[0]
								: distance;

						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_DESCRIPTION, targetName);
						map.put(TAG_TARGET_NAME, targetImageName);
						map.put(TAG_IMAGE, imgUrl);
						map.put(TAG_URL, videoImageUrl);
						map.put(TAG_LATITUDE, latitude);
						map.put(TAG_LONGITUDE, longitude);
						map.put(TAG_ADDRESS, address);
						map.put(TAG_TOTAL_LIKE, totalLike);
						map.put(TAG_TOTAL_DISLIKE, totalDislike);
						map.put(TAG_ID, id);
						map.put(TAG_TYPE, targetType);
						map.put(TAG_LIKE_BY_ME, likeByMe);
						map.put(TAG_DISLIKE_BY_ME, dislikeByMe);
						map.put(TAG_IS_ALERT, "0");
						map.put(TAG_T_ID, targetId);
						map.put(TAG_IS_VISIBLE, "0");
						map.put(TAG_IS_EXPIRED, computeExpiry(toExpiryDate, runIndefinitely));
						map.put(LATEST_SCAN_TIME, latestScanTime);
						map.put(LATEST_SCAN_TIME, time);
						map.put(TAG_LABLE_EXPIRED, lable);
						map.put(TAG_AR_DISTANCE, roundOffDistance);
						map.put(TAG_REDEEMPTION, redemption);
						map.put(TAG_VIDEO_URL, videoUrl);
						map.put(TAG_FREQUENCY, frequency);
						map.put(TAG_REDEEMPTION_COUNT, redemptionCount);
						map.put(TAG_DWELL_TIME, "Not");
						map.put(TAG_DISTANCE, "Not");
						locationData.add(map);

					}

					else if (values.get(i).getTargetType().equals("PR")
							&& UserInfo.isPR == true && UserInfo.Onoffer == false) {
						String latitude = values.get(i).getProximityLatitude();
						String longitude = values.get(i).getProximityLongitude();
						String address = values.get(i).getProximityAddress();
						String totalLike = String.valueOf(values.get(i).getTotalTargetLiked());
						String totalDislike = String.valueOf(values.get(i).getTotalTargetDisliked());
						String id = values.get(i).getBeaconId();
						String targetType = values.get(i).getTargetType();
						String likeByMe = String.valueOf(values.get(i).getTargetLikedByMe());
						String dislikeByMe = String.valueOf(values.get(i).getTargetDislikedByMe());
						String targetId = values.get(i).getT_Id();
						String toExpiryDate = values.get(i).getTargetToExpiryDate();
						String runIndefinitely = String.valueOf(values.get(i).isRunIndefinitely());
						String latestScanTime = values.get(i).getLatestScanTime();
						String distance = values.get(i).getProximityDistance();
						System.out.println("distance pr" + distance);
						String redemption = String.valueOf(values.get(i).getRedeemption());
						String frequency = String.valueOf(values.get(i).getFrequency());
						String redemptionCount = String.valueOf(values.get(i).getRedeemptionCount());

						String time = null;
						if (values.get(i).isShowTime()) {
							time = values.get(i).getTxtTime();
						}

						String distanceS = null;
						if (values.get(i).isShowDistance()) {
							distanceS = values.get(i).getTxtDistance();
						}

						String lable = null;
						if (values.get(i).isShowLable()) {
							lable = values.get(i).getTxtLable();
						}
						Printlog.PrintMessage("REDEMPTION", ""+ redemption);
						String showDistance = distance.contains(".")
								? distance.split("\\.")[0]
								: distance;
						String imgUrl = "";
						if (values.get(i).getImageUrl().contains("http")) {
							System.out.println("yyyyyyyysssssss::::::::"+ values.get(i).getImageUrl());
							imgUrl = values.get(i).getImageUrl();
						} else {

							System.out.println("yyyyyyyynnnnnnnn::::::::"+ values.get(i).getImageUrl());
							imgUrl = values.get(i).getImageText();
						}
						String videoImageUrl = values.get(i).getLinked_Url();
						String visit = values.get(i).getRepeatVisit();
						String videoUrl = values.get(i).getVideoUrl();
						Log.d("home screen",
								"shareurl PR" + (videoImageUrl));
						String titleDes = values.get(i).getNotificationTitle()
								+ " : "
								+ values.get(i).getNotificationDescription();
						String dwelTime = values.get(i).getIsDwell();
						String dispDist = values.get(i).getDistance();
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_DESCRIPTION, titleDes);
						map.put(TAG_IMAGE, imgUrl);
						map.put(TAG_URL, videoImageUrl);
						map.put(TAG_LATITUDE, latitude);
						map.put(TAG_LONGITUDE, longitude);
						map.put(TAG_ADDRESS, address);
						map.put(TAG_TOTAL_LIKE, totalLike);
						map.put(TAG_TOTAL_DISLIKE, totalDislike);
						map.put(TAG_ID, id);
						map.put(TAG_TYPE, targetType);
						map.put(TAG_LIKE_BY_ME, likeByMe);
						map.put(TAG_DISLIKE_BY_ME, dislikeByMe);
						map.put(TAG_IS_ALERT, "0");
						map.put(TAG_T_ID, targetId);
						map.put(TAG_IS_VISIBLE, "0");
						map.put(TAG_IS_EXPIRED, computeExpiry(toExpiryDate, runIndefinitely));
						map.put(LATEST_SCAN_TIME, latestScanTime);
						map.put(LATEST_SCAN_TIME, time);
						map.put(TAG_LABLE_EXPIRED, lable);
						map.put(TAG_PR_DISTANCE, distanceS);
						map.put(TAG_REPEATE_VISIT, visit);
						map.put(TAG_REDEEMPTION, redemption);
						map.put(TAG_FREQUENCY, frequency);
						map.put(TAG_REDEEMPTION_COUNT, redemptionCount);
						map.put(TAG_VIDEO_URL, videoUrl);
						map.put(TAG_DWELL_TIME, dwelTime);
						map.put(TAG_DISTANCE, dispDist);
						locationData.add(map);

					}

					else if (values.get(i).getTargetType().equals("AO")
							&& UserInfo.getisOffer() == true && UserInfo.Onoffer == true) {
						Printlog.PrintMessage("TargetName:: ", "" + values.get(i).getTargetName());

						String targetName = values.get(i).getTargetDescription();
						String targetImageName = values.get(i).getTargetName();
						String imgUrl = "";
						if (values.get(i).getImageUrl()
								.contains("http")) {
							imgUrl = values.get(i).getImageUrl();
						} else {
							imgUrl = values.get(i).getTargetName();
						}
						String videoImageUrl = values.get(i).getLinked_Url();
						String totalLike = String.valueOf(values.get(i).getTotalTargetLiked());
						String totalDislike = String.valueOf(values.get(i).getTotalTargetDisliked());
						String targetType = values.get(i).getTargetType();
						String likeByMe = String.valueOf(values.get(i).getTargetLikedByMe());
						String dislikeByMe = String.valueOf(values.get(i).getTargetDislikedByMe());
						String targetId = values.get(i).getT_Id();
						String toExpiryDate = values.get(i).getTargetToExpiryDate();
						String runIndefinitely = String.valueOf(values.get(i).isRunIndefinitely());

						String latestScanTime = values.get(i).getLatestScanTime();

						String videoUrl = values.get(i).getVideoUrl();

						String lable = null;
						if (values.get(i).isShowLable()) {
							lable = values.get(i).getTxtLable();
						}
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_DESCRIPTION, targetName);
						map.put(TAG_TARGET_NAME, targetImageName);
						map.put(TAG_IMAGE, imgUrl);
						map.put(TAG_URL, videoImageUrl);
						map.put(TAG_TOTAL_LIKE, totalLike);
						map.put(TAG_TOTAL_DISLIKE, totalDislike);
						map.put(TAG_TYPE, targetType);
						map.put(TAG_LIKE_BY_ME, likeByMe);
						map.put(TAG_DISLIKE_BY_ME, dislikeByMe);
						map.put(TAG_IS_ALERT, "0");
						map.put(TAG_T_ID, targetId);
						map.put(TAG_IS_VISIBLE, "0");
						map.put(TAG_IS_EXPIRED, computeExpiry(toExpiryDate, runIndefinitely));
						map.put(LATEST_SCAN_TIME, latestScanTime);
						map.put(TAG_LABLE_EXPIRED, lable);
						map.put(TAG_REDEEMPTION, redemtionValue);
						map.put(TAG_VIDEO_URL, videoUrl);
						map.put(TAG_FREQUENCY, frequencyValue);
						map.put(TAG_DWELL_TIME, "Not");
						map.put(TAG_DISTANCE, "Not");
						locationData.add(map);
					}

				}
				Printlog.PrintMessage("WWWWWWWWWWWWWWWWWWWWWWWW:: ","" + locationData.size());
				pullToRefreshList.setVisibility(View.VISIBLE);
				addButton.setVisibility(View.GONE);
				// A new adapter for each load sizes isRedeemed to the new row count.
				adapter = new LocationAdapter(getApplicationContext(),locationData);
				pullToRefreshList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			else {
				pullToRefreshList.setVisibility(View.GONE);
				addButton.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Returns null unless runIndefinitely is "0". Both dates are cut to whole days by formatting and reparsing,
	// so the time of day doesn't count. Example: expiry three days ahead gives -3 and "3d left",
	// expiry today gives "0d left", and expiry yesterday gives "Expired". A date that fails to
	// parse also returns null.
	@SuppressLint("SimpleDateFormat")
	private String computeExpiry(String toExpiryDate, String runIndefinitely) {
		String result = null;
		if (runIndefinitely.equals("0")) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date expiryDate = sdf.parse(toExpiryDate);
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(System.currentTimeMillis());
				Date curentDate = sdf.parse(sdf.format(c.getTime()));

				long diff = curentDate.getTime() - expiryDate.getTime();
				// Integer division truncates toward zero, so 2.9 days counts as 2.
				long days = diff / (24 * 60 * 60 * 1000);
				if (days > 0) {
					result = "Expired";
				} else {
					result = "" + (days * -1) + "d left";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	// Returns the key's value from the first object whose JSON text contains the key anywhere, as
	// a key or inside a value. It returns null when none does or when reading fails.
	private String findJsonValue(JSONArray jsonArray, String key) {
		String result = null;
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject.toString().contains(key)) {
					result = jsonObject.getString(key);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// Leaves the detail if it's open and restores the list, the pull hint and the menu icon. Each
	// step checks the current state, so from the list it only resets the icon.
	private void resetView() {
		if (fullFrame.getVisibility() == View.VISIBLE) {
			fullFrame.setVisibility(View.GONE);
			fullFrame.startAnimation(zoomOutAnim);
		}
		if (listLayout.getVisibility() == View.GONE) {
			listLayout.setVisibility(View.VISIBLE);
		}
		if (pullToRefreshText.getVisibility() == View.GONE) {
			pullToRefreshText.setVisibility(View.VISIBLE);
		}
		homeMenuView.setImageResource(R.drawable.menu_icon);
	}

	// Opens the detail for selectedIndex, whose t_id the redeem button sends, and removes its id
	// from redeemcolor, so the row loses its new-notification marker. Arrow and video buttons
	// follow the row's TAG_URL and TAG_VIDEO_URL, with "" and "null" counting as absent. Redeem
	// follows the list rule; a frequency other than 0 or 1 leaves the button as it was.
	private void showCouponDetail() {

		currentTId = locationData.get(selectedIndex).get(TAG_T_ID);
		fullFrame.setVisibility(View.VISIBLE);
		fullFrame.startAnimation(zoomInAnim);
		listLayout.setVisibility(View.GONE);
		pullToRefreshText.setVisibility(View.GONE);
		homeMenuView.setImageResource(R.drawable.close_btnn);

		if (redeemcolor != null && redeemcolor.size() > 0) {
			for (int i = 0; i < redeemcolor.size(); i++) {

				if (redeemcolor.get(i).equals(locationData.get(selectedIndex).get("id"))) {
					redeemcolor.remove(i);
				}
			}
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}


		listMode = false;

		Printlog.PrintMessage("Enter Full Data ","Enter False" + selectedIndex);

		if (locationData.get(selectedIndex).get(TAG_TYPE).equals("AR")) {
			couponImage.setVisibility(View.VISIBLE);
			couponText.setVisibility(View.GONE);
			mapFrame.setVisibility(View.GONE);
			if (hasVideo) {
				videoView.setVisibility(View.VISIBLE);
			} else {
				videoView.setVisibility(View.GONE);
			}
			if (hasArrow) {
				arrowView.setVisibility(View.VISIBLE);
			} else {
				arrowView.setVisibility(View.GONE);
			}
			arImageUrl = locationData.get(selectedIndex).get(TAG_IMAGE);
			ImageLoader.getInstance().displayImage(arImageUrl, couponImage,
					couponImageOptions, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String s, View view) {
							progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String s, View view,
								FailReason failReason) {
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String s, View view,
								Bitmap bitmap) {
							progressBar.setVisibility(View.GONE);
						}
					});
			String targetId = locationData.get(selectedIndex).get(
					TAG_T_ID);
			melnoLiaManager.AddLocation("COUPON", targetId);
		} else {
			videoView.setVisibility(View.GONE);
			if (locationData.get(selectedIndex).get(TAG_IMAGE)
					.contains("http")) {
				couponImage.setVisibility(View.VISIBLE);
				couponText.setVisibility(View.GONE);
				mapFrame.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(
						locationData.get(selectedIndex).get(TAG_IMAGE),
						couponImage, couponImageOptions,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String s, View view) {
								progressBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String s, View view,
									FailReason failReason) {
								progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String s,
									View view, Bitmap bitmap) {
								progressBar.setVisibility(View.GONE);
							}
						});
			} else {
				couponImage.setVisibility(View.GONE);
				couponText.setVisibility(View.VISIBLE);
				mapFrame.setVisibility(View.GONE);
				System.out
						.println("MMMMMMMMMMMM::::"
								+ locationData.get(selectedIndex).get(
										TAG_IMAGE));
				couponText.setText(""
						+ locationData.get(selectedIndex).get(TAG_IMAGE));

			}

			String target_Id = locationData.get(selectedIndex).get(
					TAG_T_ID);
			if (UserInfo.Onoffer == false) {
				melnoLiaManager.AddLocation("COUPON", target_Id);
			}
		}

		// The URL checks below settle the arrow and video buttons and replace the choice made
		// above.
		arrowView.setVisibility(View.VISIBLE);

		likeCounter.setText(""
				+ locationData.get(selectedIndex).get(TAG_TOTAL_LIKE));
		dislikeCounter.setText(""
				+ locationData.get(selectedIndex).get(TAG_TOTAL_DISLIKE));
		if (locationData.get(selectedIndex).get(TAG_LIKE_BY_ME).equals("1") == true) {
			likeView.setImageResource(R.drawable.green_like);
		} else {
			likeView.setImageResource(R.drawable.selector_icon_like);
		}
		if (locationData.get(selectedIndex).get(TAG_DISLIKE_BY_ME).equals("1") == true) {
			dislikeView.setImageResource(R.drawable.green_dislike);
		} else {
			dislikeView.setImageResource(R.drawable.selector_icon_dislike);
		}

		Printlog.PrintMessage("HomeScreen", "urllllll>>>>> "
				+ locationData.get(selectedIndex).get(TAG_URL));
		Printlog.PrintMessage(
				"Home Screen ",
				"urlllll video==>>>"
						+ locationData.get(selectedIndex).get(TAG_VIDEO_URL));

		if (locationData.get(selectedIndex).get(TAG_URL) != null) {
			if ((locationData.get(selectedIndex).get(TAG_URL).equals("")) || (locationData.get(selectedIndex).get(TAG_URL) .equals("null"))) {


				arrowView.setVisibility(View.GONE);

			} else {

				arrowUrl = locationData.get(selectedIndex).get(TAG_URL);
				arrowView.setVisibility(View.VISIBLE);

			}
		} else {


			arrowView.setVisibility(View.GONE);

		}

		if (locationData.get(selectedIndex).get(TAG_VIDEO_URL) != null) {
			if (locationData.get(selectedIndex).get(TAG_VIDEO_URL).equals("") || locationData.get(selectedIndex).get(TAG_VIDEO_URL).equals("null")) {

				videoView.setVisibility(View.GONE);


			} else {


				videoUrl = locationData.get(selectedIndex)
						.get(TAG_VIDEO_URL);
				videoView.setVisibility(View.VISIBLE);
			}
		} else {
			videoView.setVisibility(View.GONE);
		}

		if (UserInfo.Onoffer == false) {
			if (locationData.get(selectedIndex).get(TAG_REDEEMPTION)
					.equals("0")) {
				redemFrame.setVisibility(View.GONE);
			} else {
				redemFrame.setVisibility(View.VISIBLE);
			}
			int frequ = Integer.parseInt(locationData.get(selectedIndex)
					.get(TAG_FREQUENCY));
			int redemCount = Integer.parseInt(locationData.get(selectedIndex)
					.get(TAG_REDEEMPTION_COUNT));

			if (frequ == 0) {
				if (redemCount > 0) {
					redeemView.setImageResource(R.drawable.redem_red);
					redeemView.setEnabled(false);
				} else {
					redeemView.setImageResource(R.drawable.redem_green);
					redeemView.setEnabled(true);
				}
			} else if (frequ == 1) {
				boolean exists = false;
				for (int i = 0; i < redeemData.size(); i++) {
					if (redeemData.get(i).equals(
							locationData.get(selectedIndex).get("id"))) {
						exists = true;
						break;
					}
				}
				if (exists) {
					redeemView.setImageResource(R.drawable.redem_green);
					redeemView.setEnabled(true);

				} else {
					redeemView.setImageResource(R.drawable.redem_red);
					redeemView.setEnabled(false);

				}
			} else {
				System.out
						.println("NNNNNNNNNNNNNNNNNNNNNNOOOOOOOOOOOOOOOOOOOOOOOOOOOTTTTTTTTTTTTTTTTTTTTTTTTT");
			}
		}else if(UserInfo.Onoffer == true){
			// Offers hide the redeem panel entirely.
			redemFrame.setVisibility(View.GONE);

		}

	}

	// Opens the row on a map: a pin at the row's latitude and longitude, another at the user's
	// stored position, and the camera at zoom 16 on the row. Counters and redeem state follow the
	// row as in showCouponDetail.
	private void showMapDetail() {
		if (fullFrame.getAnimation() != null) {
			fullFrame.getAnimation().cancel();
		}
		if (listLayout.getAnimation() != null) {
			listLayout.getAnimation().cancel();
		}
		fullFrame.setVisibility(View.VISIBLE);
		fullFrame.startAnimation(zoomInAnim);
		listLayout.setVisibility(View.GONE);
		pullToRefreshText.setVisibility(View.GONE);
		homeMenuView.setImageResource(R.drawable.close_btnn);
		mapFrame.setVisibility(View.VISIBLE);
		couponImage.setVisibility(View.GONE);
		couponText.setVisibility(View.GONE);
		arrowView.setVisibility(View.GONE);
		videoView.setVisibility(View.GONE);
		mapAddressText.setText(""
				+ locationData.get(selectedIndex).get(TAG_ADDRESS));
		googleMap.clear();
		// Double.valueOf throws on null or non-numeric coordinates, which ends the method with the
		// frame already open.
		LatLng placePoint = new LatLng(Double.valueOf(locationData
				.get(selectedIndex).get(TAG_LATITUDE)),
				Double.valueOf(locationData.get(selectedIndex).get(TAG_LONGITUDE)));
		googleMap.addMarker(new MarkerOptions().position(placePoint).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.pin)));
		LatLng userPoint = new LatLng(Double.valueOf(UserInfo.Latitude),
				Double.valueOf(UserInfo.Longitude));
		googleMap.addMarker(new MarkerOptions().position(userPoint).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.my_pin)));
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(placePoint).zoom(16).build();
		googleMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(cameraPosition));

		likeCounter.setText(""
				+ locationData.get(selectedIndex).get(TAG_TOTAL_LIKE));
		dislikeCounter.setText(""
				+ locationData.get(selectedIndex).get(TAG_TOTAL_DISLIKE));
		if (locationData.get(selectedIndex).get(TAG_LIKE_BY_ME).equals("1") == true) {
			likeView.setImageResource(R.drawable.green_like);
		} else {
			likeView.setImageResource(R.drawable.selector_icon_like);
		}
		if (locationData.get(selectedIndex).get(TAG_DISLIKE_BY_ME).equals("1") == true) {
			dislikeView.setImageResource(R.drawable.green_dislike);
		} else {
			dislikeView.setImageResource(R.drawable.selector_icon_dislike);
		}

		if (locationData.get(selectedIndex).get(TAG_REDEEMPTION)
				.equals("0")) {
			redemFrame.setVisibility(View.GONE);
		} else {
			redemFrame.setVisibility(View.VISIBLE);
		}
		int frequ = Integer.parseInt(locationData.get(selectedIndex).get(
				TAG_FREQUENCY));
		int redemCount = Integer.parseInt(locationData.get(selectedIndex).get(
				TAG_REDEEMPTION_COUNT));
		if (frequ == 0) {
			if (redemCount > 0) {
				redeemView.setImageResource(R.drawable.redem_red);
				redeemView.setEnabled(false);
			} else {
				redeemView.setImageResource(R.drawable.redem_green);
				redeemView.setEnabled(true);
			}
		} else if (frequ == 1) {
			// For frequency 1 the button ends green only when the id is found. With redeemData
			// empty the button keeps whatever state it had before.
			for (int i = 0; i < redeemData.size(); i++) {
				if (redeemData.get(i).equals(
						locationData.get(selectedIndex).get("id"))) {
					redeemView.setImageResource(R.drawable.redem_green);
					redeemView.setEnabled(true);
					break;
				} else {
					redeemView.setImageResource(R.drawable.redem_red);
					redeemView.setEnabled(false);
				}
			}
		} else {
			System.out
					.println("NNNNNNNNNNNNNNNNNNNNNNOOOOOOOOOOOOOOOOOOOOOOOOOOOTTTTTTTTTTTTTTTTTTTTTTTTT");
		}

	}

	// Shows the AR target held in the ar fields. pendingScan makes the next close reload the list.
	// With rows and fromList, redeem follows the row. With no rows it follows the target:
	// redemption "1" shows the panel, frequency "1" enables redeem, and otherwise a positive count
	// disables it unless scanned is set, which is then cleared.
	private void showArDetail() {
		pendingScan = true;
		if (fullFrame.getAnimation() != null) {
			fullFrame.getAnimation().cancel();
		}
		if (listLayout.getAnimation() != null) {
			listLayout.getAnimation().cancel();
		}
		fullFrame.setVisibility(View.VISIBLE);
		fullFrame.startAnimation(zoomInAnim);
		listLayout.setVisibility(View.GONE);
		pullToRefreshText.setVisibility(View.GONE);
		homeMenuView.setImageResource(R.drawable.close_btnn);
		/* COLOR CODE */
		if (redeemcolor != null && redeemcolor.size() > 0) {

			for (int i = 0; i < redeemcolor.size(); i++) {

				if (redeemcolor.get(i).equals(
						locationData.get(selectedIndex).get("id"))) {
					redeemcolor.remove(i);
				}
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		couponImage.setVisibility(View.GONE);
		couponText.setVisibility(View.GONE);
		mapFrame.setVisibility(View.GONE);
		Printlog.PrintMessage("ARVideoUrl: ", videoUrl);
		Printlog.PrintMessage("ARArrowUrl: ", arrowUrl);

		// A coupon URL containing http shows the image, and a null coupon shows the target name.
		// Any other text shows neither.
		if (arCoupon != null) {
			if (arCoupon.contains("http")) {
				couponImage.setVisibility(View.VISIBLE);
				Log.e("HAS IMAGE::", "HAS IMAGE");
				ImageLoader.getInstance().displayImage(arCoupon, couponImage,
						couponImageOptions, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String s, View view) {
								progressBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String s, View view,
									FailReason failReason) {
								progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String s, View view,
									Bitmap bitmap) {
								progressBar.setVisibility(View.GONE);
							}
						});
			}
		} else {
			couponText.setVisibility(View.VISIBLE);
			couponText.setText("" + targetName);
		}

		if (videoUrl.equals("")) {
			videoView.setVisibility(View.GONE);
		} else {
			videoView.setVisibility(View.VISIBLE);
		}
		if (arrowUrl.equals("")) {
			arrowView.setVisibility(View.GONE);
		} else {
			arrowView.setVisibility(View.VISIBLE);
		}

		likeCounter.setText("" + arTotalLike);
		dislikeCounter.setText("" + arTotalDislike);

		if (likedByMe) {
			likeView.setImageResource(R.drawable.green_like);
		} else {
			likeView.setImageResource(R.drawable.selector_icon_like);
		}
		if (dislikedByMe) {
			dislikeView.setImageResource(R.drawable.green_dislike);
		} else {
			dislikeView.setImageResource(R.drawable.selector_icon_dislike);
		}

		// The reminder icon always starts unset here.
		reminderView
				.setImageResource(R.drawable.selector_icon_reminder);

		System.out.println("fffffffffffff" + locationData);
		if (locationData.size() != 0) {
			Printlog.PrintMessage(
					"HomeScreen",
					"urllllll>>>>> "
							+ locationData.get(selectedIndex).get(TAG_URL));
			if (fromList == true) {
				if (locationData.get(selectedIndex).get(TAG_REDEEMPTION)
						.equals("0")) {
					redemFrame.setVisibility(View.GONE);
				} else {
					redemFrame.setVisibility(View.VISIBLE);
				}
				int frequ = Integer.parseInt(locationData.get(selectedIndex)
						.get(TAG_FREQUENCY));
				int redemCount = Integer
						.parseInt(locationData.get(selectedIndex).get(
								TAG_REDEEMPTION_COUNT));

				if (frequ == 0) {
					if (redemCount > 0) {
						redeemView.setImageResource(R.drawable.redem_red);
						redeemView.setEnabled(false);
					} else {
						redeemView.setImageResource(R.drawable.redem_green);
						redeemView.setEnabled(true);
					}
				} else if (frequ == 1) {
					boolean exists = false;
					for (int i = 0; i < redeemData.size(); i++) {
						if (redeemData.get(i).equals(
								locationData.get(selectedIndex).get("id"))) {
							exists = true;
							break;
						}
					}
					if (exists) {
						redeemView.setImageResource(R.drawable.redem_green);
						redeemView.setEnabled(true);

					} else {
						redeemView.setImageResource(R.drawable.redem_red);
						redeemView.setEnabled(false);

					}
				} else {
					System.out
							.println("NNNNNNNNNNNNNNNNNNNNNNOOOOOOOOOOOOOOOOOOOOOOOOOOOTTTTTTTTTTTTTTTTTTTTTTTTT");
				}
			}
		} else {
			if (redemtionValue.equals("1")) {
				redemFrame.setVisibility(View.VISIBLE);
			} else {
				redemFrame.setVisibility(View.GONE);
			}

			if (frequencyValue.equals("1")) {
				redeemView.setImageResource(R.drawable.redem_green);
				redeemView.setEnabled(true);

			} else {


				if((Integer.parseInt(redemptionCountValue) > 0 )&& scanned!=true){
					redeemView.setImageResource(R.drawable.redem_red);
					redeemView.setEnabled(false);
				}else{
					scanned=false;
					redeemView.setImageResource(R.drawable.redem_green);
					redeemView.setEnabled(true);
				}


			}

		}
	}

	// currentTId is the t_id of the detail being shown and goes to CaptureActivity. redeemTId is
	// the id message 12345 logs and removes from redeemData.
	String currentTId, redeemTId;

	// ==================================================
	boolean pendingLike;
	// pendingLike and likeIndex describe the one vote in flight. A second vote before the reply
	// overwrites them.
	int likeIndex;

	private void showToast(String str) {
		Toast.makeText(HomeScreen.this, str, Toast.LENGTH_SHORT).show();
	}

	// The last AR image URL shown by showCouponDetail.
	String arImageUrl;

	// =============================Facebook=====================================

	private void shareToFacebook() {
		// Shares directly when both a token and a profile are present. Otherwise it logs in first
		// and shares once the profile request completes.
		if (AccessToken.getCurrentAccessToken() != null
				&& Profile.getCurrentProfile() != null) {
			showFacebookShareDialog();
		} else {
			LoginToFacebook();
		}
	}

	public void LoginToFacebook() {
		// A new CallbackManager for each login, which onActivityResult has to feed for onSuccess
		// to run. The read permissions asked for are public_profile and email.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback() {
					@Override
					public void onSuccess(Object result) {
						handleLoginResult((LoginResult) result);

					}

					public void handleLoginResult(LoginResult loginResult) {
						System.out.println("success:::::");
						accessToken = loginResult.getAccessToken();
						// The /me result isn't read. Its completion only opens the share dialog.
						GraphRequest.newMeRequest(
								loginResult.getAccessToken(),
								new GraphRequest.GraphJSONObjectCallback() {
									@Override
									public void onCompleted(JSONObject object,
											GraphResponse response) {
										showFacebookShareDialog();
									}
								}).executeAsync();
					}

					@Override
					public void onError(FacebookException exception) {
						System.out.println("Error::::::::");
					}

					@Override
					public void onCancel() {
						System.out.println("Cancel::::::::::");
					}
				});
		LoginManager.getInstance().logInWithReadPermissions(this,
				Arrays.asList("public_profile", "email"));
	}

	// Builds a link share titled with the app name and described with shareUrl, adding the image
	// when shareImageUri is set. Nothing shows when the dialog can't display link content.
	private void showFacebookShareDialog() {
		System.out
				.println("hello.............." + shareUrl + "::::::::"
						+ shareImageUri);

		callbackManager = CallbackManager.Factory.create();
		ShareDialog shareDialog = new ShareDialog(this);

		if (shareImageUri != null) {

			if (ShareDialog.canShow(ShareLinkContent.class)) {
				ShareLinkContent content = new ShareLinkContent.Builder()
						.setContentTitle(UserInfo.getAppName())
						.setImageUrl(shareImageUri)
						.setContentDescription(
							"Check this message out that I received on"
								+ UserInfo.getAppName() + " app - "
								+ shareUrl)
						.setContentUrl(Uri.parse(shareUrl)).build();
				shareDialog.show(content);
			}

		} else {

			if (ShareDialog.canShow(ShareLinkContent.class)) {
				ShareLinkContent content = new ShareLinkContent.Builder()
						.setContentTitle(UserInfo.getAppName())
						.setContentDescription(
								"Check this message out that I received on"
										+ UserInfo.getAppName() + " app - "
										+ shareUrl)
						.setContentUrl(Uri.parse(shareUrl)).build();
				shareDialog.show(content);
			}

		}
	}

	// =====================TWITTER START=======================

	private void shareToTwitter() {

		// A missing key throws instead of sharing.
		if (TWITTER_CONSUMER_KEY == null || TWITTER_CONSUMER_KEY == "") {
			throw new RuntimeException(
					"Failed to set TWITTER_CONSUMER_KEY, Did you set this key properly?");
		} else if (TWITTER_SECRET_KEY == null || TWITTER_SECRET_KEY == "") {
			throw new RuntimeException(
					"Failed to set TWITTER_SECRET_KEY, Did you set this key properly?");
		} else {
			// A new TwitterApp for each share. With a stored token it posts at once. Otherwise the
			// authorize result reaches twitterDialogListener, whose onComplete posts.
			twitterApp = new TwitterApp(this, TWITTER_CONSUMER_KEY,
					TWITTER_SECRET_KEY);
			twitterApp.setListener(twitterDialogListener);
			if (twitterApp.hasAccessToken()) {
				postTwitterStatus(shareUrl);
			} else {
				twitterApp.authorize();
			}
		}

	}

	private boolean tweetDone = false;

	// An authorize error shows a toast, completion posts shareUrl, and a cancel does nothing.
	private final TwitterApp.TwDialogListener twitterDialogListener = new TwitterApp.TwDialogListener() {
		@Override
		public void onError(String value) {
			showToast("Twitter Connection failed");
		}

		@Override
		public void onComplete(String value) {
			postTwitterStatus(shareUrl);
		}

		@Override
		public void onCancelled() {
		}
	};

	// The worker thread only hands the post back to the UI thread, so updateStatus runs on the
	// main thread under the permitAll policy set in onCreate. The token is reset after every
	// attempt, whether it succeeded or failed.
	private void postTwitterStatus(final String status) {
		tweetDone = false;

		System.out.println("TTTTTWWWWWWWWW:::" + status);

		new Thread() {
			@Override
			public void run() {
				HomeScreen.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							twitterApp.updateStatus(status);
							tweetDone = true;
							showToast("Posted Successfully");
							twitterApp.resetAccessToken();

						} catch (Exception e) {
							e.printStackTrace();
							twitterApp.resetAccessToken();
							showToast("Posting Fail");
						}
					}
				});
			}
		}.start();
	}

	// ==================TWITTER END ===========================

	private void hideShareFrame() {
		// Hides the share panel, then posts 7002 so the detail closes after the current event has
		// finished.
		if (shareFrame.getVisibility() == View.VISIBLE) {
			shareFrame.setVisibility(View.GONE);
		}
		Message msg = new Message();
		msg.what = 7002;
		handler.sendMessage(msg);

	}

	// A dialog that can't be cancelled. A type other than REDEEM or NET leaves it without any
	// button.
	private void showAlertDialog(String heading, String text, final String type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreen.this);
		builder.setMessage(text);
		builder.setTitle(heading);
		builder.setCancelable(false);
		if (type.equals(REDEEM) == true) {
			builder.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		} else if (type.equals(NET) == true) {
			builder.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
		}

		builder.create().show();
	}
}
