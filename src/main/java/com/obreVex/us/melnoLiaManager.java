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

	private static final long BEACON_LOST_MS = 15000;
	private static final Handler main = new Handler(Looper.getMainLooper());
	private static Activity activity;
	private static ArrayList<LocationByFilterData> arrayListObject;
	private static GPSTracker gpsTracker;
	private static BeaconManager beaconManager;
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
		if (beaconManager == null) {
			beaconManager = new BeaconManager();
			beaconManager.addListener(beaconEventListener);
		}
	}

	public void InitializeGeofence() {
		if (!geofence) {
			geofence = true;
			PlaceManager.getInstance().addListener(placeEventListener);
		}
	}

	public void StartProximityService() {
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
		main.removeCallbacks(beaconLost);
		if (beaconDetected) {
			beaconLost.run();
		}
	}

	/** Restarts location updates; a cached fix is stored at once, later fixes arrive through GPSTracker. */
	public void StartGPSTracking() {
		if (gpsTracker != null) {
			gpsTracker.stopUsingGPS();
		}
		gpsTracker = new GPSTracker(activity);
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

	private static void dispatch(int code, String res) throws JSONException {
		switch (code) {
		case Response.GET_LOCATION_FILTER:
		case Response.GET_OFFER_INFO:
			ArrayList<LocationByFilterData> list = new ArrayList<LocationByFilterData>();
			JSONArray rows = new JSONObject(res).optJSONArray("data");
			for (int i = 0; rows != null && i < rows.length(); i++) {
				list.add(location(rows.getJSONObject(i)));
			}
			if (code == Response.GET_LOCATION_FILTER) {
				arrayListObject = list;
			}
			if (locationByFilterListener != null) {
				locationByFilterListener.onLocationDataFound(list);
			}
			break;
		case Response.GET_TARGET_INFO:
			if (targetDataListener != null) {
				targetDataListener.onGetTarget(target(new JSONObject(res)));
			}
			break;
		case Response.GET_GEOFENCE_DATA:
			if (geofenceDataListener == null) {
				toHomeScreen(code, res, 0);
			} else {
				GeofenceNotificationData g = new GeofenceNotificationData();
				Object json = new JSONTokener(res).nextValue();
				if (json instanceof JSONObject) {
					JSONObject o = (JSONObject) json;
					g.dataFound = true;
					g.geofenceName = s(o, "geofence_name");
					g.notificationTitle = s(o, "notification_title");
					g.notificationDescription = s(o, "notification_description");
					g.campaignId = s(o, "campaign_id");
				}
				geofenceDataListener.onGotGeofence(g);
			}
			break;
		case Response.ADD_LOCATION:
			if (locationAddListener != null) {
				locationAddListener.onLocationAdd(res);
			}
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
			toHomeScreen(code, res, 0);
			JSONObject o = new JSONObject(res);
			if (beaconSightingListener != null && !"No Data Found".equals(s(o, "Message"))) {
				NotificationData n = new NotificationData();
				n.title = s(o, "notification_title");
				n.description = s(o, "notification_description");
				n.id = s(o, "t_id");
				beaconSightingListener.onNotification(n);
			}
			break;
		case Response.SET_ALERT:
		case Response.GET_ALERT_INFO:
		case Response.REMOVE_ALERT:
			toHomeScreen(code, res, 0);
			break;
		case Response.REDEEMPTION:
			if (redeemptionListener != null) {
				redeemptionListener.onRedeem(new JSONObject(res).getString("Message"));
			}
			break;
		}
	}

	private static void toHomeScreen(int what, Object obj, int arg1) {
		if (HomeScreen.handler != null) {
			Message.obtain(HomeScreen.handler, what, arg1, 0, obj).sendToTarget();
		}
	}

	private static String s(JSONObject o, String key) {
		return o.isNull(key) ? null : o.optString(key);
	}

	private static LocationByFilterData location(JSONObject o) {
		LocationByFilterData d = new LocationByFilterData();
		d.targetType = s(o, "target_type");
		d.t_Id = s(o, "t_id");
		d.targetId = s(o, "target_id");
		d.placeId = s(o, "place_id");
		d.beaconId = s(o, "beacon_id");
		d.campaignId = s(o, "campaign_id");
		d.notificationTitle = s(o, "notification_title");
		d.notificationDescription = s(o, "notification_description");
		d.imageUrl = s(o, "image_url");
		d.imageText = s(o, "image_text");
		d.videoUrl = s(o, "video_url");
		d.videoImageUrl = s(o, "video_image_url");
		d.linked_Url = s(o, "linked_url");
		d.targetName = s(o, "target_name");
		d.targetDescription = s(o, "target_description");
		d.targetImageUrl = s(o, "target_image_url");
		d.geofenceLatitude = s(o, "geofence_latitude");
		d.geofenceLongitude = s(o, "geofence_longitude");
		d.geofenceAddress = s(o, "geofence_address");
		d.geofenceDistance = s(o, "geofence_distance");
		d.proximityLatitude = s(o, "proximity_latitude");
		d.proximityLongitude = s(o, "proximity_longitude");
		d.proximityAddress = s(o, "proximity_address");
		d.proximityDistance = s(o, "proximity_distance");
		d.scanLatitude = s(o, "scan_latitude");
		d.scanLongitude = s(o, "scan_longitude");
		d.locationAddress = s(o, "location_address");
		d.distance = s(o, "distance");
		d.latestScanTime = s(o, "latest_scan_time");
		d.targetFromExpiryDate = s(o, "target_from_expiry_date");
		d.targetToExpiryDate = s(o, "target_to_expiry_date");
		d.runIndefinitely = s(o, "run_indefinitely");
		d.repeatVisit = s(o, "repeat_visit");
		d.isDwell = s(o, "is_dwell");
		d.redeemption = o.optInt("redemption");
		d.redeemptionCount = o.optInt("redemption_count");
		d.frequency = o.optInt("frequency");
		d.totalTargetLiked = o.optInt("total_target_liked");
		d.totalTargetDisliked = o.optInt("total_target_disliked");
		d.targetLikedByMe = o.optInt("target_liked_by_me");
		d.targetDislikedByMe = o.optInt("target_disliked_by_me");
		d.showTime = o.optBoolean("show_time");
		d.txtTime = s(o, "txt_time");
		d.showDistance = o.optBoolean("show_distance");
		d.txtDistance = s(o, "txt_distance");
		d.showLable = o.optBoolean("show_lable");
		d.txtLable = s(o, "txt_lable");
		return d;
	}

	private static TargetData target(JSONObject o) {
		TargetData t = new TargetData();
		t.targetCreatedDate = s(o, "target_created_date");
		t.authorized = o.optBoolean("authorized");
		t.active = o.optBoolean("active");
		t.expired = o.optBoolean("expired");
		t.targetActive = o.optBoolean("target_active");
		t.targetId = s(o, "target_id");
		t.campaignId = s(o, "campaign_id");
		t.targetName = s(o, "target_name");
		t.targetDescription = s(o, "target_description");
		t.targetImageUrl = s(o, "target_image_url");
		t.imageUrl = s(o, "image_url");
		t.imageText = s(o, "image_text");
		t.videoUrl = s(o, "video_url");
		t.videoImageUrl = s(o, "video_image_url");
		t.targetFromExpiryDate = s(o, "target_from_expiry_date");
		t.targetToExpiryDate = s(o, "target_to_expiry_date");
		t.userId = s(o, "user_id");
		t.frequency = o.optInt("frequency");
		t.redeemption = o.optInt("redemption");
		t.redeemptionCount = o.optInt("redemption_count");
		t.run_Indefinitely = o.optInt("run_indefinitely");
		t.likedByMe = o.optBoolean("is_liked_by_me");
		t.dislikedByMe = o.optBoolean("is_disliked_by_me");
		t.totalTargetLikes = s(o, "total_target_likes");
		t.totalTargetDislikes = s(o, "total_target_dislikes");
		return t;
	}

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
			beaconDetected = false;
			if (beaconSightingListener != null) {
				beaconSightingListener.onStopDetecting();
			} else {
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
					main.removeCallbacks(beaconLost);
					main.postDelayed(beaconLost, BEACON_LOST_MS);
					if (!beaconDetected) {
						beaconDetected = true;
						if (beaconSightingListener != null) {
							beaconSightingListener.onBeaconDetected();
						}
					}
					toHomeScreen(7004, sighting.getBeacon().getIdentifier(), sighting.getRSSI());
				}
			});
		}
	};
}
