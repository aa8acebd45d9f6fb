/*
 * Holds one global mutable flag, sIsDegree, which starts true.
 */
package com.sec.android.app.popupcalculator;

public class Calculator {
    public static boolean sIsDegree = true;
}
