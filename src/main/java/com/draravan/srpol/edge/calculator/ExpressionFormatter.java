package com.draravan.srpol.edge.calculator;

import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.regex.Pattern;

/**
 * Builds display text for expressions and results in the default locale with Latin digits forced,
 * so digits stay ASCII while separators follow the locale.
 */
public class ExpressionFormatter {
    // class name
    private static final String TAG = "CalculatorPanel" + ExpressionFormatter.class.getSimpleName();
    private static final String OPERATORS = new String(Constants.OPERATORS);

    // Splits right before and right after every operator, keeping the operators as separate parts.
    private static final String OPERATOR_SPLIT_PATTERN = "(?<=[" + Pattern.quote(OPERATORS) + "])|(?=["
            + Pattern.quote(OPERATORS) + "])";

    /**
     * Format arithmetic expression for display in the edge panel.
     *
     * @param arithmetic
     *            arithmetic expression.
     * @param tv
     *            the result text view.
     * @return the formated text.
     */
    public static String formatExpressionText(String arithmetic, TextView tv) {
        // Doubled signs are collapsed before anything is measured, so "5--3" is shown as "5+3".
        String result = formatNegativeSignArithmetic(arithmetic);
        result = formatLine(result, false);
        StringBuilder sb = new StringBuilder(result);
        int startDelimiterIndex = 0;
        // getMeasuredWidth is 0 until the view has been measured.
        float realAvailableDisplayWidth = tv.getMeasuredWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
        // The line grows one character at a time. sb.length() is read on every pass because each
        // inserted '\n' makes the builder longer.
        for (int i = 1; i <= sb.length(); i++) {
            String strTmp = sb.substring(startDelimiterIndex, i);
            float measuredWidth = tv.getPaint().measureText(strTmp);
            if (measuredWidth > realAvailableDisplayWidth) {
                int delimiterIndex = ExpressionUtils.lastArithmeticSignIndex(sb.substring(0, i));
                // A sign at index 0 is never broken before. If it equals startDelimiterIndex, the
                // line already begins with that sign, so a second break would only add an empty
                // line. The overflowing line is then kept as it is.
                if (delimiterIndex > 0 && !(delimiterIndex == startDelimiterIndex)) {
                    sb.insert(delimiterIndex, '\n');
                    // After the insert, the sign has moved to delimiterIndex + 1 and is the first
                    // character of the new line.
                    startDelimiterIndex = delimiterIndex + 1;
                } else if (delimiterIndex < 0) {
                    // With no sign in the text so far there is nowhere to break, so measuring
                    // starts again from the beginning.
                    startDelimiterIndex = 0;
                }
            }
        }
        return sb.toString();
    }

    /**
     * Format arithmetic expression for display in help view
     *
     * @param arithmetic
     *            arithmetic expression.
     * @param nbrChars
     *            the number of characters displayed per line.
     * @return the formated text.
     */
    public static String formatExpressionText(String arithmetic, int nbrChars) {
        // Same wrapping as the pixel version, but it counts characters. Passing true keeps
        // grouping and turns '.' into the locale decimal separator.
        String result = formatLine(arithmetic, true);
        StringBuilder sb = new StringBuilder(result);
        int startDelimiterIndex = 0;
        for (int i = 1; i <= sb.length(); i++) {
            if (i - startDelimiterIndex > nbrChars) {
                int delimiterIndex = ExpressionUtils.lastArithmeticSignIndex(sb.substring(0, i));
                if (delimiterIndex > 0 && !(delimiterIndex == startDelimiterIndex)) {
                    sb.insert(delimiterIndex, '\n');
                    startDelimiterIndex = delimiterIndex + 1;
                } else if (delimiterIndex < 0) {
                    startDelimiterIndex = 0;
                }
            }
        }
        return sb.toString();
    }

    /**
     * Format arithmetic expression as a single line. Line breaks are removed
     * and every number between operators is formatted for the current locale.
     *
     * @param result
     *            the original arithmetic expression.
     * @param cleardGroupingSymbol
     *            if true, '.' is replaced with the locale decimal separator;
     *            otherwise grouping symbols are removed.
     * @return the formatted arithmetic expression.
     */
    private static String formatLine(String result, boolean cleardGroupingSymbol) {
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(ExpressionUtils.getLatinNumberLocale());
        char decimalSeparator = decimalFormatSymbols.getDecimalSeparator();
        char groupingSymbol = decimalFormatSymbols.getGroupingSeparator();

        // Newlines from earlier wrapping are always removed, so text that was already wrapped can
        // be formatted again without keeping stale breaks.
        if (cleardGroupingSymbol) {
            // E.g: In France, '0.1' has to become '0,1'.
            result = result.replace("\n", "").replace('.', decimalSeparator);
        } else {
            // Grouping symbols are removed here so that each number parses as a plain digit run.
            result = result.replace("\n", "").replace(String.valueOf(groupingSymbol), "");
        }
        if (TextUtils.isEmpty(result)) {
            // Nothing to do with.
            return result;
        }

        StringBuilder sbFormatOperators = new StringBuilder();
        String[] arrays = result.split(OPERATOR_SPLIT_PATTERN);
        String strValue;
        for (int i = 0; i < arrays.length; i++) {
            // An empty part also matches, because every string contains "". Such a part is kept
            // unchanged instead of being passed to formatNumber.
            if (OPERATORS.contains(arrays[i])) {
                strValue = arrays[i];
            } else {
                strValue = formatNumber(arrays[i], decimalSeparator);
            }
            // A part that formatNumber can't read, such as "." or ".5", is kept as typed.
            sbFormatOperators.append(strValue != null ? strValue : arrays[i]);
        }
        result = sbFormatOperators.toString();
        return result;
    }

    /**
     * Format string number to format text.
     *
     * @param strNumber
     *            the string number need to format.
     * @param decimalSeparator
     *            the decimal produced by current locale.
     * @return string has been formatted. If the input is empty, can't be
     *         parsed or arrNumber array didn't have any element, null will be
     *         returned.
     */
    private static String formatNumber(String strNumber, char decimalSeparator) {
        if (TextUtils.isEmpty(strNumber)) {
            return null;
        }

        String result = null;
        NumberFormat numberFormat = NumberFormat.getNumberInstance(ExpressionUtils.getLatinNumberLocale());
        // For locale has separates number part by decimal separator, E.g: fr-FR
        String strDesimalSeparator = String.valueOf(decimalSeparator);

        try {
            // Only the integer part is parsed and regrouped. The fraction is appended exactly as
            // typed, so partial input survives. With ',' grouping and '.' decimal, "1234.50"
            // becomes "1,234.50" and "12." stays "12.".
            if (strNumber.contains(strDesimalSeparator)) {
                String[] arrNumber = strNumber.split(Pattern.quote(strDesimalSeparator));
                // A string made only of separators, such as ".", splits to an empty array.
                if (arrNumber == null || arrNumber.length == 0) {
                    // Return nothing to do with.
                    return null;
                }
                // For ".5" the integer part is empty, parse throws, and the result is null.
                Number numberFirstPart = numberFormat.parse(arrNumber[0]);
                result = numberFormat.format(numberFirstPart) + strDesimalSeparator;
                if (arrNumber.length > 1) {
                    result += arrNumber[1];
                }
            } else {
                Number number = numberFormat.parse(strNumber);
                result = numberFormat.format(number);
            }
        } catch (ParseException e) {
            // When parsing fails, the result stays null.
            Log.e(TAG, "formatExpressionText : Error", e);
        }
        return result;
    }

    // Collapses doubled signs: "--" becomes "+", "+-" becomes "-".
    private static String formatNegativeSignArithmetic(String str) {
        // The order matters: "5---3" first becomes "5+-3" and then "5-3".
        return str.replace("--", "+").replace("+-", "-");
    }

    /**
     * Convert double value to string.
     *
     * @param value
     *            the double value.
     * @return string of conversion value.
     */
    public static String formatDoubleToString(double value) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat
                .getNumberInstance(ExpressionUtils.getLatinNumberLocale());
        // Values below 1e9 in magnitude use plain grouped notation. Larger ones use scientific
        // notation with up to 7 fraction digits, so 1234567890 becomes 1.2345679E9.
        if (Math.abs(value) < Constants.MAX_EXP_CONVERSION) {
            char decimalSeparatorChar = formatter.getDecimalFormatSymbols().getDecimalSeparator();
            char groupingSeparatorChar = formatter.getDecimalFormatSymbols().getGroupingSeparator();
            // This first pass, with default digits, only serves to find where the decimal
            // separator falls.
            String str = formatter.format(value);
            str = str.replace(String.valueOf(groupingSeparatorChar), "");

            // This is the index one past the separator, or 0 when there is none. A minus sign is
            // counted too.
            int decimalSeparatorIndex = str.lastIndexOf(decimalSeparatorChar) + 1;

            formatter.setGroupingUsed(true);
            formatter.setGroupingSize(3);
            // Caps the total at about 15 characters. For "123.457" the index is 4, which allows 11
            // fraction digits. With no separator, 15 are allowed.
            formatter.setMaximumFractionDigits(Constants.MAX_INPUT_NUMBER_LENGTH - decimalSeparatorIndex);
        } else {
            formatter.applyPattern("0.#######E0");
        }

        return formatter.format(value);
    }
}
