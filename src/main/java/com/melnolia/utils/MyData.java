/*
 * Holds the server base URL and the endpoint URLs built from it. The endpoint fields stay null
 * until initVars runs. They do not follow later changes to BASE_URL until initVars is called
 * again.
 */
package com.melnolia.utils;

public class MyData {
  public static String BASE_URL = "https://dev.service-host.example/service/";
  /** The servers that setcThru picks by name ("DEV", "LIVE"). */
  public static String DEV_URL = "https://dev.sdk-backend.example/service/", LIVE_URL = "https://my.sdk-backend.example/v2/service/";
  public static String SIGN_UP, TARGET_INFO_VUFORIA, GEOFENCE_INFO_GIMBAL, LOCATION_FILTER,
    ADD_LOCATION,ADD_LIKE,GET_COMM_BEACON,SET_BEACON_TEMP,REDEEMPTION,SDKAPPINFO,SDKGETCTHRUCAMPAIGN,GET_OFFER_INFO,SET_ALERT,GET_ALERT_INFO,REMOVE_ALERT;

  /**
   * Must run after BASE_URL is set to its final server; each endpoint is BASE_URL plus a fixed
   * path, so with the default base SIGN_UP ends in "/service/sdk_signupForApplicationUser".
   */
  public static void initVars() {
    SIGN_UP = BASE_URL + "sdk_signupForApplicationUser";
    TARGET_INFO_VUFORIA = BASE_URL + "sdk_getTargetInfo";
    GEOFENCE_INFO_GIMBAL = BASE_URL + "sdk_getGeofenceDataFromId";
    LOCATION_FILTER = BASE_URL + "sdk_getLocationByFilter";
    ADD_LOCATION = BASE_URL + "sdk_addLocation";
    ADD_LIKE=BASE_URL + "sdk_addLike"; 
    GET_COMM_BEACON=BASE_URL + "sdk_getCommunicationFromBeacon";
    SET_BEACON_TEMP=BASE_URL + "setBeaconTemperature";
    REDEEMPTION=BASE_URL + "checkRedemption";
    SDKAPPINFO=BASE_URL + "sdk_app_info";
    SDKGETCTHRUCAMPAIGN=BASE_URL + "sdk_get_melnolia_campaign";
    GET_OFFER_INFO=BASE_URL + "sdk_getOfferInfo";
    SET_ALERT=BASE_URL + "sdk_setAlert";
    GET_ALERT_INFO=BASE_URL + "sdk_getAlertInfo";
    REMOVE_ALERT=BASE_URL + "sdk_removeAlert";
  }
}
