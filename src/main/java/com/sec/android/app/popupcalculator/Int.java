/*
 * Mutable int box starting at 0, so a callee can update a caller's value.
 */
package com.sec.android.app.popupcalculator;

class Int {
    public int data;

    public Int() {
        this.data = 0;
    }
}
