// Stand-in for MPAndroidChart's Description (outside library not served by any registry here):
// the chart's description text, which the app only switches off; the stand-in draws none.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
