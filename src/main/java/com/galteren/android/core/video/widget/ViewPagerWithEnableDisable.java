/*
 * A ViewPager whose swiping follows isEnabled(). While it is disabled, it never intercepts touches
 * and declines its own touch events.
 */
package com.galteren.android.core.video.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerWithEnableDisable
    extends ViewPager {

    public ViewPagerWithEnableDisable(Context context,
                                      AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPagerWithEnableDisable(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent arg0) {

        // The same early false also covers a missing adapter or one with no pages, so no swipe
        // starts.
        if (!isEnabled() || getAdapter() == null || getAdapter().getCount() == 0) {
            return false;
        }

        return super.onTouchEvent(arg0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isEnabled() && super.onInterceptTouchEvent(event);
    }

}
