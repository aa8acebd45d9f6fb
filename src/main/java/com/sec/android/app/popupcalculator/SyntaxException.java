/*
 * One shared exception object carries an error code that is a string resource id. Callers set the
 * code with set or a named method, throw the returned object, and later turn the code into text
 * through getErrorMessage with a Context. Because every call returns the same instance, a new code
 * overwrites the one seen by any earlier holder.
 */
package com.sec.android.app.popupcalculator;

import android.content.Context;

import com.draravan.srpol.edge.calculator.R;

public class SyntaxException extends Exception {
    public static final int DIVISION_ZERO_ERROR = R.string.K_Error21;
    public static final int INVALID_FORMAT_ERROR = R.string.K_error;
    public static final int MAXIMUM_DIGITS_EXCEED_ERROR = R.string.maximum_digits_exceeded;
    public static final int MAXIMUM_POINT_EXCEED_ERROR = R.string.max_point;
    public static final int MAX_INPUT_ERROR = R.string.K_Error2;
    public static final int MAX_OPERATOR_ERROR = R.string.K_Error3;
    public static final int NUMBER_OVERFLOW_ERROR = R.string.K_Error4;
    public static final int RESULT_UNDEFINED_ERROR = R.string.K_Error19;
    public static final String DIVISION_ZERO = "Division by zero";
    public static final String INFINITY = "Infinity";
    public static final String NAN = "NaN";
    private static final long serialVersionUID = -7666262581797755340L;
    private static SyntaxException sInstance = null;
    /**
     * Holds a resource id such as INVALID_FORMAT_ERROR, not text, so toString prints the raw
     * number.
     */
    public int message;

    private SyntaxException() {
    }

    /**
     * Builds the single instance on the first call and returns it afterwards, so the stack trace
     * from that first creation goes with every throw.
     */
    public static SyntaxException getInstance() {
        if (sInstance == null) {
            sInstance = new SyntaxException();
        }
        return sInstance;
    }

    public String toString() {
        return "SyntaxException: " + this.message;
    }

    /**
     * Accepts any int; an unknown id still yields the generic K_error text.
     */
    public SyntaxException set(int message) {
        this.message = message;
        return this;
    }

    public String getErrorMessage(Context context) {
        return getErrorMessage(context, this.message);
    }

    /**
     * The first three errors have no arguments. The others put their limit from Constants into
     * the text.
     */
    public String getErrorMessage(Context context, int id) {
        // The R ids work as case labels because they are compile-time constants in this module.
        switch(id) {
        case RESULT_UNDEFINED_ERROR:
        case DIVISION_ZERO_ERROR:
        case NUMBER_OVERFLOW_ERROR:
            return context.getResources().getString(id);
        case MAX_INPUT_ERROR:
            // The limit goes to getString as a format argument, for example MAX_INPUT, which is
            // 100.
            return context.getResources().getString(R.string.K_Error2, Constants.MAX_INPUT);
        case MAX_OPERATOR_ERROR:
            return context.getResources().getString(R.string.K_Error3, Constants.MAX_OPNUM);
        default:
            // This nested switch only splits the remaining ids; MAX_DOT_NUM (10) and MAX_NUM (15)
            // are passed the same way.
            switch(id) {
            case MAXIMUM_POINT_EXCEED_ERROR:
                return context.getResources().getString(R.string.max_point, Constants.MAX_DOT_NUM);
            case MAXIMUM_DIGITS_EXCEED_ERROR:
                return context.getResources().getString(R.string.maximum_digits_exceeded, Constants.MAX_NUM);
            default:
                // INVALID_FORMAT_ERROR and any unknown id both end up here.
                return context.getResources().getString(R.string.K_error);
            }
        }
    }

    /**
     * Each of these methods only swaps the code on the shared instance and returns it, ready to
     * throw.
     */
    public SyntaxException invalidFormatException() {
        this.message = INVALID_FORMAT_ERROR;
        return this;
    }

    public SyntaxException maxInputException() {
        this.message = MAX_INPUT_ERROR;
        return this;
    }

    public SyntaxException maxOperatorException() {
        this.message = MAX_OPERATOR_ERROR;
        return this;
    }

    public SyntaxException numberOverflowException() {
        this.message = NUMBER_OVERFLOW_ERROR;
        return this;
    }

    public SyntaxException resultUndefinedException() {
        this.message = RESULT_UNDEFINED_ERROR;
        return this;
    }

    public SyntaxException divisionZeroException() {
        this.message = DIVISION_ZERO_ERROR;
        return this;
    }

    public SyntaxException maxDigitsException() {
        this.message = MAXIMUM_DIGITS_EXCEED_ERROR;
        return this;
    }

    public SyntaxException maxPointException() {
        this.message = MAXIMUM_POINT_EXCEED_ERROR;
        return this;
    }
}
