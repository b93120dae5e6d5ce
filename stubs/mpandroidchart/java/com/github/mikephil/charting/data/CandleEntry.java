// Stand-in for MPAndroidChart's CandleEntry (outside library not served by any registry here): a
// value with a high; the app only reads the high of one it is handed.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    private final float high;

    public CandleEntry(float x, float high) {
        // y is the high; the library uses the high-low midpoint.
        super(x, high);
        this.high = high;
    }

    public float getHigh() {
        return high;
    }
}
