/*
 * Builds the JSON bodies for the SDK's backend calls and hands each one to a JSONThreadPostMethod,
 * together with an endpoint from MyData and a reply code. Most builders also add session values
 * from UserInfo. CLIENT_ID is filled by the 1019 app-info reply, and AppUserId is filled by the
 * 1001 sign-up reply and cleared by Logout. Location builders also read UserInfo.Latitude and
 * Longitude as they are at call time. The order of calls matters: the app-info request comes
 * first, sign-up is sent from its reply handler, and calls carrying USER_ID depend on the sign-up
 * reply.
 */
package com.obreVex.us;

import com.melnolia.utils.JSONThreadPostMethod;
import com.melnolia.utils.MyData;
import com.melnolia.utils.Printlog;
import com.melnolia.utils.Response;
import com.melnolia.utils.UserInfo;

import org.json.JSONObject;

/**
 * Static builders for the backend requests. Each fills a JSONObject and starts a
 * JSONThreadPostMethod tagged with its own request code. The listener gets that code back in
 * Message.what, as the 1001 and 1019 branches of melnoLiaLoginManager show, so every request needs a
 * distinct code.
 */
public class ServiceManager {

    /**
     * Sends the sign-up body. Its reply (code 1001) sets UserInfo.AppUserId and starts the
     * proximity services in melnoLiaLoginManager.
     */
    protected static void SignUp(ResponseListener responseListener, String userName, String email) {
        // Any exception from a put below is only printed, and the request is still sent with the
        // keys that were added before the failure.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", userName);
            jsonObject.put("email", email);
            // The 1019 reply handler sets CLIENT_ID just before it calls SignUp, so the value sent
            // here comes from that reply.
            jsonObject.put("CLIENT_ID", UserInfo.CLIENT_ID);
            jsonObject.put("device_type", "android");
            jsonObject.put("app_version", UserInfo.AppVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new JSONThreadPostMethod(MyData.SIGN_UP, jsonObject, responseListener, Response.SIGNUP).start();
    }

    /**
     * Asks the backend for the app's settings by SDK key alone. It sends neither CLIENT_ID nor
     * USER_ID, which fits its place as the first request, made before either value is known.
     */
    protected static void SdkAppInfo(ResponseListener responseListener, String sdkKey) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sdk_key", sdkKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONThreadPostMethod jsonThreadPostMethod;
        // 1019 is written as a literal here, so it must stay equal to the number that the login
        // manager's listener compares Message.what against.
        jsonThreadPostMethod = new JSONThreadPostMethod(MyData.SDKAPPINFO, jsonObject, responseListener, 1019);
        jsonThreadPostMethod.start();
    }

    /**
     * The coordinates are sent as the caller's strings, unlike AddLocation and
     * GetCommunicationBeacon, which read UserInfo.Latitude and Longitude.
     */
    protected static void GetLocattionByFilter(ResponseListener responseListener, String filter, String latitude, String longitude) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("FILTER", filter);
            jsonObject.put("LATITUDE", latitude);
            jsonObject.put("LONGITUDE", longitude);
            jsonObject.put("CLIENT_ID", UserInfo.CLIENT_ID);
            // If AppUserId is null, as it is after Logout, org.json's put removes the key, so
            // USER_ID is simply absent from the body.
            jsonObject.put("USER_ID", UserInfo.AppUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new JSONThreadPostMethod(MyData.LOCATION_FILTER, jsonObject, responseListener, Response.GET_LOCATION_FILTER).start();
    }

    protected static void GetTargetInfo(ResponseListener responseListener, String targetId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("TARGET_ID", targetId);
            jsonObject.put("CLIENT_ID", UserInfo.CLIENT_ID);
            jsonObject.put("USER_ID", UserInfo.AppUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new JSONThreadPostMethod(MyData.TARGET_INFO_VUFORIA, jsonObject, responseListener, Response.GET_TARGET_INFO).start();
    }

    /**
     * Takes nothing but the listener, so the body holds only the client and user IDs.
     */
    protected static void GetOfferInfo(ResponseListener responseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CLIENT_ID", UserInfo.CLIENT_ID);
            jsonObject.put("USER_ID", UserInfo.AppUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new JSONThreadPostMethod(MyData.GET_OFFER_INFO, jsonObject, responseListener, Response.GET_OFFER_INFO).start();
    }



    protected static void GetGeofenceInfo(ResponseListener responseListener, String geofenceId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("GEOFENCE_ID", geofenceId);
            jsonObject.put("USER_ID", UserInfo.AppUserId);
            jsonObject.put("CLIENT_ID", UserInfo.CLIENT_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new JSONThreadPostMethod(MyData.GEOFENCE_INFO_GIMBAL, jsonObject, responseListener, Response.GET_GEOFENCE_DATA).start();
    }

    /**
     * Unlike most builders here, it sends USER_ID without CLIENT_ID, and it sends the target under
     * the lower-case key t_id. The action string is passed through exactly as given.
     */
    protected static void AddLike(ResponseListener responseListener, String targetID, String action) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("USER_ID", UserInfo.AppUserId);
            jsonObject.put("ACTION", action);
            jsonObject.put("t_id", targetID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new JSONThreadPostMethod(MyData.ADD_LIKE, jsonObject, responseListener, Response.ADD_LIKE).start();
    }

    /**
     * Reports the stored position along with a media type and a target. Latitude and longitude are
     * whatever UserInfo holds at the moment of the call.
     */
    protected static void AddLocation(ResponseListener responseListener, String mediatype, String t_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("LATITUDE", UserInfo.Latitude);
            jsonObject.put("LONGITUDE", UserInfo.Longitude);
            jsonObject.put("USER_ID", UserInfo.AppUserId);
            jsonObject.put("MEDIA_TYPE", mediatype);
            jsonObject.put("device_type", "android");
            jsonObject.put("t_id", t_id);
            jsonObject.put("app_version", UserInfo.AppVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The whole body, including the user ID and position, is written to the log through
        // Printlog before the request starts.
        Printlog.PrintMessage("Sending Message:: ADD_LOCATION:: ", jsonObject.toString());
        new JSONThreadPostMethod(MyData.ADD_LOCATION, jsonObject, responseListener, Response.ADD_LOCATION).start();
    }

    protected static void GetCommunicationBeacon(ResponseListener responseListener, String beaconId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("LATITUDE", UserInfo.Latitude);
            jsonObject.put("LONGITUDE", UserInfo.Longitude);
            jsonObject.put("USER_ID", UserInfo.AppUserId);
            jsonObject.put("BEACON_ID", beaconId);
            jsonObject.put("CLIENT_ID", UserInfo.CLIENT_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Printlog.PrintMessage("Sending Message:: GET_COMMU_BEACON:: ", jsonObject.toString());
        new JSONThreadPostMethod(MyData.GET_COMM_BEACON, jsonObject, responseListener, Response.GET_COMMU_BEACON).start();
    }

    /**
     * Sends a beacon's temperature and battery reading as strings under the keys TEMPERATURE and
     * BETTARY_LEVEL, and sends no USER_ID. The key spellings are part of the request, so changing
     * them changes what the backend receives.
     */
    protected static void SetBeaconTemperature(ResponseListener responseListener, String temperature, String betteryStatus,
                                               String beaconId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("TEMPERATURE", temperature);
            jsonObject.put("BETTARY_LEVEL", betteryStatus);
            jsonObject.put("BEACON_ID", beaconId);
            jsonObject.put("CLIENT_ID", UserInfo.CLIENT_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new JSONThreadPostMethod(MyData.SET_BEACON_TEMP, jsonObject, responseListener, Response.SET_BEACON_TEMPRE).start();
    }

	
    /** Sets the user's reminder for a target; alertTime as the reminder dialog builds it, e.g. "2030-3-9 7:5:00". Reply code 1015. */
    protected static void SetAlert(ResponseListener responseListener, String t_id, String alertTime) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("USER_ID", UserInfo.AppUserId);
            jsonObject.put("CLIENT_ID", UserInfo.CLIENT_ID);
            jsonObject.put("t_id", t_id);
            jsonObject.put("alert_time", alertTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new JSONThreadPostMethod(MyData.SET_ALERT, jsonObject, responseListener, Response.SET_ALERT).start();
    }

    /** Asks for the user's reminders on a target; the 1016 reply is an array of {alert_time, t_id}. */
    protected static void GetAlertInfo(ResponseListener responseListener, String t_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("USER_ID", UserInfo.AppUserId);
            jsonObject.put("CLIENT_ID", UserInfo.CLIENT_ID);
            jsonObject.put("t_id", t_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new JSONThreadPostMethod(MyData.GET_ALERT_INFO, jsonObject, responseListener, Response.GET_ALERT_INFO).start();
    }

    /**
     * Takes only the target ID and no alert time, so the request identifies the reminder by user,
     * client and t_id alone.
     */
    protected static void RemoveAlert(ResponseListener responseListener, String t_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("USER_ID", UserInfo.AppUserId);
            jsonObject.put("CLIENT_ID", UserInfo.CLIENT_ID);
            jsonObject.put("t_id", t_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new JSONThreadPostMethod(MyData.REMOVE_ALERT, jsonObject, responseListener, Response.REMOVE_ALERT).start();
    }

	/**
	 * Sends a scanned QR code together with the stored position, the device type and the app
	 * version. At eight keys, this is the largest body built in this class.
	 */
	protected static void CheckRedemption(ResponseListener responseListener, String qrCode, String t_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("USER_ID", UserInfo.AppUserId);
            jsonObject.put("qr_code", qrCode);
            jsonObject.put("LATITUDE", UserInfo.Latitude);
            jsonObject.put("LONGITUDE", UserInfo.Longitude);
            jsonObject.put("CLIENT_ID", UserInfo.CLIENT_ID);
            jsonObject.put("device_type", "android");
            jsonObject.put("t_id", t_id);
            jsonObject.put("app_version", UserInfo.AppVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new JSONThreadPostMethod(MyData.REDEEMPTION, jsonObject, responseListener, Response.REDEEMPTION).start();
    }
	
	/**
	 * isBeacon is sent as the string "1" or "0", not as a JSON boolean; for example, passing true
	 * puts {"isBeacon":"1"} in the body.
	 */
	protected static void sdkGetcThruCampaign(ResponseListener responseListener, String intermediateId, boolean isBeacon) {
        JSONObject jsonObject = new JSONObject();
        try {
			jsonObject.put("USER_ID", UserInfo.AppUserId);
			jsonObject.put("INTERMEDIATE_ID", intermediateId);
			if (isBeacon) {
				jsonObject.put("isBeacon", "1");
			} else {
				jsonObject.put("isBeacon", "0");
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
        new JSONThreadPostMethod(MyData.SDKGETCTHRUCAMPAIGN, jsonObject, responseListener, Response.SDKGETCTHRUCAMPAIGN).start();
    }
}
