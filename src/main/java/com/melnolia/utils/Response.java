/*
 * Integer codes 1001 through 1021, one per request kind, each distinct and rising by one in
 * declaration order, so a code identifies which operation a result belongs to.
 */
package com.melnolia.utils;

public class Response {

    public static final int SIGNUP = 1001;
    public static final int LOGIN = 1002;
    public static final int FORGOT_PASS = 1003;
    public static final int GET_TARGET_INFO = 1004;
    public static final int GET_PROXIMITY_INFO = 1005;
    public static final int GET_GEOFENCE_DATA = 1006;
    public static final int GET_LOCATION_FILTER = 1007;
    public static final int ADD_LOCATION = 1008;
    public static final int TRACKING_AT_LEFT_EVENT = 1009;
    public static final int GET_PROXIMITY_LOCATION = 1010;
    public static final int GET_GEOFENCE_LOCATION = 1011;

    /**
     * Numbering continues without a gap after the blank line, so 1012 follows 1011; a new code
     * should take the next unused value, 1022, to stay distinct.
     */
    public static final int ADD_LIKE = 1012;
    public static final int GET_COMMU_BEACON = 1013;
    public static final int SET_BEACON_TEMPRE = 1014;
    public static final int SET_ALERT = 1015;
    public static final int GET_ALERT_INFO = 1016;
    public static final int REMOVE_ALERT = 1017;
    public static final int REDEEMPTION = 1018;
    public static final int SDKAPPINFO = 1019;
    public static final int SDKGETCTHRUCAMPAIGN = 1020;
    public static final int GET_OFFER_INFO = 1021;
}
