// Stand-in for MPAndroidChart's IDataSet (outside library not served by any registry here): what
// the charts read from, and set on, any data set.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Typeface;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public interface IDataSet<T extends Entry> {

    int getEntryCount();

    T getEntryForIndex(int index);

    /** The entry whose x is nearest to xValue; among equals, the one whose y is nearest. */
    T getEntryForXValue(float xValue, float closestToY);

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    int getColor(int index);

    boolean isHighlightEnabled();

    YAxis.AxisDependency getAxisDependency();

    void setDrawValues(boolean enabled);

    boolean isDrawValuesEnabled();

    void setValueFormatter(ValueFormatter formatter);

    ValueFormatter getValueFormatter();

    void setValueTextSize(float size);

    float getValueTextSize();

    void setValueTypeface(Typeface typeface);

    Typeface getValueTypeface();

    int getValueTextColor();
}
