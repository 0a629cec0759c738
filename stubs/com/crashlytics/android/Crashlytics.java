// Stand-in for Crashlytics (crash reporting): reports go to logcat; like Crashlytics 2.x it must be started by Fabric.with first.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        started();
        // Only written to logcat here, whereas Crashlytics keeps the message for the next crash
        // report.
        Log.i(TAG, message);
    }

    public static void logException(Throwable throwable) {
        started();
        Log.e(TAG, "non-fatal", throwable);
    }

    private static void started() {
        if (Fabric.getKit(Crashlytics.class) == null)
            throw new IllegalStateException("Crashlytics must be initialized by calling Fabric.with(Context) prior to calling Crashlytics.getInstance()");
    }
}
