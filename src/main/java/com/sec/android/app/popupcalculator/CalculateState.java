/*
 * Named outcomes of a calculation: none yet, passed, or a kind of error.
 */
package com.sec.android.app.popupcalculator;

enum CalculateState {NONE,PASS,INPUT_MAX_ERROR,INPUT_ERROR,CALCULATE_ERROR;}
