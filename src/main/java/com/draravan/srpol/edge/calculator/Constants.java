/*
 * Shared string keys and character sets for the edge calculator: intent actions and extras
 * exchanged with CocktailProvider, SharedPreferences keys for the indexed history, and the
 * operator symbols.
 */
package com.draravan.srpol.edge.calculator;

public class Constants {

    /**
     * Each action string is matched by equals in CocktailProvider.onReceive, so the sender must
     * use exactly these values.
     */
    public static final String ACTION_ADD_TO_HISTORY =
            "com.draravan.srpol.edge.calculator.action.ADD_TO_HISTORY";

    public static final String ACTION_SEND_RESULT =
            "com.draravan.srpol.edge.calculator.action.SEND_RESULT";

    public static final String ACTION_CLEAR_HISTORY_ACTION =
            "com.draravan.srpol.edge.calculator.action.CLEAR_HISTORY";
    public static final String EXTRA_RESULT =
            "com.draravan.srpol.edge.calculator.extra.RESULT";

    public static final String EXTRA_EXPRESSION =
            "com.draravan.srpol.edge.calculator.extra.EXPRESSION";
    public static final String EXTRA_SEND_TO_PANEL =
            "com.draravan.srpol.edge.calculator.extra.SEND_TO_PANEL";
    public static final String EXTRA_SEND_TO_CLIPBOARD =
            "com.draravan.srpol.edge.calculator.extra.SEND_TO_CLIPBOARD";
    public static final String EXTRA_HISTORY_CLEARED =
            "com.draravan.srpol.edge.calculator.extra.HISTORY_CLEARED";
    /**
     * Holds the number of stored history entries, which is also the index used for the next saved
     * entry.
     */
    public static final String HISTORY_NUMBER_PREF =
            "history_number_pref";
    /**
     * Used as a prefix, with the entry index appended to form each per-entry key, for example
     * index 2 gives expression_prefix_pref2.
     */
    public static final String EXPRESSION_PREFIX_PREF =
            "expression_prefix_pref";
    public static final String RESULT_PREFIX_PREF =
            "result_prefix_pref";
    public static final String SHARED_PREF_VERSION_PREF = "version_pref";
    /**
     * Written by onEnabled when no version is stored; a stored value of 0 triggers history
     * initialisation.
     */
    public static final int SHARED_PREF_VERSION = 1;

    public static final char ADD = '+';
    public static final char SUBTRACT = '-';
    /**
     * The Unicode multiplication sign, as opposed to the letter x.
     */
    public static final char MULTIPLY = '\u00D7';
    public static final char DIVIDE = '\u00F7';
    public static final char PERCENT = '%';
    /**
     * The Unicode minus sign, a different character from SUBTRACT, so the two can be told apart in
     * an expression.
     */
    public static final char PLUS_MINUS = '\u2212';
    public static final char FORMAT_US_GROUPING_SEPARATOR = ',';
    public static final char FORMAT_US_DECIMAL_SEPARATOR = '.';
    public static final char RIGHT_BRACKET = ')';
    public static final char LEFT_BRACKET = '(';
    public static final int MAX_INPUT_NUMBER_LENGTH = 15;
    public static final int MAX_EXP_CONVERSION = 1000000000;

    /**
     * The arithmetic operators only, without the brackets and PLUS_MINUS that OPERATORS also
     * contains.
     */
    public static final char[] ARITHMETIC_STR = {
            ADD,
            SUBTRACT,
            MULTIPLY,
            DIVIDE,
            PERCENT,
    };

    public static final char[] OPERATORS = {
            ADD,
            SUBTRACT,
            MULTIPLY,
            DIVIDE,
            PERCENT,
            LEFT_BRACKET,
            RIGHT_BRACKET,
            PLUS_MINUS,
    };
}
