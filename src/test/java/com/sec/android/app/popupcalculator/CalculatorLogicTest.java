package com.sec.android.app.popupcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.draravan.srpol.edge.calculator.R;
import com.sec.android.app.common.utils.CommonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalculatorLogicTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void restoreModes() {
        Calculator.sIsDegree = true;
        CommonUtils.sIsEuroModeOn = false;
        CalculatorUtils.sIsStandardConceptPersent = true;
    }

    private static double calc(String expression) throws SyntaxException {
        return new CalculatorLogic().calculate(expression);
    }

    /** Calculates and expects the error with this id, whose text is the given one. */
    private void assertError(String expression, int id, String text) {
        try {
            fail(expression + " gave " + calc(expression));
        } catch (SyntaxException e) {
            assertEquals(expression, id, e.message);
            assertEquals(text, e.getErrorMessage(mContext));
        }
    }

    @Test
    public void calculatesExpressionsAsACall() throws SyntaxException {
        assertEquals(14, calc("2+3\u00d74"), 0);
        assertEquals(20, calc("(2+3)\u00d74"), 0);
        assertEquals(1.5, calc("10\u00f74\u22121"), 0);
        assertEquals(14, calc("2\u00d7(3+4"), 0);
        assertEquals(0.5, calc("sin(30)"), 1e-12);
        Calculator.sIsDegree = false;
        assertEquals(-1, calc("cos(\u03c0)"), 1e-12);
        assertEquals(220, calc("200+10%"), 0);
        assertError("1\u00f70", SyntaxException.DIVISION_ZERO_ERROR, mContext.getString(R.string.K_Error21));
        assertError("2\u00d7", SyntaxException.INVALID_FORMAT_ERROR, mContext.getString(R.string.K_error));
        assertError("asin(2)", SyntaxException.RESULT_UNDEFINED_ERROR, mContext.getString(R.string.K_Error19));
    }

    @Test
    public void functionsAndConstants() throws SyntaxException {
        assertEquals(8, calc("2^3"), 0);
        assertEquals(120, calc("5!"), 0);
        assertEquals(4, calc("\u221a16"), 0);
        assertEquals(3, calc("cbrt(27)"), 1e-12);
        assertEquals(5, calc("abs(\u22125)"), 0);
        assertEquals(2, calc("log(100)"), 1e-12);
        assertEquals(1, calc("ln(e)"), 1e-12);
        assertEquals(90, calc("asin(1)"), 1e-12);
        assertEquals(0, calc("tanh(0)"), 0);
        assertEquals(Double.POSITIVE_INFINITY, calc("tan(90)"), 0);
        assertError("\u221a(\u22124)", SyntaxException.RESULT_UNDEFINED_ERROR, "Result undefined");
        assertError("2.5!", SyntaxException.RESULT_UNDEFINED_ERROR, "Result undefined");
        assertError("sen(1)", SyntaxException.INVALID_FORMAT_ERROR, "Invalid format");
    }

    @Test
    public void signsAndPercent() throws SyntaxException {
        assertEquals(-3, calc("\u22125+2"), 0);
        assertEquals(-6, calc("2\u00d7\u22123"), 0);
        assertEquals(8, calc("5-(-3)"), 0);
        assertEquals(0.5, calc("50%"), 0);
        assertEquals(20, calc("200\u00d710%"), 0);
        assertError("5%%", SyntaxException.INVALID_FORMAT_ERROR, "Invalid format");
    }

    @Test
    public void limitsOfDigitsDecimalsAndOperators() throws SyntaxException {
        assertEquals(123456789012345d, calc("123456789012345"), 0);
        assertError("1234567890123456", SyntaxException.MAXIMUM_DIGITS_EXCEED_ERROR,
                mContext.getString(R.string.maximum_digits_exceeded, 15));
        assertEquals(1.1234567891, calc("1.1234567891"), 0);
        assertError("1.12345678912", SyntaxException.MAXIMUM_POINT_EXCEED_ERROR,
                mContext.getString(R.string.max_point, 10));
        assertEquals(21, calc("1" + "+1".repeat(20)), 0);
        assertError("1" + "+1".repeat(21), SyntaxException.MAX_OPERATOR_ERROR,
                mContext.getString(R.string.K_Error3, 20));
        assertError("1e999", SyntaxException.INVALID_FORMAT_ERROR, "Invalid format");
    }

    @Test
    public void euroSeparators() throws SyntaxException {
        CommonUtils.sIsEuroModeOn = true;
        assertEquals(1235.5, calc("1 234,5+1"), 0);
    }

    @Test
    public void unchangedExpressionAnswersFromCacheUntilTheAngleModeChanges() throws SyntaxException {
        CalculatorLogic logic = new CalculatorLogic();
        assertEquals(220, logic.calculate("200+10%"), 0);
        CalculatorUtils.sIsStandardConceptPersent = false;
        assertEquals(220, logic.calculate("200+10%"), 0);
        assertEquals(200.1, calc("200+10%"), 1e-12);

        assertEquals(1, logic.calculate("sin(90)"), 0);
        Calculator.sIsDegree = false;
        assertEquals(Math.sin(90), logic.calculate("sin(90)"), 1e-12);
    }
}
