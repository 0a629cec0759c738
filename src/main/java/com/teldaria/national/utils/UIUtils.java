/*
 * Converts dp to pixels by the display density, rounded to the nearest pixel; 10 dp at density 1.5
 * gives 15.
 */
package com.teldaria.national.utils;

import android.content.Context;

public class UIUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
