// Stand-in for MPAndroidChart's Transformer (outside library not served by any registry here):
// turns data values into pixel positions inside the view port, for the value range the chart
// shows.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class Transformer {

    protected final ViewPortHandler mViewPortHandler;
    private float mXMin, mXMax, mYMin, mYMax;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void setValueRange(float xMin, float xMax, float yMin, float yMax) {
        mXMin = xMin;
        mXMax = xMax;
        mYMin = yMin;
        mYMax = yMax;
    }

    /** Turns {x0, y0, x1, y1, ...} from values into pixels, in place. */
    public void pointValuesToPixel(float[] pts) {
        RectF r = mViewPortHandler.getContentRect();
        float xRange = mXMax - mXMin == 0f ? 1f : mXMax - mXMin;
        float yRange = mYMax - mYMin == 0f ? 1f : mYMax - mYMin;
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = r.left + (pts[i] - mXMin) / xRange * r.width();
            pts[i + 1] = r.bottom - (pts[i + 1] - mYMin) / yRange * r.height();
        }
    }
}
