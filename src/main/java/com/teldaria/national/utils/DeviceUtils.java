/*
 * Reports whether the device declares the telephony system feature, checked through the given
 * context's package manager.
 */
package com.teldaria.national.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtils {

    public static boolean hasTelephony(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
