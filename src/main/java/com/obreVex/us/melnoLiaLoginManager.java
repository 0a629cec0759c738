/*
 * Runs SDK start-up and login as two chained requests, with all state held in static fields.
 * setcThru picks the server, checks the fine-location permission and sends the app-info request.
 * Its 1019 reply stores the keys, access flags and client ID, then checks the package name; on a
 * match it sets the Gimbal key and sends sign-up. The 1001 reply stores the user ID, starts beacon
 * and geofence services according to the flags, and reports to the onLoginListener.
 * setLoginListener must be called before these replies arrive, or the app receives no callbacks.
 */
package com.obreVex.us;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.melnolia.Listeners.onLoginListener;
import com.melnolia.utils.MyData;
import com.melnolia.utils.Response;
import com.melnolia.utils.UserInfo;
import com.gimbal.android.Gimbal;

import org.json.JSONException;
import org.json.JSONObject;

public class melnoLiaLoginManager {

    /**
     * Held from setcThru until the 1019 reply, when they are placed in the sign-up body.
     */
    private static String userName, email;
    /**
     * Replaced with a new instance on each successful sign-up reply; Logout leaves it untouched.
     */
    private static melnoLiaManager manager;
    public static Class intentClass;
    private static ResponseListener responseListener;
    /**
     * The activity passed to setcThru. The reply handlers use it for runOnUiThread, Toasts, the
     * package-name check and the Gimbal call, so it must stay usable until sign-up finishes.
     */
    private static Activity activity;

    /**
     * A null value means no callbacks are made, and every call site checks for null first.
     */
    protected static onLoginListener listenLogin;


    @TargetApi(23)
    public static void setcThru(String server, String AppKey, String AppName,
                                String InputEmail, String InputUsername, String UserImageUrl,
                                String AppWebUrl, String Twitter_Consumer_Key,
                                String Twitter_Secret_Key, Activity currentActivity){

        // server is upper-cased before the comparison, so "dev" or "Live" are accepted. Any other
        // value throws before any state changes, and a null server throws NullPointerException.
        if (!(server.toUpperCase().equals("DEV") || server.toUpperCase().equals("LIVE"))) {
            throw new RuntimeException("Sever Connction Failed. You must have to pass DEV or LIVE in serverName");
        }else{
            if(server.toUpperCase().equals("DEV")) {
                MyData.BASE_URL = MyData.DEV_URL;
            }else if(server.toUpperCase().equals("LIVE")){
                MyData.BASE_URL = MyData.LIVE_URL;
            }

            MyData.initVars();
        }
        activity = currentActivity;

        // The listener is built before SdkAppInfo is sent, because that request carries this
        // listener and its 1019 branch must be in place to handle the reply.
        initResponseListener();

        int permissionCheck = ContextCompat.checkSelfPermission(
                activity.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        // 0 is PackageManager.PERMISSION_GRANTED, so any other result throws before the app-info
        // request goes out.
        if(permissionCheck != 0){
            throw new RuntimeException("melnoLia sdk needs to Access Location, Did you set Permission to ACCESS_COURSE_LOCATION or ACCESS_FINE_LOCATION?");

        }else {



            // The request starts before userName and email are stored below, and the 1019 handler
            // reads them only when the reply arrives.
            ServiceManager.SdkAppInfo(responseListener, AppKey);
            userName = InputUsername;
            email = InputEmail;
            UserInfo.setUserName(InputUsername);
            // The caller's key is stored now, and the 1019 reply later replaces AppKey with the
            // server's android_app_key, which is the value Gimbal receives.
            UserInfo.AppKey = AppKey;
            UserInfo.setAppName(AppName);
            UserInfo.setTwittter_Consumer_Key(Twitter_Consumer_Key);
            UserInfo.setTwittter_Secret_Key(Twitter_Secret_Key);
            UserInfo.setAppWebUrl(AppWebUrl);
            UserInfo.setApplicationPackageName(activity.getPackageName());

            // A null image URL leaves UserInfo's stored value unchanged.
            if (UserImageUrl != null) {
                UserInfo.setUserImageUrl(UserImageUrl);
            }
        }
    }

    /**
     * Called only from a successful sign-up reply. Each call builds a new melnoLiaManager and
     * turns on beacons only if isPR is set and geofences only if isGEO is set, both of which the
     * 1019 reply may set. The proximity service is started in every case.
     */
    private static void initServices(){

        manager = new melnoLiaManager(activity);
        if (UserInfo.isPR) {
            manager.InitializeBeacon();
            System.out.println("Beacon initialized successfully");
        }
        if(UserInfo.isGEO){
            manager.InitializeGeofence();
            System.out.println("Geofence initialized successfully");
        }
        manager.StartProximityService();
    }

    /**
     * Clears only the user ID and notifies the listener. The running manager and its services are
     * left as they are, and later requests go out without USER_ID.
     */
    public static void Logout(){
        UserInfo.AppUserId = null;
        if(listenLogin != null){
            listenLogin.onLogout();
        }
    }


    private static void initResponseListener(){
        responseListener = new ResponseListener() {
            @Override
            public void onResponse(Message message) {
                if (message.what == Response.SIGNUP) {
                    try {
                        // A missing key makes getString throw JSONException, which the listener
                        // gets as onFailure.
                        JSONObject jsonObject = new JSONObject(message.obj.toString());
                        LoginData loginData = new LoginData();
                        loginData.setMessage(jsonObject.getString("Message"));
                        // Message is compared without regard to case, so "Success" and "SUCCESS"
                        // both take this path. Any other text is passed to onFailure unchanged.
                        if (loginData.getMessage().equalsIgnoreCase("success")) {
                            loginData.setEmail(jsonObject.getString("email"));
                            loginData.setApplicationId(jsonObject.getString("application_id"));
                            loginData.setUsername(jsonObject.getString("username"));
                            loginData.setAppUserId(jsonObject.getString("app_user_id"));
                            // AppUserId is set before initServices and before onSuccess, so both
                            // already see the new ID.
                            UserInfo.AppUserId = loginData.getAppUserId();
                            UserInfo.setUserName(jsonObject.getString("username"));


                            initServices();


                            if(listenLogin != null){
                                listenLogin.onSuccess(loginData);
                            }

                        }else{
                            if(listenLogin != null){
                                listenLogin.onFailure(loginData.getMessage());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(listenLogin != null){
                            listenLogin.onFailure(e.getMessage());
                        }
                    }

                }else if(message.what == 1019){
                    try {
                        JSONObject jsonObject = new JSONObject(message.obj.toString());
                        // When Message is not SUCCESS, no keys or flags change, a Toast asks for a
                        // registered key and no sign-up is sent, so listenLogin gets no callback.
                        if (jsonObject.getString("Message").equalsIgnoreCase("SUCCESS")) {
                            String package_name = jsonObject.getString("package_name");
                            UserInfo.AppKey = jsonObject.getString("android_app_key");
                            UserInfo.CLIENT_ID = jsonObject.getString("application_id");

                            // A missing Vuforia key throws JSONException, which ends the handler
                            // before the access flags, the package check and the sign-up. The
                            // catch only prints the exception and calls no listener.
                            UserInfo.setVuforia_Licence_Key(jsonObject.getString("vufo_license_key"));
                            UserInfo.setVuforia_Client_Access_Key(jsonObject.getString("vufo_client_access_key"));
                            UserInfo.setVuforia_Client_Secret_Key(jsonObject.getString("vufo_client_secret_key"));

                            // Each access flag changes only on "y" or "n" in any case; a missing
                            // key or any other value keeps what UserInfo held before. For example,
                            // {"ar_access":"Y"} turns AR on, while {"ar_access":"maybe"} leaves it
                            // as it was.
                            if (jsonObject.has("offer_access")) {
                                if (jsonObject.getString("offer_access").equalsIgnoreCase("n")) {
                                    UserInfo.setIsOffer(false);
                                } else if (jsonObject.getString("offer_access").equalsIgnoreCase("y")) {
                                    UserInfo.setIsOffer(true);
                                }
                            }

                            if (jsonObject.has("ar_access")) {
                                if (jsonObject.getString("ar_access").equalsIgnoreCase("n")) {
                                    UserInfo.setIsAR(false);
                                } else if (jsonObject.getString("ar_access").equalsIgnoreCase("y")) {
                                    UserInfo.setIsAR(true);
                                }

                            }

                            if (jsonObject.has("geofence_access")) {
                                if (jsonObject.getString("geofence_access").equalsIgnoreCase("n")) {
                                    UserInfo.setIsGEO(false);
                                } else if (jsonObject.getString("geofence_access").equalsIgnoreCase("y")) {
                                    UserInfo.setIsGEO(true);
                                }

                            }

                            if(jsonObject.has("proximity_access")){
                                if(jsonObject.getString("proximity_access").equalsIgnoreCase("n")){
                                    UserInfo.setIsPR(false);
                                }else if(jsonObject.getString("proximity_access").equalsIgnoreCase("y")){
                                    UserInfo.setIsPR(true);
                                }
                            }


                            // The registered package name must match exactly. On a mismatch a
                            // Toast is shown and sign-up is never sent, so the login never
                            // completes.
                            if (!activity.getPackageName().equals(package_name)) {
                                // Toasts and the Gimbal call are posted with runOnUiThread, so
                                // they run on the main thread whichever thread delivers the reply.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity.getApplicationContext(),
                                                "Please set registered package name as main package name.", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }else{

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            // Catching NoClassDefFoundError means a missing Gimbal
                                            // library does not crash the UI thread; the error is
                                            // only printed.
                                            Gimbal.setApiKey(activity.getApplication(), UserInfo.AppKey);
                                        }catch(NoClassDefFoundError e){
                                            e.printStackTrace();

                                        }
                                    }
                                });

                                // SignUp is sent right away, without waiting for the posted Gimbal
                                // call to run. CLIENT_ID has already been set above for use in its
                                // body.
                                ServiceManager.SignUp(responseListener, userName, email);
                            }
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity.getApplicationContext(),
                                            "Please input registered sdk key.", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        };
    }

    /**
     * Replaces any earlier listener, and passing null stops all login and logout callbacks.
     */
    public static void setLoginListener(onLoginListener listener){
        listenLogin = listener;
    }
}
