/*
 * Holds process-wide settings and session values in static fields, so every caller reads and
 * writes one shared copy with no instance needed. Some fields are public and touched directly,
 * while others are private behind static getters and setters. The isPR, isGEO and isAR flags are
 * reachable both ways, and both routes see the same value. String fields start null until a caller
 * assigns them, and flags start at the defaults declared here.
 */
package com.melnolia.utils;

public class UserInfo {
    /**
     * These public fields are read and written directly, with no accessor in this class, and stay
     * null until some caller assigns them.
     */
    public static String	AppKey, CLIENT_ID;
    public static String	AppUserId;
    public static String	TargetId;
    /**
     * Coordinates are kept as strings, so any numeric use must parse them first.
     */
    public static String	Latitude, Longitude;
    public static String	userImageUrl;
    public static String	userName;

    public static final String AppVersion ="1.1";
    /**
     * All three feature flags start true, so each stays on unless a caller turns it off through
     * the field or its setter.
     */
    public static boolean		isPR = true, isGEO = true, isAR = true;
    /**
     * Onoffer is separate from the private offer field: getisOffer and setIsOffer read and write
     * offer only, so assigning Onoffer leaves getisOffer unchanged.
     */
    public static boolean		Onoffer = false;

    private static boolean offer = false;

    private static boolean		proximity = true;
    /**
     * Only soundMode gets an initializer here; twitterShare, facebookShare and frequency start
     * false by Java's default for boolean fields.
     */
    private static boolean		twitterShare, facebookShare, soundMode = true, frequency;

    /**
     * These strings have no initializer, so each getter returns null until its setter has run.
     */
    private static String       applicationPackageName , vuforiaLicenceKey, vuforiaClientAccessKey, vuforiaClientSecretKey, appWebUrl,
            appName,twitterSecretKey,twitterConsumerKey;


    public static String getApplicationPackageName() {
        return applicationPackageName;
    }

    public static void setApplicationPackageName(String applicationPackageName) {
        UserInfo.applicationPackageName = applicationPackageName;
    }

    public static String getVuforia_Licence_Key() {
        return vuforiaLicenceKey;
    }

    public static void setVuforia_Licence_Key(String licenceKey) {
        UserInfo.vuforiaLicenceKey = licenceKey;
    }

    public static String getVuforia_Client_Access_Key() {
        return vuforiaClientAccessKey;
    }

    public static void setVuforia_Client_Access_Key(String clientAccessKey) {
        UserInfo.vuforiaClientAccessKey = clientAccessKey;
    }

    public static String getVuforia_Client_Secret_Key() {
        return vuforiaClientSecretKey;
    }

    public static void setVuforia_Client_Secret_Key(String clientSecretKey) {
        UserInfo.vuforiaClientSecretKey = clientSecretKey;
    }

    public static String getAppWebUrl() {
        return appWebUrl;
    }

    public static void setAppWebUrl(String appWebUrl) {
        UserInfo.appWebUrl = appWebUrl;
    }

    public static String getAppName() {
        return appName;
    }

    public static void setAppName(String appName) {
        UserInfo.appName = appName;
    }

    public static String getTwittter_Secret_Key() {
        return twitterSecretKey;
    }

    public static void setTwittter_Secret_Key(String twittterSecretKey) {
        UserInfo.twitterSecretKey = twittterSecretKey;
    }

    public static String getTwittter_Consumer_Key() {
        return twitterConsumerKey;
    }

    public static void setTwittter_Consumer_Key(String twittterConsumerKey) {
        UserInfo.twitterConsumerKey = twittterConsumerKey;
    }

    public static boolean isSoundMode() {
        return soundMode;
    }

    public static void setSoundMode(boolean soundMode) {
        UserInfo.soundMode = soundMode;
    }

    public static boolean isFrequency() {
        return frequency;
    }

    public static void setFrequency(boolean frequency) {
        UserInfo.frequency = frequency;
    }

    public static boolean isFacebookShare() {
        return facebookShare;
    }

    public static void setFacebookShare(boolean facebookShare) {
        UserInfo.facebookShare = facebookShare;
    }

    public static String getTargetId() {
        return TargetId;
    }

    /**
     * Assigns the public TargetId field, so this setter and direct writes to UserInfo.TargetId
     * change the same value.
     */
    public static void setTargetId(String targetId) {
        TargetId = targetId;
    }

    public static String getUserImageUrl() {
        return userImageUrl;
    }

    public static void setUserImageUrl(String userImageUrl) {
        UserInfo.userImageUrl = userImageUrl;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        UserInfo.userName = userName;
    }

    public static boolean isProximity() {
        return proximity;
    }

    public static void setProximity(boolean proximity) {
        UserInfo.proximity = proximity;
    }

    public static boolean isTwitterShare() {
        return twitterShare;
    }

    public static void setTwitterShare(boolean twitter_Share) {
        twitterShare = twitter_Share;
    }

    public static boolean isPR() {
        return isPR;
    }

    public static void setIsPR(boolean ispr) {
        UserInfo.isPR = ispr;
    }
    public static boolean isGEO() {
        return isGEO;
    }

    public static void setIsGEO(boolean isgeo) {
        UserInfo.isGEO = isgeo;
    }
    public static boolean isAR() {
        return isAR;
    }

    public static void setIsAR(boolean isar) {
        UserInfo.isAR = isar;
    }

    public static boolean getisOffer() {
        return offer;
    }

    public static void setIsOffer(boolean isOffer) {
        UserInfo.offer = isOffer;
    }
}
