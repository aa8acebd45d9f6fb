/*
 * Kinds of token held by CToken; EOS is its default kind.
 */
package com.sec.android.app.popupcalculator;

enum token_type {
    LPARAM,RPARAM,ABS,SQUARE,SIN,COS,TAN,
    ASIN,ACOS,ATAN,SINH,COSH,TANH,ASINH,ACOSH,ATANH,LN,ROOT,CBROOT,
    PERSENTAGE,FACT,LOG,SIGN,
    MULTI,DIVIDE,
    PLUS,MINUS,
    OPERAND,EOS,ENDMARKER;
}
