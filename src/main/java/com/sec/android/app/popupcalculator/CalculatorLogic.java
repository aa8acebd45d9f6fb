/*
 * Evaluates calculator expression strings to a double. calculate cleans the text,
 * transInfixStringExp2TokenExp splits it into CToken infix tokens with getToken, the token checks
 * reject misplaced operators, infix2postfix reorders the tokens with three priority tables, and
 * evaluateExp runs the postfix sequence on a stack, dispatching to the math helpers. The cleaned
 * string, both token arrays, the result and mCalculateState persist between calls, so calculating
 * an unchanged string in an unchanged degree mode returns the cached result or rethrows the cached
 * error. With a check position set, errors at that position throw at once, while errors elsewhere
 * are held in mTokenError until tokenizing ends.
 */
package com.sec.android.app.popupcalculator;

import com.draravan.srpol.edge.calculator.R;
import com.sec.android.app.common.utils.CommonUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Stack;

public class CalculatorLogic {

    /**
     * Cache from argument to result for the BigDecimal branch of asinh. It is static, so every
     * instance shares it. It is cleared once it holds more than 20 entries, which keeps it at 21
     * entries or fewer.
     */
    private static Hashtable<Double, Double> sAsinhResults;

    /**
     * Cleaned expression from the last tokenizing pass. calculate compares the next cleaned input
     * with it to decide whether the cached outcome can be reused.
     */
    private StringBuilder mInfixStringExp = new StringBuilder();
    /**
     * Infix tokens produced from mInfixStringExp. Under the standard percent concept, parentheses
     * are inserted into this array in place, so it is allocated with spare slots.
     */
    private CToken[] mInfixTokenExp = null;
    /**
     * Postfix output of infix2postfix. evaluateExp reads it up to the first EOS token. It has the
     * same length as the infix array.
     */
    private CToken[] mPostfixTokenExp = null;
    private SyntaxException mException = SyntaxException.getInstance();
    /**
     * Outcome of the last calculation. Its ordinal is compared with INPUT_ERROR in getResultValue,
     * and any value other than NONE or INPUT_MAX_ERROR lets calculate reuse the cached result.
     */
    private CalculateState mCalculateState;
    private double mCalculateResult;
    /**
     * Degree flag in force at the last calculation. The trig helpers read Calculator.sIsDegree
     * directly; this copy only detects a mode change so the cache can be dropped.
     */
    private boolean mIsDegree;
    /**
     * Character position to check immediately, or -1 for none. updateInputErrorState throws at
     * once for errors whose span covers it.
     */
    private int mInputCheckIndex;
    /**
     * Ordinal of the token that holds mInputCheckIndex. It is counted up during tokenizing and
     * read by checkInputToken.
     */
    private int mInputCheckTokenOrd;
    /**
     * Resource id of the first error deferred during tokenizing, or -1 for none. calculate throws
     * it after tokenizing finishes.
     */
    private int mTokenError;

    /**
     * Previous formula wrapped in parentheses, or empty. Only its length is used, as the character
     * offset below which operators are not counted toward MAX_OPNUM.
     */
    private String mPrevFormula;

    public static final String ABS = "abs";
    public static final String ACOS = "acos";
    public static final String ACOSH = "acosh";
    public static final String ASIN = "asin";
    public static final String ASINH = "asinh";
    public static final String ATAN = "atan";
    public static final String ATANH = "atanh";
    public static final String CBROOT = "cbrt";
    public static final String COS = "cos";
    public static final String COSH = "cosh";
    public static final String DIV = "\u00F7";  // [ ÷ ]
    public static final String FACTO = "!";
    public static final String LN = "ln";
    public static final String LOG = "log";
    public static final String MINUS = "-";
    public static final String PERCENTAGE = "%";
    public static final String PLUS = "+";
    public static final String MUL = "\u00D7";  // [ × ]
    public static final String ROOT = "\u221A";  // [ √ ]
    /**
     * calculate rewrites this character to an ASCII '-' whenever the expression has more than one
     * character. getToken then decides between SIGN and MINUS.
     */
    public static final String SIGN = "\u2212";  // [  − ]
    public static final String SIN = "sin";
    public static final String SINH = "sinh";
    public static final String SQUARE = "^";
    public static final String TAN = "tan";
    public static final String TANH = "tanh";
    public static final String L_PAREN = "(";
    public static final String R_PAREN = ")";

    /* (8 * n)! for n = 0 .. 21 */
    private static final double FACT[] = {
        1.0,
        40320.0,
        2.0922789888E13,
        6.204484017332394E23,
        2.631308369336935E35,
        8.159152832478977E47,
        1.2413915592536073E61,
        7.109985878048635E74,
        1.2688693218588417E89,
        6.1234458376886085E103,
        7.156945704626381E118,
        1.8548264225739844E134,
        9.916779348709496E149,
        1.0299016745145628E166,
        1.974506857221074E182,
        6.689502913449127E198,
        3.856204823625804E215,
        3.659042881952549E232,
        5.5502938327393044E249,
        1.3113358856834524E267,
        4.7147236359920616E284,
        2.5260757449731984E302
    };

    /**
     * Priority a token keeps while it waits on the operator stack, indexed by token_type ordinal
     * (30 entries). infix2postfix rewrites the SIGN entry for each sign it meets, and the array is
     * static, so that change is visible to every instance.
     */
    private static int sInfixStackPriority[] = {
            0, 20, 18, 18, 18, 18, 18, 18, 18, 18,
            18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
            18, 18, 18, 16, 16, 15, 15, 14, 13,  0
    };

    /**
     * Priority of an incoming token, indexed by token_type ordinal. An operator on the stack is
     * popped when its stack priority beats this value.
     */
    private static int sInfixCurrentPriority[] = {
            21, 20, 18, 18, 18, 18, 18, 18, 18, 18,
            18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
            18, 18, 18, 16, 16, 15, 15, 14, 13,  0
    };

    /**
     * When true for the incoming token, an equal stack priority does not pop, so tokens of equal
     * rank group from the right. The SIGN entry is rewritten at run time.
     */
    private static boolean sInfixReversePriority[] = {
            false, false, true, false, true, true, true, true, true, true,
            true, true, true, true, true, true, true, true, true, false,
            false, true, true, false, false, false, false, false, false, false
    };

    /**
     * Starts in NONE with no check position and no deferred error, so the first calculate always
     * tokenizes.
     */
    public CalculatorLogic() {
        mCalculateState = CalculateState.NONE;
        mCalculateResult = 0;
        mIsDegree = false;
        mInputCheckIndex = -1;
        mInputCheckTokenOrd = -1;

        mTokenError = -1;
        mPrevFormula = "";
        mIsDegree = Calculator.sIsDegree;
    }

    /**
     * Computes x! from the table of (8k)! values. n & 7 gives the remainder r of n divided by 8,
     * and y multiplies the r factors x, x−1, …, x−r+1 on top of FACT[n >> 3]. For example, 10
     * gives r = 2 and FACT[1] = 40320, so 10 × 9 × 40320 = 3628800. A fractional x uses its own
     * value for the factors but the truncated n for the table, so 2.5 gives 2.5 × 1.5 = 3.75.
     * evaluateByTokenOne only passes whole numbers.
     */
    public static double factorial(final double x) {
        double y;

        if (x < 0) {
            return Double.NaN;
        }

        final int n = (int) x;

        // 170! is the largest factorial a double can hold; above it the result overflows, so
        // infinity is returned directly. Index 170 >> 3 = 21 is the last table entry.
        if (x > 170) {
            return Double.POSITIVE_INFINITY;
        } else {
            y = x;
        }

        switch (n & 0x7) {
        case 0:
            return FACT[n >> 3];
        case 1:
            break;
        case 2:
            y *= y - 1;
            break;
        case 3:
            y = y * (y - 1)
                    * (y - 2);
            break;
        case 4:
            y = y * (y - 1)
                    * (y - 2)
                    * (y - 3);
            break;
        case 5:
            y = y * (y - 1)
                    * (y - 2)
                    * (y - 3)
                    * (y - 4);
            break;
        case 6:
            y = y * (y - 1)
                    * (y - 2)
                    * (y - 3)
                    * (y - 4)
                    * (y - 5);
            break;
        case 7:
            y = y * (y - 1)
                    * (y - 2)
                    * (y - 3)
                    * (y - 4)
                    * (y - 5)
                    * (y - 6);
            break;
        default:
            return Double.POSITIVE_INFINITY;
        }

        // For r = 1 the switch leaves y = x, so 9 gives 9 × 40320 = 362880.
        return y * FACT[n >> 3];
    }

    /**
     * True when a/π is exactly an integer, for example a = Math.PI gives r = 1.0. An infinite
     * quotient counts as false.
     */
    private boolean isPiMultiple(final double a) {
        final double r = a / Math.PI;
        if (Double.isInfinite(r)) {
            return false;
        }
        return (Double.compare(r, Math.floor(r)) == 0);
    }

    /**
     * Same test as isPiMultiple, except when Double.toString prints r in scientific notation. In
     * that case only the mantissa before 'E' must be an integer: 3.0E-17 passes, while 2.5E-17
     * does not.
     */
    private boolean isPiMultipleForCos(final double a) {
        final double r = a / Math.PI;
        if (Double.isInfinite(r)) {
            return false;
        }
        final String tempStr = Double.toString(r);
        final int i = tempStr.lastIndexOf('E');
        if (i != -1) {
            final String numStr = tempStr.substring(0, i);
            return (Double.compare(Double.valueOf(numStr), Math.floor(Double.valueOf(numStr))) == 0);
        } else {
            return (Double.compare(r, Math.floor(r)) == 0);
        }
    }

    public final double abs(final double a) {
        return Math.abs(a);
    }

    /**
     * Returns sin in radians or degrees, mapping exact multiples of π to 0. Math.sin(Math.PI)
     * alone would give a tiny nonzero residue.
     */
    public final double sin(double x) {
        final String input = Double.toString(x);
        int i = 0;
        int num = 0;
        // Counts every '0' character after the decimal point, not only consecutive ones, including
        // any in an exponent part.
        if ((i = input.indexOf(".")) >= 1) {
            for (i = i + 1; i < input.length(); i++) {
                if ('0' == input.charAt(i)) {
                    num++;
                }
            }
        }
        // With ten or more zeros the value is taken as noise around a round number.
        // 30.000000000000004 has fourteen zeros, and setRounds turns it into 30.0.
        if (num >= 10) {
            x = setRounds(x);
        }
        if (Double.isInfinite(x)) {
            return Double.POSITIVE_INFINITY;
        }

        // In degree mode the angle is reduced modulo 360 before conversion, so 540 is treated as
        // 180.
        if (Calculator.sIsDegree) {
            x = Math.toRadians(x%360);
        }
        if (isPiMultiple(x)) {
            return 0;
        } else {
            return Math.sin(x);
        }
    }

    /**
     * Returns cos, with results near zero forced to 0. inputValue = x − π/2 is a multiple of π
     * exactly where the cosine is zero, so that shifted value is tested instead of x.
     */
    public final double cos(double x) {
        if (Double.isInfinite(x)) {
            return Double.POSITIVE_INFINITY;
        }

        if (Calculator.sIsDegree) {
            x = x % 360;
            x = Math.toRadians(x);
        }
        double inputValue = x - Math.PI / 2;

        final DecimalFormat decimalFormat = new DecimalFormat("#.000000000000000");

        // Outside euro mode the shifted value is rounded to 10 decimal places by setRounds. In
        // euro mode it is formatted to 15 decimals, passed through TextLogic.changeSymbols and
        // parsed back, except under French and Russian default locales, which keep the raw value.
        if (!CommonUtils.sIsEuroModeOn) {
            inputValue = setRounds(inputValue);
        } else {
            if (!Locale.getDefault().getLanguage().equals("fr") &&
                    !Locale.getDefault().getLanguage().equals("ru")) {
                inputValue = Double.parseDouble(
                        TextLogic.changeSymbols(decimalFormat.format(inputValue), true));
            }
        }
        final double y = Math.cos(x);
        // Residues such as cos(π/2), which Math.cos returns as a value of order 1e-17, fall under
        // this threshold and become 0.
        if (Math.abs(y) < 1e-11) {
            return 0;
        } else if (isPiMultipleForCos(inputValue)) {
            return 0;
        } else {
            return y;
        }
    }

    /**
     * Returns tan, with infinity at odd multiples of π/2 and 0 at multiples of π.
     */
    public final double tan(double x) {
        if (Double.isInfinite(x)) {
            return Double.POSITIVE_INFINITY;
        }

        if (Calculator.sIsDegree) {
            x = Math.toRadians(x%360);
        }

        // r is the angle in units of π/2, taken modulo 2. It is ±1 at 90°, 270°, −90° and so on.
        // The second constant in the next test catches a quotient that lands one step short of 1.
        final double r = x / (Math.PI / 2) % 2;
        if (Math.abs(r) == 1 || Math.abs(r) == 0.9999999999999999) {
            return Double.POSITIVE_INFINITY;
        }
        if (isPiMultiple(x)) {
            return 0;
        } else {
            return Math.tan(x);
        }
    }

    /**
     * Domain outside [−1, 1] throws resultUndefined. In degree mode the radian result is scaled by
     * 180/π, so asin(1) gives 90.
     */
    public final double asin(final double x) throws SyntaxException {
        if (x > 1 || x < -1) {
            throw mException.resultUndefinedException();
        }
        final double n = Math.asin(x);
        if (Calculator.sIsDegree) {
            return (n / Math.PI) * 180;
        }
        return n;
    }

    public final double acos(final double x) throws SyntaxException {
        if (x > 1 || x < -1) {
            throw mException.resultUndefinedException();
        }
        final double n = Math.acos(x);
        if (Calculator.sIsDegree) {
            return (n / Math.PI) * 180;
        }
        return n;
    }

    /**
     * No domain check is needed because Math.atan accepts every real value. The degree conversion
     * matches asin.
     */
    public final double atan(final double x) {
        final double n = Math.atan(x);
        if (Calculator.sIsDegree) {
            return (n / Math.PI) * 180;
        }
        return n;
    }

    public final double sinh(final double x) {
        return Math.sinh(x);
    }

    public final double cosh(final double x) {
        return Math.cosh(x);
    }

    public final double tanh(final double x) {
        return Math.tanh(x);
    }

    /**
     * Computes asinh(x) = ln(x + √(x²+1)) in double precision first. That result is used unless x
     * is −548 or below, or the result came out infinite, for example x = 1e200, where x²
     * overflows. Those cases go to a cached BigDecimal evaluation.
     */
    public final double asinh(final double x) throws SyntaxException {
        double n = -1;
        if (x > -0.548E3) {
            n = Math.log(Math.sqrt(Math.pow(x, 2) + 1) + x);
            if (!Double.isInfinite(n)) {
                return n;
            }
        }
        if (sAsinhResults == null) {
            sAsinhResults = new Hashtable<Double, Double>();
        }

        BigDecimal xValue;
        try {
            // a missing entry throws and is computed below
            n = sAsinhResults.get(x);
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when the cache has no entry: unboxing the null from Hashtable.get throws
            // NullPointerException. The sum x + √(x²+1) is then formed in BigDecimal using
            // bigDecimalSqrt, seeded with |x|, before the logarithm.
            xValue = BigDecimal.valueOf(x);
            n = Math.log(xValue.add(bigDecimalSqrt(xValue
                    .pow(2).add(BigDecimal.ONE),
                    Math.abs(x))).doubleValue());
            // Clearing before the put bounds the cache; the newly computed value is always stored.
            if (sAsinhResults.size() > 20) {
                sAsinhResults.clear();
            }
            sAsinhResults.put(x, n);
        }
        return n;
    }

    /**
     * Newton's method for the square root of a BigDecimal. It stops when an iterate repeats or
     * |x1² − a| drops below epsilon, 1E-10. A negative argument throws resultUndefined.
     */
    private BigDecimal bigDecimalSqrt(final BigDecimal bigDecimal,
            final double guess) throws SyntaxException {
        // Runs before any arithmetic, so a negative radicand never reaches the iteration.
        if (bigDecimal.compareTo(BigDecimal.ZERO) < 0) {
            throw mException.resultUndefinedException();
        }
        BigDecimal two, x0, x1, temp;
        two = new BigDecimal(2);
        // Tolerance is 10⁻¹⁰. The loop condition compareTo(...) > -1 keeps iterating while the
        // error is still at or above it.
        BigDecimal epsilon = BigDecimal.ONE.divide(BigDecimal.TEN.pow(10));
        x1 = BigDecimal.valueOf(guess);
        // Newton iteration until the square is within epsilon
        do {
            x0 = x1;
            // Newton step x1 = (x0² + a) / (2·x0), kept to 320 decimal places. A zero guess would
            // make the division throw ArithmeticException. asinh passes |x| of an input that is at
            // most −548 or too large for the double formula.
            x1 = x0.pow(2).add(bigDecimal)
                    .divide(x0.multiply(two), 320, RoundingMode.HALF_DOWN);
            // An iterate that stops changing at 320 decimal places cannot improve further, so it
            // is returned even if the tolerance test has not yet passed.
            if (x0.compareTo(x1) == 0) {
                return x1;
            }
            temp = x1.pow(2).subtract(bigDecimal);
            temp = temp.abs();
        } while (temp.compareTo(epsilon) > -1);
        return x1;
    }

    /**
     * Uses ln(x + √(x²−1)), defined for x ≥ 1. Smaller x throws resultUndefined, and acosh(1)
     * gives 0.
     */
    public final double acosh(final double x) throws SyntaxException {
        if (x < 1) {
            throw mException.resultUndefinedException();
        }
        return Math.log(x + Math.sqrt(Math.pow(x, 2) - 1));
    }

    /**
     * Uses ½·ln((1+x)/(1−x)). The endpoints ±1 are excluded because the quotient would be zero or
     * infinite there.
     */
    public final double atanh(final double x) throws SyntaxException {
        if (x >= 1 || x <= -1) {
            throw mException.resultUndefinedException();
        }

        return Math.log((x + 1) / (1 - x)) / 2;
    }

    /**
     * Divides by 100 in BigDecimal at scale 100 with HALF_UP, so decimal inputs such as 12.5 give
     * exactly 0.125.
     */
    public final double percentage(final double x) {
        final BigDecimal xValue = BigDecimal.valueOf(x);
        // 50 gives 0.5.
        return xValue.divide(BigDecimal.valueOf(100),
                100, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Returns the cached result for any state ordered before INPUT_ERROR. Otherwise it rethrows
     * mException, which still carries the error last set on it.
     */
    public double getResultValue() throws SyntaxException {
        if (mCalculateState.ordinal() < CalculateState.INPUT_ERROR.ordinal()) {
            return mCalculateResult;
        } else {
            // throw syntax error
            throw mException;
        }
    }

    public int getInputCheckIndex() {
        return mInputCheckIndex;
    }

    public void setInputCheckIndex(final int inputCheckIndex) {
        mInputCheckIndex = inputCheckIndex;
    }

    /**
     * Resetting the state to NONE forces the next calculate to tokenize again even when the string
     * is unchanged.
     */
    public void initExpressionParams() {
        if (mCalculateState != CalculateState.NONE) {
            mCalculateState = CalculateState.NONE;
        }
        if (mInputCheckIndex != -1) {
            mInputCheckIndex = -1;
        }
        if (mInputCheckTokenOrd != -1) {
            mInputCheckTokenOrd = -1;
        }
    }

    /**
     * An error whose span [s, e] covers the check position, or any error when no position is set,
     * throws immediately. Otherwise only the first such error is recorded; later ones are dropped.
     * For example, with the cursor at 3, a bad token spanning 5..7 is deferred.
     */
    private void updateInputErrorState(final int s, final int e, final int err) throws SyntaxException {
        if (mInputCheckIndex < 0
                || (s <= mInputCheckIndex && e >= mInputCheckIndex)) {
            throw mException.set(err);
        } else if (mTokenError == -1) {
            mTokenError = err;
        }
    }

    /**
     * Checks only the token under the check position against its left neighbour. A binary or
     * postfix token needs a value before it, and a prefix token must not have one. With no check
     * position the ordinal stays 0, so the first token is tested. For example, "+5" fails because
     * nothing precedes '+'.
     */
    private void checkInputToken() throws SyntaxException {
        if (mInputCheckTokenOrd >= 0
                && mInfixTokenExp.length > mInputCheckTokenOrd) {
            if (hasValueBoth(mInfixTokenExp[mInputCheckTokenOrd].getTokenType())) {
                if (!isPreviousValue(mInfixTokenExp, mInputCheckTokenOrd - 1)) {
                    throw mException.set(R.string.K_error);
                }
            }
            if (hasValueAhead(mInfixTokenExp[mInputCheckTokenOrd].getTokenType())) {
                if (!isPreviousValue(mInfixTokenExp, mInputCheckTokenOrd - 1)) {
                    throw mException.set(R.string.K_error);
                }
            }
            if (hasValueBehind(mInfixTokenExp[mInputCheckTokenOrd].getTokenType())) {
                if (isPreviousValue(mInfixTokenExp, mInputCheckTokenOrd - 1)) {
                    throw mException.set(R.string.K_error);
                }
            }
        }

        // The check position is consumed here, so later calls start with no position unless
        // setInputCheckIndex is called again.
        mInputCheckIndex = -1;
        mInputCheckTokenOrd = -1;
    }

    /**
     * Scans every token up to EOS and throws K_error on misplaced operators. A binary operator
     * needs a value on both sides. A postfix token (!, %, ')') needs a value before it and must
     * not be followed by a value start. A prefix token ('(', functions, sign) must not follow a
     * value and needs a value start after it. For example, "2(3)" fails at '(' and "5!3" fails at
     * '!'.
     */
    private void checkCalculateToken() throws SyntaxException {
        for (int i = 0; (i < mInfixTokenExp.length)
                && (mInfixTokenExp[i].getTokenType() != token_type.EOS); i++) {
            if (hasValueBoth(mInfixTokenExp[i].getTokenType())) {
                if (isPreviousValue(mInfixTokenExp, i - 1)
                        && isNextValue(mInfixTokenExp, i + 1)) {
                    continue;
                } else {
                    throw mException.set(R.string.K_error);
                }
            }
            if (hasValueAhead(mInfixTokenExp[i].getTokenType())) {
                if (isPreviousValue(mInfixTokenExp, i - 1)
                        && !isNextValue(mInfixTokenExp, i + 1)) {
                    continue;
                } else {
                    throw mException.set(R.string.K_error);
                }
            }
            if (hasValueBehind(mInfixTokenExp[i].getTokenType())) {
                if (!isPreviousValue(mInfixTokenExp, i - 1)
                        && isNextValue(mInfixTokenExp, i + 1)) {
                    continue;
                } else {
                    throw mException.set(R.string.K_error);
                }
            }
        }
    }

    /**
     * A token ends a value when it is an operand or a postfix token. Out-of-range indexes, such as
     * −1 before the first token, count as no value.
     */
    private boolean isPreviousValue(final CToken[] tokens, final int index) {
        if (index >= 0 && index < tokens.length) {
            final token_type type = tokens[index].getTokenType();
            if (hasValueAhead(type) || type == token_type.OPERAND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tokens that close a value on their left, which makes them valid left neighbours for a
     * following operator.
     */
    private boolean hasValueAhead(final token_type type) {
        if (type == token_type.FACT
                || type == token_type.PERSENTAGE
                || type == token_type.RPARAM) {
            return true;
        }
        return false;
    }

    /**
     * A token starts a value when it is an operand or a prefix token. Indexes past the array count
     * as no value.
     */
    private boolean isNextValue(final CToken[] tokens, final int index) {
        if (index >= 0 && index < tokens.length) {
            final token_type type = tokens[index].getTokenType();
            if (hasValueBehind(type) || type == token_type.OPERAND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tokens that need a value on their right and must not follow one, such as '(', every named
     * function, root and sign.
     */
    private boolean hasValueBehind(final token_type type) {
        if (type == token_type.LPARAM
                || type == token_type.ABS
                || type == token_type.SIN
                || type == token_type.COS
                || type == token_type.TAN
                || type == token_type.LN
                || type == token_type.ROOT
                || type == token_type.LOG
                || type == token_type.SIGN
                || type == token_type.ASIN
                || type == token_type.ACOS
                || type == token_type.ATAN
                || type == token_type.SINH
                || type == token_type.COSH
                || type == token_type.TANH
                || type == token_type.ASINH
                || type == token_type.ACOSH
                || type == token_type.ATANH
                || type == token_type.CBROOT) {
            return true;
        }
        return false;
    }

    /**
     * Binary operators, which need values on both sides.
     */
    private boolean hasValueBoth(final token_type type) {
        if (type == token_type.SQUARE
                || type == token_type.MULTI
                || type == token_type.DIVIDE
                || type == token_type.PLUS
                || type == token_type.MINUS) {
            return true;
        }
        return false;
    }

    /**
     * Allocates fresh CToken objects in every slot of both arrays, so every index up to len − 1 is
     * non-null for the backward scans and the percent shifting.
     */
    private void initTokenArray(final int len) {
        mInfixTokenExp = new CToken[len];
        mPostfixTokenExp = new CToken[len];
        for (int i = 0; i < len; i++) {
            mInfixTokenExp[i] = new CToken();
            mPostfixTokenExp[i] = new CToken();
        }
    }

    /**
     * Fills mInfixTokenExp from mInfixStringExp, advancing mapIndex through getToken. Along the
     * way it counts operators against MAX_OPNUM, maps the check position to a token ordinal and,
     * under the standard percent concept, wraps the left side of a + or − followed by a percent
     * term in parentheses.
     */
    public void transInfixStringExp2TokenExp() throws SyntaxException {
        final Int mapIndex = new Int();
        mapIndex.data = 0;
        token_type prevType = token_type.EOS;
        int lastIndex = 0;
        int appIndex = 0;
        CToken currToken;
        // The ordinal starts at 0 and rises by one for each token that ends at or before
        // mInputCheckIndex. For "12+3" with the check position at 2, the "12" token ends at 2 and
        // the '+' ends at 3, so the ordinal is 1, which is the '+'.
        mInputCheckTokenOrd = 0;
        mTokenError = -1;
        while (mapIndex.data < mInfixStringExp.length()) {
            final int tokenStart = mapIndex.data;
            // getToken advances mapIndex past the token it returns, so mapIndex.data − 1 is the
            // token's last character.
            currToken = getToken(mapIndex);
            if (currToken.getTokenType() != token_type.ENDMARKER
                    && currToken.getTokenType() != token_type.EOS
                    && currToken.getTokenType() != token_type.OPERAND
                    && currToken.getTokenType() != token_type.LPARAM
                    && currToken.getTokenType() != token_type.RPARAM) {
                // operators inside the previous formula are not counted
                if (mPrevFormula.length() <= tokenStart && ++lastIndex > Constants.MAX_OPNUM) {
                    throw mException.maxOperatorException();
                }
            }
            // Under the standard percent concept, "a + b%" is rewritten to "(a) + b%" so that
            // evaluateExp can take b percent of the whole left-hand value.
            if (CalculatorUtils.sIsStandardConceptPersent) {
                if (currToken.getTokenType() == token_type.PERSENTAGE) {
                    // Two '%' in a row is an error. It throws at once when the second '%' is at
                    // the check position, and is deferred otherwise.
                    if (prevType == token_type.PERSENTAGE) {
                        if (mapIndex.data - 1 == mInputCheckIndex) {
                            throw mException.invalidFormatException();
                        } else {
                            mTokenError = R.string.K_error;
                        }
                    }
                    int pers;
                    int pt_sign;
                    boolean chk_sign = false;
                    int er;
                    // index is the start of the percent's operand: the matching '(' when the
                    // previous token is ')', or the previous token itself. pers then points at the
                    // token just before that start.
                    int index = getIndexInfixTokenParen(appIndex - 1);
                    pers = index - 1;
                    if (pers > 0 && (mInfixTokenExp[pers].getTokenType() == token_type.PLUS
                            || mInfixTokenExp[pers].getTokenType() == token_type.MINUS)) {
                        chk_sign = true;
                        // pt_sign is the first unmatched '(' to the left, or 0. The inserted '('
                        // goes there, so for "5×(2+10%" the wrap covers only "2".
                        pt_sign = getIndexinfixTokenLeftParen_persent(appIndex);
                        // Shifts the operator and operand two slots right, copying type and value
                        // into the existing CToken objects. This opens slot pers + 1 for ')' and
                        // slot pers for the shifted left side.
                        for (int j_iter = appIndex; j_iter >= pers; j_iter--) {
                            mInfixTokenExp[j_iter + 2].setTokenType(mInfixTokenExp[j_iter].getTokenType());
                            mInfixTokenExp[j_iter + 2].setTokenValue(mInfixTokenExp[j_iter].getTokenValue());
                        }
                        // Example "100+10%": tokens [100, +, 10] become [(, 100, ), +, 10], and
                        // the '%' is then appended at slot 5.
                        mInfixTokenExp[pers + 1].setTokenType(token_type.RPARAM);
                        // Shifts the left side one slot right so that the opening '(' fits at
                        // pt_sign.
                        for (int j_iter = pers - 1; j_iter >= pt_sign; j_iter--) {
                            mInfixTokenExp[j_iter + 1].setTokenType(mInfixTokenExp[j_iter].getTokenType());
                            mInfixTokenExp[j_iter + 1].setTokenValue(mInfixTokenExp[j_iter].getTokenValue());
                        }
                        mInfixTokenExp[pt_sign].setTokenType(token_type.LPARAM);
                        // The two inserted parentheses move the append position along by two
                        // before the '%' is stored.
                        appIndex += 2;
                        mInfixTokenExp[appIndex++] = currToken;
                        er = (pers + 1);
                    } else {
                        pt_sign = 0;
                        er = 0;
                    }

                    // Moves the check ordinal by one or two to cover the inserted parentheses,
                    // depending on where mInputCheckIndex lies relative to pt_sign and er.
                    if (chk_sign) {
                        if (mInputCheckIndex >= 0) {
                            if (pt_sign <= mInputCheckIndex
                                    && mInputCheckIndex <= er - 2) {
                                mInputCheckTokenOrd++;
                            } else if (mInputCheckIndex > er - 2) {
                                mInputCheckTokenOrd += 2;
                            }
                        }
                    } else {
                        mInfixTokenExp[appIndex++] = currToken;
                    }
                } else if (currToken.getTokenType() != token_type.ENDMARKER) {
                    mInfixTokenExp[appIndex++] = currToken;
                }
            } else {
                if (currToken.getTokenType() == token_type.PERSENTAGE) {
                    if (prevType == token_type.PERSENTAGE) {
                        if (mapIndex.data - 1 == mInputCheckIndex) {
                            throw mException.invalidFormatException();
                        } else {
                            mTokenError = R.string.K_error;
                        }
                    }
                }
                if (currToken.getTokenType() != token_type.ENDMARKER) {
                    mInfixTokenExp[appIndex++] = currToken;
                }
            }

            prevType = currToken.getTokenType();

            // A check position of −1 never satisfies this test, so without one the ordinal stays
            // 0.
            if (mInputCheckIndex >= 0 && mapIndex.data <= mInputCheckIndex) {
                mInputCheckTokenOrd++;
            }
        }
    }

    /**
     * Walks left from idx, counting ')' up and '(' down. It returns the index of the first '('
     * that has no matching ')' between it and idx. When there is no such '(' it returns 0, so the
     * wrap then starts at the front.
     */
    private int getIndexinfixTokenLeftParen_persent(final int idx) {
        int depth = 0;
        int index = idx;

        do {
            if (mInfixTokenExp[index].getTokenType() == token_type.RPARAM) {
                depth++;
            } else if (mInfixTokenExp[index].getTokenType() == token_type.LPARAM) {
                depth--;
            }
            index--;
        } while ((depth >= 0) && (index >= 0));

        if (depth < 0) {
            return index + 1;
        } else {
            return 0;
        }
    }

    /**
     * When idx is a ')', returns the index of its matching '('. For [2, +, (, 3, )] with idx 4 it
     * returns 2. A ')' without a match, or any other token, returns idx unchanged.
     */
    private int getIndexInfixTokenParen(final int idx) {
        int depth = 0;
        int index = idx;
        if (idx >= 0 && mInfixTokenExp[idx].getTokenType() == token_type.RPARAM) {
            do {
                if (mInfixTokenExp[index].getTokenType() == token_type.RPARAM) {
                    depth++;
                } else if (mInfixTokenExp[index].getTokenType() == token_type.LPARAM) {
                    depth--;
                }
                index--;
            } while ((depth != 0) && (index >= 0));

            if (depth == 0) {
                return index + 1;
            } else {
                return idx;
            }
        } else {
            return idx;
        }
    }

    /**
     * Evaluates the postfix tokens with a value stack and stores the value in mCalculateResult,
     * setting state PASS. Unary tokens pop one entry and binary tokens pop two. LPARAM tokens,
     * which infix2postfix copies into the output, are skipped.
     */
    private void evaluateExp() throws SyntaxException {
        Stack<CToken> nStack = new Stack<CToken>();
        final CToken endStackCtoken = new CToken();
        endStackCtoken.setTokenType(token_type.EOS);
        // The EOS sentinel at the bottom means an operator with a missing operand pops the
        // sentinel rather than failing on an empty stack, and evaluateByTokenOne then rejects it
        // as invalid format.
        nStack.push(endStackCtoken);

        CToken ptr = mPostfixTokenExp[0];
        // index always points one past the current token, so mPostfixTokenExp[index] is the next
        // postfix token for the percent lookahead.
        int index = 1;

        while (ptr.getTokenType() != token_type.EOS) {
            CToken n1, n2;
            switch (ptr.getTokenType()) {
            case ABS:
            case SIN:
            case COS:
            case TAN:
            case ASIN:
            case ACOS:
            case ATAN:
            case SINH:
            case COSH:
            case TANH:
            case ASINH:
            case ACOSH:
            case ATANH:
            case LN:
            case LOG:
            case ROOT:
            case CBROOT:
            case FACT:
            case SIGN:
                n1 = nStack.pop();
                nStack.push(new CToken(token_type.OPERAND, evaluateByTokenOne(ptr, n1)));
                break;
            case PERSENTAGE:
                // The left value is pushed back unchanged. When it is an operand and the next
                // token is + or −, the percent becomes that value's percent times b. For "100+10%"
                // the postfix is 100 ( 10 % +, so n1 = 100 and n2 = 10, the push is 1 × 10 = 10,
                // and + gives 110. Otherwise plain b/100 is pushed, so "2×50%" gives 2 × 0.5 = 1.
                if (CalculatorUtils.sIsStandardConceptPersent) {
                    n2 = nStack.pop();
                    n1 = nStack.pop();

                    nStack.push(n1);
                    double persent = n1.getTokenType() == token_type.OPERAND
                            && (mPostfixTokenExp[index].getTokenType() == token_type.PLUS
                            || mPostfixTokenExp[index].getTokenType() == token_type.MINUS) ?
                            evaluateByTokenOne(ptr, n1) * n2.getTokenValue() :
                            evaluateByTokenOne(ptr, n2);
                    nStack.push(new CToken(token_type.OPERAND, persent));
                } else {
                    n1 = nStack.pop();
                    nStack.push(new CToken(token_type.OPERAND, evaluateByTokenOne(ptr, n1)));
                }
                break;
            case OPERAND:
                nStack.push(ptr);
                break;
            case LPARAM:
                break;
            default:
                // Binary operators pop the right operand first, so n1 is the left one. If either
                // popped token is the sentinel, the expression is rejected.
                n2 = nStack.pop();
                n1 = nStack.pop();
                if ((n2.getTokenType() == token_type.OPERAND)
                        && (n1.getTokenType() == token_type.OPERAND)) {
                    final double result = evaluateByToken(ptr, n1, n2);
                    // A NaN result, for example from a negative base with a fractional exponent,
                    // is reported as an undefined result.
                    if (Double.isNaN(result)) {
                        throw mException.resultUndefinedException();
                    }
                    nStack.push(new CToken(token_type.OPERAND, result));
                } else {
                    throw mException.invalidFormatException();
                }
                break;
            }
            ptr = mPostfixTokenExp[index++];
        }
        ptr = nStack.pop();
        // Anything left under the result besides the sentinel means operands that no operator
        // joined. An empty stack means there was no result at all.
        if (nStack.size() > 1 || ptr.getTokenType() == token_type.EOS) {
            throw mException.invalidFormatException();
        }
        mCalculateResult = ptr.getTokenValue();
        mCalculateState = CalculateState.PASS;
    }

    /**
     * The parentheses add two characters to the length that transInfixStringExp2TokenExp uses as
     * its operator-count offset.
     */
    public void setPrevFormula(final String str) {
        if (str != null && !str.isEmpty()) {
            mPrevFormula = L_PAREN + str + R_PAREN;
        } else {
            mPrevFormula = "";
        }
    }

    /**
     * Cleans the expression and then either reuses the cached outcome or tokenizes, checks,
     * converts and evaluates. Tokenizing and input-check failures set INPUT_ERROR. Deferred token
     * errors and evaluation failures set CALCULATE_ERROR. Both are stored before the exception is
     * rethrown, so a repeat of the same string rethrows without recomputing.
     */
    public double calculate(final String _exp) throws SyntaxException {
        String str;
        // A degree-mode change drops the cache, because the same string now has a different trig
        // result.
        if ((mIsDegree) != (Calculator.sIsDegree)) {
            mCalculateState = CalculateState.NONE;
            mIsDegree = Calculator.sIsDegree;
        }
        str = CommonUtils.sIsEuroModeOn ? TextLogic.changeSymbols(_exp, false) : _exp;
        final StringBuilder expStrBuff= new StringBuilder(str);

        //remove blank or change minus Unicode char to normal char .
        for (int i = expStrBuff.length() - 1; i >= 0; i--) {
            if (expStrBuff.charAt(i) == '\u2212' && expStrBuff.length() > 1) {
                expStrBuff.replace(i, i + 1, "-");
            }
            // Commas are removed entirely, so "1,000" reads as 1000.
            if (expStrBuff.charAt(i) == '\n' || expStrBuff.charAt(i) == ' '
                    || expStrBuff.charAt(i) == ',') {
                expStrBuff.delete(i, i + 1);
            }
        }

        // Complement expression to contain parentheses pairing.
        TextLogic.closeParenthesis(expStrBuff);

        // Retokenizing happens on a fresh state, after a max-input error, or when the cleaned
        // string differs. Any other state with the same string returns through getResultValue.
        if (mCalculateState == CalculateState.NONE
                || mCalculateState == CalculateState.INPUT_MAX_ERROR
                || !expStrBuff.toString().equals(mInfixStringExp.toString())) {
            mCalculateState = CalculateState.NONE;
            if (CalculatorUtils.sIsStandardConceptPersent) {
                // Each '%' can insert two parentheses, so twice the character count leaves room.
                // Otherwise one spare slot beyond the characters is kept.
                initTokenArray(expStrBuff.length()  * 2);
            } else {
                initTokenArray(expStrBuff.length() + 1);
            }

            // Must be assigned before tokenizing, because getToken reads mInfixStringExp.
            mInfixStringExp = expStrBuff;

            try {
                transInfixStringExp2TokenExp();
                checkInputToken();
            } catch (SyntaxException e) {
                mCalculateState = CalculateState.INPUT_ERROR;
                throw e;
            } catch (Exception e) {
                mCalculateState = CalculateState.INPUT_ERROR;
                throw mException.invalidFormatException();
            }

            // Errors deferred away from the check position are raised only here, after the whole
            // string has been tokenized.
            if (mTokenError >= 0) {
                mCalculateState = CalculateState.CALCULATE_ERROR;
                throw mException.set(mTokenError);
            }
            try {
                checkCalculateToken();
                infix2postfix();
                evaluateExp();
            } catch (SyntaxException e) {
                mCalculateState = CalculateState.CALCULATE_ERROR;
                throw e;
            } catch (Exception e) {
                mCalculateState = CalculateState.CALCULATE_ERROR;
                // Unchecked exceptions are mapped by message text. A message mentioning Infinity
                // becomes overflow, a zero divisor ("Division by zero", or "BigInteger divide by
                // zero" from BigDecimal on newer Java) the division error, and anything else
                // invalid format. A null message is replaced so contains() can run.
                String message = e.getMessage();
                if (message == null) {
                    message = "null";
                }
                if (message.contains("Infinity")) {
                    throw mException.numberOverflowException();
                } else if (message.contains("Division by zero") || message.contains("divide by zero")) {
                    throw mException.divisionZeroException();
                } else {
                    throw mException.invalidFormatException();
                }
            }
        } else {
            return getResultValue();
        }
        return mCalculateResult;
    }

    public boolean isInputError() {
        if (mCalculateState == CalculateState.INPUT_ERROR) {
            return true;
        }
        return false;
    }

    /**
     * INPUT_MAX_ERROR forces the next calculate to recompute even when the string is the same.
     */
    public void setInputErrorMax() {
        mCalculateState = CalculateState.INPUT_MAX_ERROR;
    }

    /**
     * Applies a unary operator to one operand. operandTokenValue is a copy rounded to 10 decimal
     * places; it is used for the domain checks, for log and for factorial, while the other
     * functions receive the unrounded value. A non-operand, such as the stack sentinel, throws
     * invalid format.
     */
    private double evaluateByTokenOne(final CToken Operator, final CToken Operand)
            throws SyntaxException {
        if (Operand.getTokenType() == token_type.OPERAND) {
            final double operandTokenValue = setRounds(Operand.getTokenValue());
            switch (Operator.getTokenType()) {
            case ABS:
                return abs(Operand.getTokenValue());
            case PERSENTAGE:
                return percentage(Operand.getTokenValue());
            case SIN:
                return sin(Operand.getTokenValue());
            case COS:
                return cos(Operand.getTokenValue());
            case TAN:
                return tan(Operand.getTokenValue());
            case ASIN:
                return asin(Operand.getTokenValue());
            case ACOS:
                return acos(Operand.getTokenValue());
            case ATAN:
                return atan(Operand.getTokenValue());
            case SINH:
                return sinh(Operand.getTokenValue());
            case COSH:
                return cosh(Operand.getTokenValue());
            case TANH:
                return tanh(Operand.getTokenValue());
            case ASINH:
                return asinh(Operand.getTokenValue());
            case ACOSH:
                return acosh(Operand.getTokenValue());
            case ATANH:
                return atanh(Operand.getTokenValue());
            case LN:
                // Only negative inputs are rejected here. Math.log(0) returns negative infinity.
                if (operandTokenValue < 0) {
                    throw mException.resultUndefinedException();
                }
                return Math.log(Operand.getTokenValue());
            case LOG:
                if (operandTokenValue < 0) {
                    throw mException.resultUndefinedException();
                }
                return Math.log10(operandTokenValue);
            case ROOT:
                if (operandTokenValue < 0) {
                    throw mException.resultUndefinedException();
                }
                return Math.sqrt(Operand.getTokenValue());
            case CBROOT:
                return Math.cbrt(Operand.getTokenValue());
            case FACT:
                // Factorial accepts only values that are whole after rounding. For example,
                // 5.00000000001 rounds to 5.0, so the result is 120.
                if ((int) operandTokenValue != operandTokenValue) {
                    throw mException.resultUndefinedException();
                } else {
                    final double fValue = factorial(operandTokenValue);
                    // factorial returns NaN for negative input, and that is reported as an
                    // undefined result.
                    if ((fValue + "").contains("NaN")) {
                        throw mException.resultUndefinedException();
                    }
                    return fValue;
                }
            case SIGN:
                // SIGN tokens carry −1 or +1 from getToken. Negation is done as 0 − v in
                // BigDecimal.
                if (Operator.getTokenValue() < 0) {
                    return BigDecimal.valueOf(0).subtract(
                            BigDecimal.valueOf(Operand.getTokenValue())).doubleValue();
                } else {
                    return Operand.getTokenValue();
                }
            default:
                return -1;
            }
        }
        throw mException.invalidFormatException();
    }

    /**
     * Applies a binary operator to left v1 and right v2. Products, quotients, sums and differences
     * are computed in BigDecimal from BigDecimal.valueOf, which uses each double's shortest
     * decimal form, and then converted back to double.
     */
    private double evaluateByToken(final CToken Operator, final CToken Operand_1,
                final CToken Operand_2) throws SyntaxException {

        final double v1 = Operand_1.getTokenValue();
        final double v2 = Operand_2.getTokenValue();
        switch (Operator.getTokenType()) {
            case SQUARE:
                // Either operand printing as "Infinity" gives positive infinity, whatever the
                // other operand or sign.
                if (Double.toString(v1).contains("Infinity") || Double.toString(v2).contains("Infinity")) {
                    return Double.POSITIVE_INFINITY;
                }
                return Math.pow(v1, v2);
            case MULTI:
                // Because the operands are converted through their decimal forms, 0.1 × 3 gives
                // 0.3 rather than the double product 0.30000000000000004.
                return BigDecimal.valueOf(v1).multiply(
                        BigDecimal.valueOf(v2)).doubleValue();
            case DIVIDE:
                // Quotients keep 100 decimal places with HALF_UP before conversion. A zero divisor
                // throws ArithmeticException, which calculate maps to the division error.
                return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2),
                        100, BigDecimal.ROUND_HALF_UP).doubleValue();
            case PLUS: {
                // Decimal addition makes 0.1 + 0.2 give 0.3. Under the rule below, 1e-11 + 1e-11 =
                // 2e-11 also becomes 0.
                final double sum = BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
                // a tiny result of two non-zero operands is treated as zero
                if (Math.abs(sum) < 1e-10 && v1 != 0 && v2 != 0) {
                    return 0;
                }
                return sum;
            }
            case MINUS: {
                final double difference = BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
                // Same tiny-result rule as for addition, so 3e-11 − 1e-11 returns 0.
                if (Math.abs(difference) < 1e-10 && v1 != 0 && v2 != 0) {
                    return 0;
                }
                return difference;
            }
            default:
                break;
        }
        return -1;
    }

    /**
     * Rounds to 10 decimal places of the printed mantissa.
     */
    private double setRounds(final double setValue) {
        return setRounds(setValue, 10);
    }

    /**
     * Rounds the Double.toString form of |setValue| to extract digits after its decimal point,
     * working on the digit string and keeping any exponent as it is. For example,
     * 0.123456789012345 is cut after "1234567890" and trailing zeros are removed, giving
     * 0.123456789.
     */
    private double setRounds(final double setValue, final int extract) {
        final String input = Double.toString(Math.abs(setValue));
        final StringBuilder result = new StringBuilder(input);
        final StringBuilder exponent;
        // Scientific forms such as "1.2345E20" are split. The mantissa is rounded and the exponent
        // is reattached at the end.
        int i = input.lastIndexOf('E');
        if (i != -1) {
            exponent = new StringBuilder(input.substring(i + 1));
        } else {
            exponent = new StringBuilder("");
        }
        if (i != -1) {
            result.setLength(i);
        }
        i = result.length();
        int dotPosition = 0;
        for (dotPosition = 0; dotPosition < i; dotPosition++) {
            if (result.charAt(dotPosition) == '.') {
                break;
            }
        }
        // sigDigit is the number of digits before the point. After the point is deleted, the
        // rounding position is sigDigit + extract.
        int sigDigit = dotPosition;
        if (dotPosition < i) {
            result.deleteCharAt(dotPosition);
            i--;
        }

        int last = sigDigit + extract;
        if (last < i) {
            if (result.charAt(last) >= '5') {
                i = last - 1;
                // Rounding up carries through trailing 9s. With extract 10, 2.99999999999 becomes
                // "300000000000" before truncation and finally 3.0.
                while (i >= 0 && result.charAt(i) == '9') {
                    result.setCharAt(i, '0');
                    i--;
                }
                if (i >= 0) {
                    result.setCharAt(i, (char) (result.charAt(i) + 1));
                } else {
                    // A carry out of the leading digit prepends a '1' and moves the point one
                    // place right.
                    result.insert(0, '1');
                    last++;
                    sigDigit++;
                }
            }
            result.setLength(last);
            i = last;
        }
        // When the point position is in −5..15, it is restored at sigDigit, padding with zeros as
        // needed; otherwise it goes after the first digit.
        if (sigDigit >= -5 && sigDigit <= 15) {
            for (; i < sigDigit; i++) {
                result.append('0');
            }
            while (sigDigit <= 0) {
                result.insert(0, '0');
                sigDigit++;
            }
            result.insert(sigDigit, '.');
        } else {
            result.insert(1, '.');
        }

        // digits beyond the 10th after the original dot position become zero
        i = result.length();
        if ((i - dotPosition - 1) > 10) {
            i = i - dotPosition - 1 - 10;
            for (int j = 0; j < i; j++) {
                result.setCharAt(dotPosition + 10 + j + 1, '0');
            }
        }
        // Trailing zeros and then a bare point are stripped, so "30.0000000000" becomes "30".
        i = result.length() - 1;
        while (i >= 0 && result.charAt(i) == '0') {
            result.deleteCharAt(i);
            i--;
        }
        if (i >= 0 && result.charAt(i) == '.') {
            result.deleteCharAt(i);
        }
        if (exponent.length() > 0) {
            result.append('E').append(exponent);
        }
        // The sign is restored last because all the digit work was done on the absolute value.
        if (setValue < 0) {
            result.insert(0, '-');
        }
        return Double.valueOf(result.toString());
    }

    /**
     * Reads one token starting at ptr.data and advances ptr past it. The first character chooses
     * the kind of token: the constants e and π, a sign or binary + and −, a named function, a
     * single-character operator or parenthesis, or else a number. Errors go through
     * updateInputErrorState, and if they are only deferred, a placeholder token is returned so
     * that scanning can continue.
     */
    private CToken getToken(final Int ptr) throws SyntaxException {
        final CToken Token = new CToken();
        while (TextLogic.isSpace(mInfixStringExp.charAt(ptr.data))) {
            ptr.data++;
        }
        final char token = mInfixStringExp.charAt(ptr.data);

        // A lowercase 'e' is Euler's number. The number scanner below never consumes it, so "2e"
        // reads as 2 followed by e.
        if (token == 'e') {
            Token.setTokenType(token_type.OPERAND);
            Token.setTokenValue(Math.E);
            ptr.data++;
        } else if (token == '\u03c0') {
            Token.setTokenType(token_type.OPERAND);
            Token.setTokenValue(Math.PI);
            ptr.data++;
        } else if (token == '-') {
            // TextLogic.isSign decides from the context whether the character is a unary sign. The
            // token value, −1 or +1, is what evaluateByTokenOne applies.
            if (TextLogic.isSign(mInfixStringExp.toString(), ptr.data)) {
                Token.setTokenType(token_type.SIGN);
                Token.setTokenValue(-1);
                ptr.data++;
            } else {
                Token.setTokenType(token_type.MINUS);
                ptr.data++;
            }
        } else if (token == '+') {
            if (TextLogic.isSign(mInfixStringExp.toString(), ptr.data)) {
                Token.setTokenType(token_type.SIGN);
                Token.setTokenValue(1);
                ptr.data++;
            } else {
                Token.setTokenType(token_type.PLUS);
                ptr.data++;
            }
        } else if (TextLogic.isChar(token)) {
            // The whole run of letters forms one word. It must equal one of the function names
            // exactly; "sinh" is matched as its own name, not as sin followed by h.
            final int s = ptr.data;
            int e = ptr.data + 1;
            while (e < mInfixStringExp.length() && TextLogic.isChar(mInfixStringExp.charAt(e))) {
                e++;
            }
            final String operator = mInfixStringExp.substring(ptr.data, e).replaceAll(",", "");
            ptr.data += operator.length();
            if (SIN.equals(operator)) {
                Token.setTokenType(token_type.SIN);
            } else if (COS.equals(operator)) {
                Token.setTokenType(token_type.COS);
            } else if (TAN.equals(operator)) {
                Token.setTokenType(token_type.TAN);
            } else if (LOG.equals(operator)) {
                Token.setTokenType(token_type.LOG);
            } else if (ABS.equals(operator)) {
                Token.setTokenType(token_type.ABS);
            } else if (LN.equals(operator)) {
                Token.setTokenType(token_type.LN);
            } else if (ASIN.equals(operator)) {
                Token.setTokenType(token_type.ASIN);
            } else if (ACOS.equals(operator)) {
                Token.setTokenType(token_type.ACOS);
            } else if (ATAN.equals(operator)) {
                Token.setTokenType(token_type.ATAN);
            } else if (SINH.equals(operator)) {
                Token.setTokenType(token_type.SINH);
            } else if (COSH.equals(operator)) {
                Token.setTokenType(token_type.COSH);
            } else if (TANH.equals(operator)) {
                Token.setTokenType(token_type.TANH);
            } else if (ASINH.equals(operator)) {
                Token.setTokenType(token_type.ASINH);
            } else if (ACOSH.equals(operator)) {
                Token.setTokenType(token_type.ACOSH);
            } else if (ATANH.equals(operator)) {
                Token.setTokenType(token_type.ATANH);
            } else if (CBROOT.equals(operator)) {
                Token.setTokenType(token_type.CBROOT);
            } else {
                // Unknown words either throw or are deferred. In the deferred case an ABS token
                // stands in, so the prefix and suffix checks still see a valid shape.
                updateInputErrorState(s, e, R.string.K_error);
                Token.setTokenType(token_type.ABS);
            }
        } else if (token == ')' || token == '(' || TextLogic.isToken(token)) {
            switch (token) {
            case 0:
                Token.setTokenType(token_type.EOS);
                break;
            case '(':
                Token.setTokenType(token_type.LPARAM);
                break;
            case ')':
                Token.setTokenType(token_type.RPARAM);
                break;
            case '%':
                Token.setTokenType(token_type.PERSENTAGE);
                break;
            case '√':
                Token.setTokenType(token_type.ROOT);
                break;
            case '×':
                Token.setTokenType(token_type.MULTI);
                break;
            case '÷':
                Token.setTokenType(token_type.DIVIDE);
                break;
            case '!':
                Token.setTokenType(token_type.FACT);
                break;
            case '^':
                Token.setTokenType(token_type.SQUARE);
                break;
            default:
                break;
            }
            ptr.data++;
        } else {
            // Anything else starts a number. Its first character is taken without checks, so
            // scanning begins at the next character.
            final int s = ptr.data;
            ptr.data++;
            int i = 1;
            int dotLength = -1;
            // Continues over digits other than 'e', over '.', and over a '+' or '−' directly after
            // 'E'. For example, "1.5E+3" is read whole and parses to 1500.
            while (ptr.data < mInfixStringExp.length() &&
                    (TextLogic.isDigit(mInfixStringExp.charAt(ptr.data)) && mInfixStringExp.charAt(ptr.data) != 'e' ||
                    mInfixStringExp.charAt(ptr.data) == '.' ||
                    (mInfixStringExp.charAt(ptr.data) == '-' || mInfixStringExp.charAt(ptr.data) == '+') && ptr.data > 0
                    && mInfixStringExp.charAt(ptr.data - 1) == 'E')) {
                i++;
                // i counts the mantissa digits. Going past MAX_NUM reports
                // maximum_digits_exceeded.
                if (i > Constants.MAX_NUM) {
                    updateInputErrorState(s, ptr.data, R.string.maximum_digits_exceeded);
                    Token.setTokenType(token_type.OPERAND);
                }

                // dotLength becomes 0 at the point and then counts each later character. Going
                // past MAX_DOT_NUM reports max_point.
                if (dotLength >= 0) {
                    dotLength++;
                    if (dotLength > Constants.MAX_DOT_NUM) {
                        updateInputErrorState(s, ptr.data, R.string.max_point);
                        Token.setTokenType(token_type.OPERAND);
                    }
                }

                // An exponent marker or its sign resets both counters, so exponent digits are
                // counted afresh.
                if (mInfixStringExp.charAt(ptr.data) == 'E' ||
                        mInfixStringExp.charAt(ptr.data) == '+' || mInfixStringExp.charAt(ptr.data) == '-') {
                    i = 0;
                    dotLength = -1;
                } else if (mInfixStringExp.charAt(ptr.data) == '.') {
                    dotLength++;
                }

                // A character right after 'E' that is not a sign is reported as an error.
                if (mInfixStringExp.charAt(ptr.data - 1) == 'E' &&
                        !(mInfixStringExp.charAt(ptr.data) == '+' || mInfixStringExp.charAt(ptr.data) == '-')) {
                    updateInputErrorState(s, ptr.data, R.string.K_error);
                    Token.setTokenType(token_type.OPERAND);
                }

                ptr.data++;
            }

            final String operandStr = mInfixStringExp.substring(s, ptr.data);
            try {
                // Text that still fails to parse, such as "1.2.3", is reported as K_error, and an
                // OPERAND without a set value is returned.
                final Double opValue = Double.valueOf(operandStr);
                Token.setTokenType(token_type.OPERAND);
                Token.setTokenValue(opValue);
            } catch (Exception e) {
                updateInputErrorState(s, ptr.data, R.string.K_error);
                Token.setTokenType(token_type.OPERAND);
            }
        }
        return Token;
    }
    /**
     * Converts the infix tokens to postfix with an operator stack, up to the first EOS. Operands
     * go straight to the output. A ')' emits stacked operators down to its '(' and emits that '('
     * as well. Any other token first pops operators that outrank it under the three priority
     * tables.
     */
    private void infix2postfix() {
        final Stack<CToken> nStack = new Stack<CToken>();
        final CToken endStackCtoken = new CToken();
        endStackCtoken.setTokenType(token_type.EOS);
        // The EOS sentinel marks the bottom of the stack. The final drain stops at it.
        nStack.push(endStackCtoken);

        CToken ptr = mInfixTokenExp[0];
        int ip = 1, jp = 0;
        while (ptr.getTokenType() != token_type.EOS) {
            if (ptr.getTokenType() == token_type.OPERAND) {
                mPostfixTokenExp[jp++] = ptr;
            } else if (ptr.getTokenType() == token_type.RPARAM) {
                // Tokens are popped until a '(' appears, so a ')' with no '(' on the stack reaches
                // the sentinel and then an empty-stack failure. calculate turns that failure into
                // invalid format.
                CToken temToken = nStack.pop();
                while (temToken.getTokenType() != token_type.LPARAM) {
                    mPostfixTokenExp[jp] = temToken;
                    temToken = nStack.pop();
                    jp++;
                }
                mPostfixTokenExp[jp++] = temToken;
            } else {
                CToken temToken = nStack.pop();
                int prior = temToken.getTokenType().ordinal();
                int currenPrior = ptr.getTokenType().ordinal();
                // A sign arriving over a stacked token of stack priority 18 takes priority 18 and
                // groups from the right. Otherwise it takes 17 and groups from the left. These
                // writes change the static tables shared by all instances.
                if (ptr.getTokenType() == token_type.SIGN) {
                    if (sInfixStackPriority[prior] == 18) {
                        sInfixReversePriority[currenPrior] = true;
                        sInfixStackPriority[currenPrior] = 18;
                    } else {
                        sInfixReversePriority[currenPrior] = false;
                        sInfixStackPriority[currenPrior] = 17;
                    }
                }
                // The two loop conditions are logically equal. Each pops while the stacked token's
                // priority is higher, or equal when the incoming token does not group from the
                // right.
                if (CalculatorUtils.sIsStandardConceptPersent) {
                    while (sInfixStackPriority[prior] > sInfixCurrentPriority[currenPrior] ||
                            (!sInfixReversePriority[currenPrior] && sInfixStackPriority[prior] == sInfixCurrentPriority[currenPrior])) {
                        mPostfixTokenExp[jp] = temToken;
                        temToken = nStack.pop();
                        prior = temToken.getTokenType().ordinal();
                        jp++;
                    }
                } else {
                    while (sInfixStackPriority[prior] >= sInfixCurrentPriority[currenPrior] &&
                            !(sInfixReversePriority[currenPrior] && sInfixStackPriority[prior] == sInfixCurrentPriority[currenPrior])) {
                        mPostfixTokenExp[jp] = temToken;
                        temToken = nStack.pop();
                        prior = temToken.getTokenType().ordinal();
                        jp++;
                    }
                }
                // The last token popped did not outrank the incoming one, so it goes back under
                // the new token.
                nStack.push(temToken);
                nStack.push(ptr);
            }
            ptr = mInfixTokenExp[ip++];
        }
        // Remaining operators are emitted from the top down until the sentinel is reached.
        while (!nStack.empty()) {
            final CToken temToken = nStack.pop();
            if (temToken.getTokenType() == token_type.EOS) {
                break;
            } else {
                mPostfixTokenExp[jp++] = temToken;
            }
        }
    }
}
