// Stand-in for MPAndroidChart's BarLineChartBase (outside library not served by any registry
// here): a chart on x/y axes; keeps the axes and the touch settings, works out the value range and
// draws the x axis plainly (labels from the axis's formatter, grid lines), then the data.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Transformer;

import java.util.ArrayList;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();
    protected final Transformer mTransformer = new Transformer(mViewPortHandler);
    protected boolean mDrawGridBackground;
    /**
     * The drag, scale and pinch settings are only stored, because this stub handles no touch;
     * MPAndroidChart pans and zooms the chart by them.
     */
    protected boolean mDragEnabled = true;
    protected boolean mScaleXEnabled = true;
    protected boolean mScaleYEnabled = true;
    protected boolean mPinchZoomEnabled;
    protected float mXMin, mXMax, mYMin, mYMax;
    private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /**
     * The argument is ignored and the single shared transformer is returned, while MPAndroidChart
     * keeps a separate transformer for each y axis.
     */
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return mTransformer;
    }

    /** The value range shown: that of the data, with a tenth of room above and below. */
    protected void calcMinMax() {
        mXMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getEntryCount() == 0) continue;
            mXMin = Math.min(mXMin, set.getXMin());
            mXMax = Math.max(mXMax, set.getXMax());
            mYMin = Math.min(mYMin, set.getYMin());
            mYMax = Math.max(mYMax, set.getYMax());
        }
        float room = mYMax > mYMin ? (mYMax - mYMin) * 0.1f : 1f;
        mYMin -= room;
        mYMax += room;
    }

    /** Draws the data into the view port, after the axis. */
    protected abstract void drawChartData(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data or no entries this stub draws nothing, while MPAndroidChart writes its
        // no-data text in the view.
        if (mData == null || mData.getEntryCount() == 0) return;
        calcMinMax();

        // x labels: one per granularity step over the range, written by the axis's formatter
        // (which may restyle the axis, so the paint is set up after it).
        List<Float> positions = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        if (mXAxis.isEnabled()) {
            float step = mXAxis.getGranularity() > 0f ? mXAxis.getGranularity() : 1f;
            for (float x = (float) Math.ceil(mXMin / step) * step; x <= mXMax + 1e-4f; x += step) {
                positions.add(x);
                labels.add(mXAxis.getValueFormatter().getFormattedValue(x, mXAxis));
            }
        }
        mAxisPaint.setTextSize(dp(mXAxis.getTextSize()));
        mAxisPaint.setTypeface(mXAxis.getTypeface());
        mAxisPaint.setColor(mXAxis.getTextColor());
        double angle = Math.toRadians(mXAxis.getLabelRotationAngle());
        float textHeight = mAxisPaint.getTextSize();
        float labelsHeight = 0f, labelsHalfWidth = 0f;
        for (String label : labels) {
            float w = mAxisPaint.measureText(label);
            labelsHeight = Math.max(labelsHeight,
                    (float) (Math.abs(w * Math.sin(angle)) + Math.abs(textHeight * Math.cos(angle))));
            labelsHalfWidth = Math.max(labelsHalfWidth,
                    (float) (Math.abs(w * Math.cos(angle)) + Math.abs(textHeight * Math.sin(angle))) / 2f);
        }

        float pad = dp(15f);
        float side = Math.max(pad, labelsHalfWidth);
        float bottom = getHeight() - getPaddingBottom() - pad - (labels.isEmpty() ? 0f : labelsHeight + dp(4f));
        mViewPortHandler.setContentRect(getPaddingLeft() + side, getPaddingTop() + pad,
                getWidth() - getPaddingRight() - side, bottom);
        mTransformer.setValueRange(mXMin, mXMax, mYMin, mYMax);
        RectF content = mViewPortHandler.getContentRect();

        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (mDrawGridBackground) {
            linePaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, linePaint);
        }
        if (mXAxis.isEnabled()) {
            linePaint.setColor(Color.GRAY);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(dp(1f));
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, linePaint);
            linePaint.setPathEffect(mXAxis.getGridDashPathEffect());
            for (int i = 0; i < positions.size(); i++) {
                float[] pt = {positions.get(i), 0f};
                mTransformer.pointValuesToPixel(pt);
                if (mXAxis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(pt[0], content.top, pt[0], content.bottom, linePaint);
                }
                String label = labels.get(i);
                float w = mAxisPaint.measureText(label);
                float cy = content.bottom + dp(4f) + labelsHeight / 2f;
                canvas.save();
                canvas.rotate(mXAxis.getLabelRotationAngle(), pt[0], cy);
                canvas.drawText(label, pt[0] - w / 2f, cy + textHeight / 3f, mAxisPaint);
                canvas.restore();
            }
        }
        // This stub draws only the x axis and the data, with no y axes, legend, description or
        // highlights, all of which MPAndroidChart draws.
        drawChartData(canvas);
    }
}
