// Stand-in for MPAndroidChart's LineChartRenderer (outside library not served by any registry
// here): draws a line chart plainly: each data set as a polyline (drawData), then a circle on each
// point (drawExtras).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartRenderer {

    protected final LineChart mChart;
    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler;
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartRenderer(LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
    }

    /**
     * Draws every set as one straight polyline in its first colour, even when hidden;
     * MPAndroidChart honours visibility, phase X, drawing modes and fill.
     */
    public void drawData(Canvas c) {
        float density = mChart.getResources().getDisplayMetrics().density;
        for (ILineDataSet set : mChart.getLineData().getDataSets()) {
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float[] pt = {e.getX(), e.getY() * mAnimator.getPhaseY()};
                trans.pointValuesToPixel(pt);
                if (i == 0) path.moveTo(pt[0], pt[1]);
                else path.lineTo(pt[0], pt[1]);
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            // Scaled by density here; MPAndroidChart converts width and radii from dp when they
            // are set.
            mRenderPaint.setStrokeWidth(set.getLineWidth() * density);
            mRenderPaint.setColor(set.getColor(0));
            c.drawPath(path, mRenderPaint);
        }
    }

    public void drawExtras(Canvas c) {
        float density = mChart.getResources().getDisplayMetrics().density;
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (ILineDataSet set : mChart.getLineData().getDataSets()) {
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float[] pt = {e.getX(), e.getY() * mAnimator.getPhaseY()};
                trans.pointValuesToPixel(pt);
                mRenderPaint.setColor(set.getCircleColor());
                c.drawCircle(pt[0], pt[1], set.getCircleRadius() * density, mRenderPaint);
                if (set.isDrawCircleHoleEnabled() && set.getCircleHoleRadius() < set.getCircleRadius()) {
                    mRenderPaint.setColor(set.getCircleHoleColor());
                    c.drawCircle(pt[0], pt[1], set.getCircleHoleRadius() * density, mRenderPaint);
                }
            }
        }
        mRenderPaint.setColor(0xFF000000);
    }

    /** Whether the entry lies within the x range of its data set (the stand-in does not zoom). */
    protected boolean isInBoundsX(Entry e, ILineDataSet set) {
        // MPAndroidChart tests the entry's index against entry count times phase X instead.
        return e != null && e.getX() >= set.getXMin() && e.getX() <= set.getXMax();
    }
}
