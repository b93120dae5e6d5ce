// Stand-in for MPAndroidChart's IndexAxisValueFormatter (outside library not served by any
// registry here): writes the label at index (value) of the given labels, or nothing when the
// value is not such an index.
package com.github.mikephil.charting.formatter;

public class IndexAxisValueFormatter extends ValueFormatter {

    private final String[] mValues;

    public IndexAxisValueFormatter(String[] values) {
        mValues = values == null ? new String[0] : values;
    }

    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        if (index < 0 || index >= mValues.length || index != value) {
            return "";
        }
        return mValues[index];
    }
}
