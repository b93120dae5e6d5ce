// Stand-in for MPAndroidChart's PieChart (outside library not served by any registry here): keeps
// the data it is given and draws it plainly: one slice per entry (a ring when the hole is on), the
// highlighted slice moved out, the centre text in the hole. A tap on a slice highlights it and
// tells the selection listener; a tap elsewhere, or on the highlighted slice, clears it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends Chart<PieData> {

    private boolean mUsePercentValues;
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private boolean mDrawCenterText = true;
    private CharSequence mCenterText = "";
    private float mCenterTextSize = 12f;
    private Typeface mCenterTextTypeface;
    private int mCenterTextColor = Color.BLACK;
    private boolean mRotationEnabled = true;
    private float mEntryLabelTextSize = 13f;
    private Typeface mEntryLabelTypeface;
    private int mEntryLabelColor = Color.WHITE;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mCenterTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private float mCenterX, mCenterY, mRadius;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stored but never read here, because this stub writes no slice values; MPAndroidChart uses it
     * to show each value as a percent of the data set's total.
     */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    /** In percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
    }

    public CharSequence getCenterText() {
        return mCenterText;
    }

    public void setCenterTextSize(float sizeDp) {
        mCenterTextSize = sizeDp;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        mCenterTextTypeface = typeface;
    }

    public void setCenterTextColor(int color) {
        mCenterTextColor = color;
    }

    /**
     * Stored only, because this stub never turns the pie; in MPAndroidChart, a drag rotates the
     * pie while rotation is enabled.
     */
    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    /**
     * Like the typeface and colour setters below, this only stores the value, because this stub
     * writes no entry labels on the slices; MPAndroidChart draws them.
     */
    public void setEntryLabelTextSize(float sizeDp) {
        mEntryLabelTextSize = sizeDp;
    }

    public void setEntryLabelTypeface(Typeface typeface) {
        mEntryLabelTypeface = typeface;
    }

    public void setEntryLabelColor(int color) {
        mEntryLabelColor = color;
    }

    private float total(PieDataSet set) {
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) total += Math.abs(set.getEntryForIndex(i).getY());
        return total;
    }

    private boolean isHighlighted(int index) {
        if (mIndicesToHighlight == null) return false;
        for (Highlight h : mIndicesToHighlight) {
            if (h.getDataSetIndex() == 0 && (int) h.getX() == index) return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mRadius = 0f;
        if (mData == null || mData.getEntryCount() == 0) return;
        PieDataSet set = mData.getDataSet();
        float total = total(set);
        float shift = dp(set.getSelectionShift());
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        mCenterX = getPaddingLeft() + w / 2f;
        mCenterY = getPaddingTop() + h / 2f;
        mRadius = Math.min(w, h) / 2f - shift;
        if (mRadius <= 0f || total == 0f) return;
        float holeRadius = mDrawHole ? mRadius * mHoleRadiusPercent / 100f : 0f;

        mPaint.setStyle(Paint.Style.FILL);
        float angle = 270f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = Math.abs(e.getY()) / total * 360f * mAnimator.getPhaseY();
            float r = mRadius + (isHighlighted(i) ? shift : 0f);
            float gap = set.getEntryCount() > 1 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / r) : 0f;
            if (sweep > gap) {
                mPaint.setColor(set.getColor(i));
                canvas.drawPath(slice(angle + gap / 2f, sweep - gap, r, holeRadius), mPaint);
            }
            angle += sweep;
        }

        if (mDrawHole) {
            if (mTransparentCircleRadiusPercent > mHoleRadiusPercent) {
                float ring = mRadius * (mTransparentCircleRadiusPercent - mHoleRadiusPercent) / 100f;
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(ring);
                mPaint.setColor(Color.argb(100, 255, 255, 255));
                canvas.drawCircle(mCenterX, mCenterY, holeRadius + ring / 2f, mPaint);
                mPaint.setStyle(Paint.Style.FILL);
            }
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(mCenterX, mCenterY, holeRadius, mPaint);
        }

        if (mDrawCenterText && mCenterText.length() > 0) {
            mCenterTextPaint.setTextSize(dp(mCenterTextSize));
            mCenterTextPaint.setTypeface(mCenterTextTypeface);
            mCenterTextPaint.setColor(mCenterTextColor);
            int width = (int) ((holeRadius > 0f ? holeRadius : mRadius) * 2f * 0.85f);
            StaticLayout layout = StaticLayout.Builder
                    .obtain(mCenterText, 0, mCenterText.length(), mCenterTextPaint, Math.max(1, width))
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .build();
            canvas.save();
            canvas.translate(mCenterX - width / 2f, mCenterY - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    private Path slice(float start, float sweep, float radius, float holeRadius) {
        Path path = new Path();
        RectF outer = new RectF(mCenterX - radius, mCenterY - radius, mCenterX + radius, mCenterY + radius);
        if (holeRadius > 0f) {
            RectF inner = new RectF(mCenterX - holeRadius, mCenterY - holeRadius,
                    mCenterX + holeRadius, mCenterY + holeRadius);
            path.arcTo(outer, start, sweep);
            path.arcTo(inner, start + sweep, -sweep);
        } else {
            path.moveTo(mCenterX, mCenterY);
            path.arcTo(outer, start, sweep);
        }
        path.close();
        return path;
    }

    /** The index of the slice at (x, y) as last drawn, or -1 (outside the pie or in the hole). */
    private int indexAt(float x, float y) {
        if (mRadius <= 0f) return -1;
        PieDataSet set = mData.getDataSet();
        float dx = x - mCenterX, dy = y - mCenterY;
        double distance = Math.hypot(dx, dy);
        float holeRadius = mDrawHole ? mRadius * mHoleRadiusPercent / 100f : 0f;
        if (distance > mRadius || distance < holeRadius) return -1;
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) - 270.0 + 720.0) % 360.0;
        float total = total(set);
        float start = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getY()) / total * 360f;
            if (angle >= start && angle < start + sweep) return i;
            start += sweep;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || !mHighLightPerTapEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        // Every ACTION_UP counts as a tap here, even one ending a drag; MPAndroidChart highlights
        // only on a single-tap gesture.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = indexAt(event.getX(), event.getY());
            if (index < 0 || isHighlighted(index)) {
                mIndicesToHighlight = null;
                if (mSelectionListener != null) mSelectionListener.onNothingSelected();
            } else {
                PieEntry e = mData.getDataSet().getEntryForIndex(index);
                Highlight h = new Highlight(index, e.getY(), 0);
                mIndicesToHighlight = new Highlight[]{h};
                if (mSelectionListener != null) mSelectionListener.onValueSelected(e, h);
            }
            invalidate();
            performClick();
        }
        return true;
    }
}
