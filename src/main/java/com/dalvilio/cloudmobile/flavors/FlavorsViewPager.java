/*
 * Restricts a pager so that drag gestures are handled only while the second page (index 1) is
 * showing and the left-scroll flag is set. On any other page, or with the flag cleared, both touch
 * hooks return false and the pager ignores the drag. setLeftScrollable lets the owning screen
 * switch that flag.
 */
package com.dalvilio.cloudmobile.flavors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalvilio.cloudmobile.widget.RackspaceViewPager;

public class FlavorsViewPager extends RackspaceViewPager {
	public boolean mLeftScrollable = true;

	public FlavorsViewPager(Context context) {
		super(context);
	}

	public FlavorsViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent evt) {
		// Returning false from the intercept hook lets child views, such as the list, keep the
		// touch.
		if ((getCurrentItem() == 1) && mLeftScrollable) {
			   return super.onInterceptTouchEvent(evt);
		}
		return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
		if ((getCurrentItem() == 1) && mLeftScrollable) {
			   return super.onTouchEvent(evt);
		}
		return false;
    }

    public void setLeftScrollable(boolean leftScrollable) {
    	mLeftScrollable = leftScrollable;
    }
    
    public boolean getLeftScrollable() {
    	return mLeftScrollable;
    }
}
