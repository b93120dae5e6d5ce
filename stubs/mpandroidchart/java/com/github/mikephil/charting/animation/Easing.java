// Stand-in for MPAndroidChart's Easing (outside library not served by any registry here): names
// the easing a chart animation asks for; the stand-in draws without animating, so it is only
// passed along.
package com.github.mikephil.charting.animation;

public class Easing {

    /**
     * Unlike the library's, which is a TimeInterpolator, this declares no method, so nothing can
     * be eased through it.
     */
    public interface EasingFunction {
    }

    public static final EasingFunction EaseInOutQuad = new EasingFunction() {
    };
}
