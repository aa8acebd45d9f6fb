/*
 * Global static flags with fixed defaults, plus a one-hand check that returns false for any
 * Context, including null.
 */
package com.sec.android.app.popupcalculator;

import android.content.Context;

public class CalculatorUtils {
    public static boolean sHapticFeedbackEnabled = false;

    public static boolean sIsStandardConceptPersent = true;
    public static boolean sNoMinusSign = false;


    public static Boolean isOneHandEnabled(Context context) {
        return false;
    }
}
