// Stand-in for MPAndroidChart's DataSet (outside library not served by any registry here): keeps
// the entries of one data set, its label and how its values are coloured and written.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    protected final List<T> mEntries;
    protected final String mLabel;
    protected int[] mColors = {0xFF8CEAFF};
    protected boolean mDrawValues = true;
    protected boolean mHighlightEnabled = true;
    protected ValueFormatter mValueFormatter;
    protected float mValueTextSize = 17f;
    protected Typeface mValueTypeface;
    protected int mValueTextColor = Color.BLACK;
    protected float mFormLineWidth = Float.NaN;

    public DataSet(List<T> entries, String label) {
        mEntries = entries == null ? new ArrayList<T>() : entries;
        mLabel = label;
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    /**
     * Scans every entry, so unlike MPAndroidChart's binary search it needs no ordering by x; among
     * entries equally close in x, the first one nearest to closestToY wins.
     */
    @Override
    public T getEntryForXValue(float xValue, float closestToY) {
        T best = null;
        for (T e : mEntries) {
            if (best == null) {
                best = e;
                continue;
            }
            float dx = Math.abs(e.getX() - xValue), bestDx = Math.abs(best.getX() - xValue);
            if (dx < bestDx || (dx == bestDx
                    && Math.abs(e.getY() - closestToY) < Math.abs(best.getY() - closestToY))) {
                best = e;
            }
        }
        return best;
    }

    @Override
    public float getXMin() {
        float m = Float.MAX_VALUE;
        for (T e : mEntries) m = Math.min(m, e.getX());
        return m;
    }

    @Override
    public float getXMax() {
        float m = -Float.MAX_VALUE;
        for (T e : mEntries) m = Math.max(m, e.getX());
        return m;
    }

    @Override
    public float getYMin() {
        float m = Float.MAX_VALUE;
        for (T e : mEntries) m = Math.min(m, e.getY());
        return m;
    }

    @Override
    public float getYMax() {
        float m = -Float.MAX_VALUE;
        for (T e : mEntries) m = Math.max(m, e.getY());
        return m;
    }

    public void setColors(int... colors) {
        mColors = colors;
    }

    public void setColor(int color) {
        mColors = new int[]{color};
    }

    @Override
    public int getColor(int index) {
        return mColors[index % mColors.length];
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    @Override
    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        // Fixed at LEFT in this stub; MPAndroidChart keeps a settable dependency that starts at
        // LEFT.
        return YAxis.AxisDependency.LEFT;
    }

    @Override
    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    @Override
    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    @Override
    public ValueFormatter getValueFormatter() {
        if (mValueFormatter == null) {
            // With no formatter set, this stub writes values with String.valueOf; MPAndroidChart
            // falls back to its default value formatter with a fixed number of decimals.
            mValueFormatter = new ValueFormatter() {
            };
        }
        return mValueFormatter;
    }

    @Override
    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    @Override
    public float getValueTextSize() {
        return mValueTextSize;
    }

    @Override
    public void setValueTypeface(Typeface typeface) {
        mValueTypeface = typeface;
    }

    @Override
    public Typeface getValueTypeface() {
        return mValueTypeface;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    @Override
    public int getValueTextColor() {
        return mValueTextColor;
    }

    public void setFormLineWidth(float width) {
        mFormLineWidth = width;
    }
}
