/*
 * Starts crash reporting (Crashlytics through Fabric), Flurry and Mixpanel once per process. It
 * exposes the instance and two in-memory flags that are lost when the process ends.
 */
package com.teldaria.national.common;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import io.fabric.sdk.android.Fabric;

/**
 * The application: starts the analytics and crash reporting and keeps app-wide flags.
 */
public class MyApplication extends Application {

    private static final String MIXPANEL_TOKEN = "MIXPANEL_TOKEN_PLACEHOLDER";
    private static final String FLURRY_API_KEY = "FLURRY_API_KEY_PLACEHOLDER";

    /**
     * Null until onCreate has run.
     */
    public static MixpanelAPI mMixpanel;
    private static MyApplication instance;

    private boolean debug;
    /**
     * Set by LotDetailActivity when it opens, and read elsewhere to decide which tab to show on
     * return.
     */
    private boolean backFromLotDetailFragment;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the libraries start, so getInstance works from then on; before onCreate it
        // returns null.
        instance = this;
        Fabric.with(this, new Crashlytics());
        FlurryAgent.init(this, FLURRY_API_KEY);
        mMixpanel = MixpanelAPI.getInstance(this, MIXPANEL_TOKEN);
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isBackFromLotDetailFragment() {
        return backFromLotDetailFragment;
    }

    public void setBackFromLotDetailFragment(boolean backFromLotDetailFragment) {
        this.backFromLotDetailFragment = backFromLotDetailFragment;
    }
}
