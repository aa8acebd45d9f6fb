package com.draravan.srpol.edge.calculator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpressionFormatterTest {

    @Test
    public void resultsAreGroupedCappedAtFifteenCharactersAndScientificFromABillion() {
        assertEquals("0.3", ExpressionFormatter.formatDoubleToString(0.1 + 0.2));
        assertEquals("-1,234.5", ExpressionFormatter.formatDoubleToString(-1234.5));
        assertEquals("3.1415926535898", ExpressionFormatter.formatDoubleToString(Math.PI));
        assertEquals("999,999,999", ExpressionFormatter.formatDoubleToString(999999999));
        assertEquals("1.2345679E9", ExpressionFormatter.formatDoubleToString(1234567890));
    }

    @Test
    public void helpViewLinesBreakBeforeTheLastOperatorThatFits() {
        assertEquals("1+2|×3", ExpressionFormatter.formatExpressionText("1+2×3", 3).replace('\n', '|'));
        assertEquals("12,345,678", ExpressionFormatter.formatExpressionText("12345678", 3));
        assertEquals("1.5+2", ExpressionFormatter.formatExpressionText("1.5+2", 29));
    }
}
