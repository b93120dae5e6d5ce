// Stand-in for MPAndroidChart's PieEntry (outside library not served by any registry here): one
// slice, its value and an object the caller attaches; x is left at 0, the slice's place is its
// index in the data set.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    public PieEntry(float value, Object data) {
        super(0f, value, data);
    }
}
