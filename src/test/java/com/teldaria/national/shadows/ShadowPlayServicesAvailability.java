/*
 * Makes the availability check answer whatever a test last wrote to status, which is reset to 0
 * after each test.
 */
package com.teldaria.national.shadows;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/** Play services' availability as a test sets it (the stand-in always answers installed). */
@Implements(className = "com.google.android.gms.common.GooglePlayServicesUtil", isInAndroidSdk = false)
public class ShadowPlayServicesAvailability {
    /**
     * This is public and static so a test can set it before the code under test asks. It is shared
     * by every caller until reset.
     */
    public static int status;

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
        return status;
    }

    @Resetter
    public static void reset() {
        status = 0;
    }
}
