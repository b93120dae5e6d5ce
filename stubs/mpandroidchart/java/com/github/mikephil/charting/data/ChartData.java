// Stand-in for MPAndroidChart's ChartData (outside library not served by any registry here): the
// data sets of one chart; a value setting made here is made on each of them.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    protected final List<T> mDataSets;

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets == null ? new ArrayList<T>() : dataSets;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public T getDataSetByIndex(int index) {
        return index < 0 || index >= mDataSets.size() ? null : mDataSets.get(index);
    }

    public int getEntryCount() {
        int n = 0;
        for (T set : mDataSets) n += set.getEntryCount();
        return n;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        // A null formatter is passed on; the library ignores a null one.
        for (T set : mDataSets) set.setValueFormatter(formatter);
    }

    public void setValueTextSize(float size) {
        for (T set : mDataSets) set.setValueTextSize(size);
    }

    public void setValueTypeface(Typeface typeface) {
        for (T set : mDataSets) set.setValueTypeface(typeface);
    }

    public void setDrawValues(boolean enabled) {
        for (T set : mDataSets) set.setDrawValues(enabled);
    }
}
