// Stands in for Vuforia's com.vuforia.Vuforia: the licence check stays in force, so init refuses every licence key.
package com.vuforia;

import android.app.Activity;

public class Vuforia {
	public static final int GL_20 = 2;
	public static final int INIT_LICENSE_ERROR_MISSING_KEY = -4;
	public static final int INIT_LICENSE_ERROR_INVALID_KEY = -5;
	private static String licenseKey;

	public static void setInitParameters(Activity activity, int flags, String key) {
		licenseKey = key;
	}

	/** Returns init progress (0-100) or a negative error: no key is ever accepted. */
	public static int init() {
		// Never reports progress or success, unlike Vuforia, which accepts a valid key.
		return licenseKey == null || licenseKey.isEmpty() ? INIT_LICENSE_ERROR_MISSING_KEY : INIT_LICENSE_ERROR_INVALID_KEY;
	}

	public static boolean requiresAlpha() {
		return false;
	}
}
