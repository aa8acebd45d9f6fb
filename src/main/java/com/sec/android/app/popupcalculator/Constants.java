package com.sec.android.app.popupcalculator;

interface Constants {
    double E = 2.718281828459045D;
    double PI = 3.141592653589793D;
    /**
     * The limits CalculatorLogic checks; SyntaxException puts them into its error texts.
     */
    int MAX_NUM = 15;
    int MAX_OPNUM = 20;
    int MAX_INPUT = 100;
    int MAX_DOT_NUM = 10;
}
