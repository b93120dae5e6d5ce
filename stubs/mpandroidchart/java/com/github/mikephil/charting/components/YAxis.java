// Stand-in for MPAndroidChart's YAxis (outside library not served by any registry here): a y axis,
// which the app keeps switched off; the stand-in draws no y axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT
    }
}
