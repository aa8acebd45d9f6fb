/*
 * Holds one token as a token_type plus a double value; the no-arg form starts as EOS with 0.0, and
 * setters let both change later.
 */
package com.sec.android.app.popupcalculator;

class CToken {
    private token_type mTokenId;
    private double mTokenValue;

    public CToken() {
        this.mTokenId = token_type.EOS;
        this.mTokenValue = 0.0D;
    }

    public CToken(token_type type, double value) {
        this.mTokenId = type;
        this.mTokenValue = value;
    }

    public token_type getTokenType() {
        return this.mTokenId;
    }

    public void setTokenType(token_type val) {
        this.mTokenId = val;
    }

    public double getTokenValue() {
        return this.mTokenValue;
    }

    public void setTokenValue(double val) {
        this.mTokenValue = val;
    }
}
