package com.sec.android.app.popupcalculator;

public class TextLogic {

    public static final char DECIMAL_US = '.';
    public static final char DECIMAL_EURO = ',';
    public static final char THOUSAND_SEPARATOR_US = ',';
    public static char sThousandSeparatorEuro = ' ';
    public static final char TEMP_SWAP_SEPARATOR = '_';

    public static void closeParenthesis(StringBuilder builder) {
        int cntl = 0;
        int i = 0;
        for (int j = builder.length() - 1; j >= 0; j--) {
            if (builder.charAt(j) == ')') {
                i--;
            }
            if (builder.charAt(j) == '(') {
                i++;
            }
        }

        while (i > cntl) {
            builder.append(')');
            cntl++;
        }
    }

    public static boolean isSign(String term, int index) {
        if (index < 0 || index >= term.length()) {
            return false;
        }

        boolean result = false;
        if (term.charAt(index) == '\u2212' || term.charAt(index) == '-' || term.charAt(index) == '+') {
            if (index == 0) {
                return true;
            }
            char ch1 = term.charAt(index - 1);
            if (index > 1 && ch1 == '\n') {
                ch1 = term.charAt(index - 2);
            }
            return index == 0 || !isDigit(ch1) && ch1 != 'E' && ch1 != ')' && ch1 != '!' && ch1 != '%' && ch1 != '.';
        }

        return result;
    }

    public static boolean isChar(char c) {
        return 'a' <= c && c <= 'z' && c != 'e';
    }

    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9' || c == 'e' || c == '\u03c0' || c == 'E' || c == ',';
    }

    public static boolean isSpace(char c) {
        return c == ' ';
    }

    public static boolean isToken(char ch) {
        switch (ch) {
            case '!':
            case '%':
            case '(':
            case ')':
            case '+':
            case '-':
            case 'a':
            case 'c':
            case 'g':
            case 'l':
            case 's':
            case 't':
            case '^':
            case '\u00d7':
            case '\u00f7':
            case '\u2212':
            case '\u221a':
            case '\u0000':
                return true;
            default:
                return false;
        }
    }

    public static String changeSymbols(String value, boolean isEuro) {
        if (isEuro) {
            value = value.replace(".", "_");
            value = value.replace(",", "" + sThousandSeparatorEuro);
            value = value.replace("_", "" + DECIMAL_EURO);
        } else {
            value = value.replace(",", "_");
            value = value.replace("" + sThousandSeparatorEuro, ",");
            value = value.replace("_", "" + DECIMAL_US);
        }

        return value;
    }
}
