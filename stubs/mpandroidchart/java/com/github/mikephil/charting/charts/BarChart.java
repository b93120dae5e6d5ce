// Stand-in for MPAndroidChart's BarChart (outside library not served by any registry here): keeps
// its bar data and draws one bar per entry from zero, in the data set's colours, with the value
// above it when the data set draws values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends BarLineChartBase<BarData> {

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Bars stand on zero; half a bar of room at each side and some above for the values. */
    @Override
    protected void calcMinMax() {
        super.calcMinMax();
        float half = mData.getBarWidth() / 2f;
        float yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (IBarDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() == 0) continue;
            yMin = Math.min(yMin, set.getYMin());
            yMax = Math.max(yMax, set.getYMax());
        }
        mXMin -= half;
        mXMax += half;
        mYMin = Math.min(0f, yMin);
        mYMax = Math.max(0f, yMax);
        float room = mYMax > mYMin ? (mYMax - mYMin) * 0.15f : 1f;
        mYMax += mYMax > 0f || mYMin == 0f ? room : 0f;
        mYMin -= mYMin < 0f ? room : 0f;
    }

    @Override
    protected void drawChartData(Canvas canvas) {
        float half = mData.getBarWidth() / 2f;
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float y = e.getY() * mAnimator.getPhaseY();
                float[] pts = {e.getX() - half, y, e.getX() + half, 0f};
                mTransformer.pointValuesToPixel(pts);
                mBarPaint.setColor(set.getColor(i));
                canvas.drawRect(pts[0], Math.min(pts[1], pts[3]), pts[2], Math.max(pts[1], pts[3]), mBarPaint);
                if (set.isDrawValuesEnabled()) {
                    String text = set.getValueFormatter().getFormattedValue(e.getY());
                    mValuePaint.setTextSize(dp(set.getValueTextSize()));
                    mValuePaint.setTypeface(set.getValueTypeface());
                    mValuePaint.setColor(set.getValueTextColor());
                    float w = mValuePaint.measureText(text);
                    float baseline = e.getY() >= 0f ? pts[1] - dp(4f) : pts[1] + mValuePaint.getTextSize();
                    canvas.drawText(text, (pts[0] + pts[2]) / 2f - w / 2f, baseline, mValuePaint);
                }
            }
        }
    }
}
