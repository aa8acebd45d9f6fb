package com.draravan.srpol.edge.calculator;

import java.util.Locale;

public class ExpressionUtils {
    /**
     * Last arithmetic symbol position in a string.
     *
     * @param strInput the used string.
     * @return position of arithmetic symbols that founded at last.
     */
    public static int lastArithmeticSignIndex(String strInput) {
        // A null input is treated like input with no sign.
        if (strInput == null) {
            return -1;
        }
        int result = -1;
        // Keeps the highest index over all signs in Constants.ARITHMETIC_STR. The result is -1
        // when none is found.
        for (char arithmeticChar : Constants.ARITHMETIC_STR) {
            int signLastIndex = strInput.lastIndexOf(arithmeticChar);
            if (signLastIndex != -1) {
                if (result < signLastIndex) {
                    result = signLastIndex;
                }
            }
        }
        return result;
    }

    /**
     * Only the totals count, not the order: "(()" gives true and ")(" gives false.
     */
    public static boolean isMatchForRightBracket(String inputString) {
        int l = inputString.length();
        int count = 0;  // the number of unmatched left brackets

        // if inString[i] == '(' -> count++
        // if inString[i] == ')' -> count--
        for (int i = 0; i < l; i++) {
            if (inputString.charAt(i) == ')') {
                --count;
            } else if (inputString.charAt(i) == '(') {
                ++count;
            }
        }

        return count > 0;
    }

    public static Locale getLatinNumberLocale() {
        final Locale.Builder localBuilder = new Locale.Builder();
        // The "nu-latn" extension keeps the default locale's separators but forces Latin digits.
        localBuilder.setLocale(Locale.getDefault()).setExtension('u', "nu-latn");
        return localBuilder.build();
    }
}
