/*
 * Static helpers that check for a vendor system feature together with the SEM_PLATFORM_INT level,
 * and that build toasts from a Context stored ahead of time.
 */
package com.sec.android.app.common.utils;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

public class CommonUtils {

    public static final int SEP_VERSION_FOR_ONE_UI_3_0 = 120000;

    public static boolean sIsEuroModeOn = false;

    private static Context sCocktailContext = null;

    public static boolean isSepVersionGreaterThan(Context context, int maxVersion) {
        // The feature check runs first, so SEM_PLATFORM_INT is read only when the feature is
        // present; the test is at-least, so 120000 passes for 120000.
        return isSemAvailable(context) && Build.VERSION.SEM_PLATFORM_INT >= maxVersion;
    }

    private static final boolean isSemAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature("com.samsung.feature.samsung_experience_mobile");
    }

    public static void setsCocktailContext(Context context) {
        sCocktailContext = context;
    }

    /**
     * Uses whatever Context setsCocktailContext last stored, so that call must come first.
     */
    public static Toast makeToastAsCocktailContext(String text, int length) {
        return Toast.makeText(sCocktailContext, text, length);
    }
}
