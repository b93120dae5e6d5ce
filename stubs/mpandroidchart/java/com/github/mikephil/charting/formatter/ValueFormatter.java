// Stand-in for MPAndroidChart's ValueFormatter (outside library not served by any registry here):
// turns a value, or an axis position, into the text written on the chart.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    /** The label of an axis position; by default the same text as a value. */
    public String getFormattedValue(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
