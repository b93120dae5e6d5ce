/*
 * A ViewPager whose touch handling can be switched off. While the flag set by disableScroll is
 * true, both touch callbacks return false without passing the event on, so the user cannot swipe
 * between pages. Page changes made from code do not go through these methods.
 */
package sk.talnebex.dochodok.ApplicationSpecifics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    private Boolean disable = false;


    public CustomViewPager(@NonNull final Context context) {
        super(context);
    }

    public CustomViewPager(@NonNull final Context context, @NonNull final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        return !disable && super.onInterceptTouchEvent(event);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return !disable && super.onTouchEvent(event);
    }

    public void disableScroll(Boolean disable) {
        this.disable = disable;
    }
}
