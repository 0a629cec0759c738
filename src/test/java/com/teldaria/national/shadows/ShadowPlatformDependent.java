/*
 * Registered with Robolectric, so every call to the named method answers with the SDK level of the
 * test's configured sandbox.
 */
package com.teldaria.national.shadows;

import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RxJava 1 asks the system class loader for android.os.Build; under Robolectric that is the plain android-all class,
 * whose static set-up needs a native library and fails. Answer with the sandbox's Build, as a device would.
 */
@Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
public class ShadowPlatformDependent {
    @Implementation
    protected static int resolveAndroidApiVersion() {
        return Build.VERSION.SDK_INT;
    }
}
