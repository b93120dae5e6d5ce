// Stand-in for MPAndroidChart's ChartAnimator (outside library not served by any registry here):
// holds the animation phase the renderers scale by; the stand-in does not animate, so the phase
// stays at 1 (the chart is drawn complete at once).
package com.github.mikephil.charting.animation;

public class ChartAnimator {

    protected float mPhaseY = 1f;

    public float getPhaseY() {
        return mPhaseY;
    }
}
