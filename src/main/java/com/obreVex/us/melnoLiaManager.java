/*
 * InitializeBeacon and InitializeGeofence register the Gimbal listeners once, and
 * StartProximityService only starts what was initialized. Every request shares one
 * responseListener, and the Message.what of each reply picks the parser in dispatch. Each listener
 * kind has a single static slot, so setting one replaces it for every instance. Beacon presence is
 * a 15 s countdown on the main handler that each sighting restarts and that StopProximityService
 * ends at once.
 */
package com.obreVex.us;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gimbal.android.BeaconEventListener;
import com.gimbal.android.BeaconManager;
import com.gimbal.android.BeaconSighting;
import com.gimbal.android.PlaceEventListener;
import com.gimbal.android.PlaceManager;
import com.gimbal.android.Visit;
import com.melnolia.Listeners.BeaconSightingListener;
import com.melnolia.Listeners.GeofenceDataListener;
import com.melnolia.Listeners.LocationByFilterListener;
import com.melnolia.Listeners.OnVisitListener;
import com.melnolia.Listeners.TargetDataListener;
import com.melnolia.Listeners.onLikeListener;
import com.melnolia.Listeners.onLocationAddListener;
import com.melnolia.Listeners.onRedeemptionListener;
import com.melnolia.utils.Response;
import com.melnolia.utils.UserInfo;
import com.telraTor.us.HomeScreen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;

/**
 * The SDK's data and services manager. Requests go out through ServiceManager; each reply is parsed
 * on the main thread and handed to the registered listener, or, with none registered, posted raw
 * to HomeScreen.handler under its request code (1008, 1013 and the reminder replies 1015-1017 always
 * go there). Gimbal visits and beacon sightings are relayed the
 * same way (beacon sightings as 7004, their end as 7006). All state is static, so the instances
 * made by the login manager, MainActivity and HomeScreen drive the same services.
 */
public class melnoLiaManager {

	/**
	 * After this many milliseconds without a new sighting, beaconLost runs.
	 */
	private static final long BEACON_LOST_MS = 15000;
	/**
	 * A handler on the main looper: every listener call is posted here so listeners can touch
	 * views, and it also hosts the beaconLost timeout.
	 */
	private static final Handler main = new Handler(Looper.getMainLooper());
	/**
	 * The Activity from the most recent constructor call; StartGPSTracking builds its tracker with
	 * it.
	 */
	private static Activity activity;
	/**
	 * Replaced only by location-filter replies; offer-info replies leave it alone.
	 */
	private static ArrayList<LocationByFilterData> arrayListObject;
	private static GPSTracker gpsTracker;
	private static BeaconManager beaconManager;
	/**
	 * geofence becomes true once placeEventListener is registered; beaconDetected is true from the
	 * first sighting until beaconLost runs.
	 */
	private static boolean geofence, beaconDetected;

	private static OnVisitListener onVisitListener;
	private static GeofenceDataListener geofenceDataListener;
	private static onLocationAddListener locationAddListener;
	private static onLikeListener likeListener;
	private static LocationByFilterListener locationByFilterListener;
	private static TargetDataListener targetDataListener;
	private static onRedeemptionListener redeemptionListener;
	private static BeaconSightingListener beaconSightingListener;

	public melnoLiaManager(Activity currentActivity) {
		activity = currentActivity;
	}

	public void InitializeBeacon() {
		// The null check keeps a single BeaconManager and a single listener registration across
		// all instances, so repeated calls never double the events.
		if (beaconManager == null) {
			beaconManager = new BeaconManager();
			beaconManager.addListener(beaconEventListener);
		}
	}

	public void InitializeGeofence() {
		// The flag lets placeEventListener be added to PlaceManager only once.
		if (!geofence) {
			geofence = true;
			PlaceManager.getInstance().addListener(placeEventListener);
		}
	}

	public void StartProximityService() {
		// Each service starts only if its Initialize method has already run; otherwise that part
		// does nothing.
		if (beaconManager != null) {
			beaconManager.startListening();
		}
		if (geofence) {
			PlaceManager.getInstance().startMonitoring();
		}
	}

	public void StopProximityService() {
		if (beaconManager != null) {
			beaconManager.stopListening();
		}
		if (geofence) {
			PlaceManager.getInstance().stopMonitoring();
		}
		// Cancels the pending timeout, then runs beaconLost at once if a beacon was present, so
		// listeners still get onStopDetecting (or HomeScreen gets 7006) when the services stop.
		main.removeCallbacks(beaconLost);
		if (beaconDetected) {
			beaconLost.run();
		}
	}

	/** Restarts location updates; a cached fix is stored at once, later fixes arrive through GPSTracker. */
	public void StartGPSTracking() {
		// The previous tracker is stopped first so two trackers never feed updates at the same
		// time.
		if (gpsTracker != null) {
			gpsTracker.stopUsingGPS();
		}
		gpsTracker = new GPSTracker(activity);
		// Without a cached fix, UserInfo keeps whatever coordinates it held before.
		if (gpsTracker.lastLocation != null) {
			UserInfo.Latitude = String.valueOf(gpsTracker.getLatitude());
			UserInfo.Longitude = String.valueOf(gpsTracker.getLongitude());
		}
	}

	/** The last list that getLocationByFilter delivered, or null before the first. */
	public ArrayList<LocationByFilterData> getArrayListObject() {
		return arrayListObject;
	}

	public static void getLocationByFilter(String filter) {
		// Sends whatever coordinates UserInfo holds at call time, so results depend on
		// StartGPSTracking or a later fix having stored a position.
		ServiceManager.GetLocattionByFilter(responseListener, filter, UserInfo.Latitude, UserInfo.Longitude);
	}

	public static void getOfferInfo() {
		ServiceManager.GetOfferInfo(responseListener);
	}

	public static void AddLocation(String mediaType, String tId) {
		ServiceManager.AddLocation(responseListener, mediaType, tId);
	}

	/** action "1" likes, "0" dislikes. */
	public static void addLike(String action, String tId) {
		// ServiceManager takes the target id before the action, the reverse of this method's
		// parameters.
		ServiceManager.AddLike(responseListener, tId, action);
	}

	public static void getTargetInfo(String targetId) {
		ServiceManager.GetTargetInfo(responseListener, targetId);
	}

	public static void getGeofenceInfo(String placeId) {
		ServiceManager.GetGeofenceInfo(responseListener, placeId);
	}

	public static void getCommunicationFromBeacon(String beaconId) {
		ServiceManager.GetCommunicationBeacon(responseListener, beaconId);
	}

	public static void checkRedeemption(String tId, String code) {
		// ServiceManager takes the code before the target id.
		ServiceManager.CheckRedemption(responseListener, code, tId);
	}

	/** date as the reminder dialog builds it, "yyyy-M-d H:m:00". */
	public static void setAlert(String tId, String date) {
		ServiceManager.SetAlert(responseListener, tId, date);
	}

	public static void getAlertInfo(String tId) {
		ServiceManager.GetAlertInfo(responseListener, tId);
	}

	public static void removeAlert(String tId) {
		ServiceManager.RemoveAlert(responseListener, tId);
	}

	public static void setOnVisitListener(OnVisitListener listener) {
		// Like every setter here it replaces the single static slot; passing null restores the
		// no-listener routing in dispatch.
		onVisitListener = listener;
	}

	public static void setOnGeofenceDataListener(GeofenceDataListener listener) {
		geofenceDataListener = listener;
	}

	public static void setLocationAddListener(onLocationAddListener listener) {
		locationAddListener = listener;
	}

	public static void setOnLikeListener(onLikeListener listener) {
		likeListener = listener;
	}

	public static void setLocationByFilterListener(LocationByFilterListener listener) {
		locationByFilterListener = listener;
	}

	public static void setTargetDataListener(TargetDataListener listener) {
		targetDataListener = listener;
	}

	public static void setOnRedeemptionListener(onRedeemptionListener listener) {
		redeemptionListener = listener;
	}

	public static void setBeaconSightingListener(BeaconSightingListener listener) {
		beaconSightingListener = listener;
	}

	/**
	 * The reply is turned into a string on the calling thread and parsed on the main looper. A
	 * JSONException only prints a stack trace, so a malformed reply reaches nobody past the point
	 * where parsing failed.
	 */
	private static final ResponseListener responseListener = new ResponseListener() {
		@Override
		public void onResponse(final Message msg) {
			final String res = msg.obj.toString();
			main.post(new Runnable() {
				@Override
				public void run() {
					try {
						dispatch(msg.what, res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	};

	/**
	 * Picks the parser by request code. Replies with no listener go raw to HomeScreen for
	 * geofence, like, beacon communication and alert replies. For filter, offer, target and
	 * redemption replies they are dropped, and codes not listed are ignored.
	 */
	private static void dispatch(int code, String res) throws JSONException {
		switch (code) {
		case Response.GET_LOCATION_FILTER:
		case Response.GET_OFFER_INFO:
			ArrayList<LocationByFilterData> list = new ArrayList<LocationByFilterData>();
			// A reply whose "data" is missing or not an array yields an empty list, which is still
			// delivered; for example {"data":[{...},{...}]} gives two rows.
			JSONArray rows = new JSONObject(res).optJSONArray("data");
			for (int i = 0; rows != null && i < rows.length(); i++) {
				list.add(location(rows.getJSONObject(i)));
			}
			// Only filter searches refresh the cache, so getArrayListObject keeps the last filter
			// result even after an offer-info reply.
			if (code == Response.GET_LOCATION_FILTER) {
				arrayListObject = list;
			}
			if (locationByFilterListener != null) {
				locationByFilterListener.onLocationDataFound(list);
			}
			break;
		case Response.GET_TARGET_INFO:
			// With no target listener this reply is discarded, not forwarded to HomeScreen.
			if (targetDataListener != null) {
				targetDataListener.onGetTarget(target(new JSONObject(res)));
			}
			break;
		case Response.GET_GEOFENCE_DATA:
			if (geofenceDataListener == null) {
				toHomeScreen(code, res, 0);
			} else {
				GeofenceNotificationData geofenceData = new GeofenceNotificationData();
				// The reply may be any JSON value; only an object fills the fields and sets
				// dataFound, otherwise the listener gets the fields as the
				// GeofenceNotificationData constructor left them.
				Object reply = new JSONTokener(res).nextValue();
				if (reply instanceof JSONObject) {
					JSONObject json = (JSONObject) reply;
					geofenceData.dataFound = true;
					geofenceData.geofenceName = stringOrNull(json, "geofence_name");
					geofenceData.notificationTitle = stringOrNull(json, "notification_title");
					geofenceData.notificationDescription = stringOrNull(json, "notification_description");
					geofenceData.campaignId = stringOrNull(json, "campaign_id");
				}
				geofenceDataListener.onGotGeofence(geofenceData);
			}
			break;
		case Response.ADD_LOCATION:
			if (locationAddListener != null) {
				locationAddListener.onLocationAdd(res);
			}
			// This reply is unique in going to the listener and to HomeScreen both.
			toHomeScreen(code, res, 0);
			break;
		case Response.ADD_LIKE:
			if (likeListener == null) {
				toHomeScreen(code, res, 0);
			} else {
				likeListener.onLike(res);
			}
			break;
		case Response.GET_COMMU_BEACON:
			// HomeScreen always gets the raw reply first, so if the reply then fails to parse as
			// an object, the handler still has it while the listener does not.
			toHomeScreen(code, res, 0);
			JSONObject json = new JSONObject(res);
			// A "Message" of "No Data Found" suppresses the notification; any other reply object
			// is turned into one.
			if (beaconSightingListener != null && !"No Data Found".equals(stringOrNull(json, "Message"))) {
				NotificationData notification = new NotificationData();
				notification.title = stringOrNull(json, "notification_title");
				notification.description = stringOrNull(json, "notification_description");
				notification.id = stringOrNull(json, "t_id");
				beaconSightingListener.onNotification(notification);
			}
			break;
		case Response.SET_ALERT:
		case Response.GET_ALERT_INFO:
		case Response.REMOVE_ALERT:
			toHomeScreen(code, res, 0);
			break;
		case Response.REDEEMPTION:
			if (redeemptionListener != null) {
				// getString throws when "Message" is absent, and then the listener is not called.
				redeemptionListener.onRedeem(new JSONObject(res).getString("Message"));
			}
			break;
		}
	}

	/**
	 * Nothing is sent while HomeScreen has no handler. arg1 carries the RSSI for beacon sightings
	 * and 0 otherwise.
	 */
	private static void toHomeScreen(int what, Object obj, int arg1) {
		if (HomeScreen.handler != null) {
			Message.obtain(HomeScreen.handler, what, arg1, 0, obj).sendToTarget();
		}
	}

	/**
	 * A missing key or a JSON null gives null; other values become their string form, so
	 * {"t_id":42} gives "42".
	 */
	private static String stringOrNull(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key);
	}

	/**
	 * The optInt and optBoolean reads fall back to 0 and false when a key is missing or
	 * unparsable. Numeric strings are coerced, so "redemption":"3" gives 3.
	 */
	private static LocationByFilterData location(JSONObject json) {
		LocationByFilterData data = new LocationByFilterData();
		data.targetType = stringOrNull(json, "target_type");
		data.t_Id = stringOrNull(json, "t_id");
		data.targetId = stringOrNull(json, "target_id");
		data.placeId = stringOrNull(json, "place_id");
		data.beaconId = stringOrNull(json, "beacon_id");
		data.campaignId = stringOrNull(json, "campaign_id");
		data.notificationTitle = stringOrNull(json, "notification_title");
		data.notificationDescription = stringOrNull(json, "notification_description");
		data.imageUrl = stringOrNull(json, "image_url");
		data.imageText = stringOrNull(json, "image_text");
		data.videoUrl = stringOrNull(json, "video_url");
		data.videoImageUrl = stringOrNull(json, "video_image_url");
		data.linked_Url = stringOrNull(json, "linked_url");
		data.targetName = stringOrNull(json, "target_name");
		data.targetDescription = stringOrNull(json, "target_description");
		data.targetImageUrl = stringOrNull(json, "target_image_url");
		data.geofenceLatitude = stringOrNull(json, "geofence_latitude");
		data.geofenceLongitude = stringOrNull(json, "geofence_longitude");
		data.geofenceAddress = stringOrNull(json, "geofence_address");
		data.geofenceDistance = stringOrNull(json, "geofence_distance");
		data.proximityLatitude = stringOrNull(json, "proximity_latitude");
		data.proximityLongitude = stringOrNull(json, "proximity_longitude");
		data.proximityAddress = stringOrNull(json, "proximity_address");
		data.proximityDistance = stringOrNull(json, "proximity_distance");
		data.scanLatitude = stringOrNull(json, "scan_latitude");
		data.scanLongitude = stringOrNull(json, "scan_longitude");
		data.locationAddress = stringOrNull(json, "location_address");
		data.distance = stringOrNull(json, "distance");
		data.latestScanTime = stringOrNull(json, "latest_scan_time");
		data.targetFromExpiryDate = stringOrNull(json, "target_from_expiry_date");
		data.targetToExpiryDate = stringOrNull(json, "target_to_expiry_date");
		data.runIndefinitely = stringOrNull(json, "run_indefinitely");
		data.repeatVisit = stringOrNull(json, "repeat_visit");
		data.isDwell = stringOrNull(json, "is_dwell");
		data.redeemption = json.optInt("redemption");
		data.redeemptionCount = json.optInt("redemption_count");
		data.frequency = json.optInt("frequency");
		data.totalTargetLiked = json.optInt("total_target_liked");
		data.totalTargetDisliked = json.optInt("total_target_disliked");
		data.targetLikedByMe = json.optInt("target_liked_by_me");
		data.targetDislikedByMe = json.optInt("target_disliked_by_me");
		data.showTime = json.optBoolean("show_time");
		data.txtTime = stringOrNull(json, "txt_time");
		data.showDistance = json.optBoolean("show_distance");
		data.txtDistance = stringOrNull(json, "txt_distance");
		data.showLable = json.optBoolean("show_lable");
		data.txtLable = stringOrNull(json, "txt_lable");
		return data;
	}

	/**
	 * Unlike location rows, the like and dislike totals stay strings, and run_indefinitely is read
	 * as an int.
	 */
	private static TargetData target(JSONObject json) {
		TargetData targetData = new TargetData();
		targetData.targetCreatedDate = stringOrNull(json, "target_created_date");
		targetData.authorized = json.optBoolean("authorized");
		targetData.active = json.optBoolean("active");
		targetData.expired = json.optBoolean("expired");
		targetData.targetActive = json.optBoolean("target_active");
		targetData.targetId = stringOrNull(json, "target_id");
		targetData.campaignId = stringOrNull(json, "campaign_id");
		targetData.targetName = stringOrNull(json, "target_name");
		targetData.targetDescription = stringOrNull(json, "target_description");
		targetData.targetImageUrl = stringOrNull(json, "target_image_url");
		targetData.imageUrl = stringOrNull(json, "image_url");
		targetData.imageText = stringOrNull(json, "image_text");
		targetData.videoUrl = stringOrNull(json, "video_url");
		targetData.videoImageUrl = stringOrNull(json, "video_image_url");
		targetData.targetFromExpiryDate = stringOrNull(json, "target_from_expiry_date");
		targetData.targetToExpiryDate = stringOrNull(json, "target_to_expiry_date");
		targetData.userId = stringOrNull(json, "user_id");
		targetData.frequency = json.optInt("frequency");
		targetData.redeemption = json.optInt("redemption");
		targetData.redeemptionCount = json.optInt("redemption_count");
		targetData.run_Indefinitely = json.optInt("run_indefinitely");
		targetData.likedByMe = json.optBoolean("is_liked_by_me");
		targetData.dislikedByMe = json.optBoolean("is_disliked_by_me");
		targetData.totalTargetLikes = stringOrNull(json, "total_target_likes");
		targetData.totalTargetDislikes = stringOrNull(json, "total_target_dislikes");
		return targetData;
	}

	/**
	 * Gimbal may call from its own thread, so both callbacks go through relayVisit onto the main
	 * looper.
	 */
	private static final PlaceEventListener placeEventListener = new PlaceEventListener() {
		@Override
		public void onVisitStart(final Visit visit) {
			relayVisit(visit, true);
		}

		@Override
		public void onVisitEnd(final Visit visit) {
			relayVisit(visit, false);
		}
	};

	/**
	 * The listener is read when the post runs, not when the event arrives. With none set the visit
	 * is dropped, never sent to HomeScreen.
	 */
	private static void relayVisit(final Visit visit, final boolean start) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (onVisitListener == null) {
					return;
				}
				if (start) {
					onVisitListener.onVisitStart(visit);
				} else {
					onVisitListener.onVisitEnd(visit);
				}
			}
		});
	}

	/** A beacon not sighted again within BEACON_LOST_MS counts as gone. */
	private static final Runnable beaconLost = new Runnable() {
		@Override
		public void run() {
			// Cleared first, so the next sighting counts as a fresh detection and calls
			// onBeaconDetected again.
			beaconDetected = false;
			if (beaconSightingListener != null) {
				beaconSightingListener.onStopDetecting();
			} else {
				// The 7006 message is sent only when no listener is set.
				toHomeScreen(7006, null, 0);
			}
		}
	};

	private static final BeaconEventListener beaconEventListener = new BeaconEventListener() {
		@Override
		public void onBeaconSighting(final BeaconSighting sighting) {
			main.post(new Runnable() {
				@Override
				public void run() {
					// Each sighting cancels and reschedules the timeout, so beaconLost runs 15 s
					// after the latest one. For example, sightings at 0 s, 10 s and 20 s mean a
					// loss at 35 s.
					main.removeCallbacks(beaconLost);
					main.postDelayed(beaconLost, BEACON_LOST_MS);
					// Only the change from absent to present calls onBeaconDetected; repeated
					// sightings do not.
					if (!beaconDetected) {
						beaconDetected = true;
						if (beaconSightingListener != null) {
							beaconSightingListener.onBeaconDetected();
						}
					}
					// HomeScreen gets every sighting, listener or not, with the beacon identifier
					// as obj and the RSSI as arg1.
					toHomeScreen(7004, sighting.getBeacon().getIdentifier(), sighting.getRSSI());
				}
			});
		}
	};
}
