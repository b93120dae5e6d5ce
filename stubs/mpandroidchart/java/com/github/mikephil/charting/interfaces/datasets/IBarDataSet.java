// Stand-in for MPAndroidChart's IBarDataSet (outside library not served by any registry here):
// the kind of data set a bar chart holds.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {
}
