/*
 * ViewPager base that reacts to touches only while page 1 is showing. On any other page both touch
 * methods return false, so swipes there never change pages and the events stay with the child
 * views.
 */
package com.dalvilio.cloudmobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public abstract class RackspaceViewPager extends ViewPager {

    public RackspaceViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.getCurrentItem() == 1)
            return super.onInterceptTouchEvent(ev);
        else
            return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.getCurrentItem() == 1)
            return super.onTouchEvent(ev);
        else
            return false;
    }

    public RackspaceViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
