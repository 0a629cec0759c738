// Stand-in for Flurry analytics' FlurryAgent: sessions are not reported anywhere.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    /**
     * The key is ignored here.
     */
    public static void init(Context context, String apiKey) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }
}
