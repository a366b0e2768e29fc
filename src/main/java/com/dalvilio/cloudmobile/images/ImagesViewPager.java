/*
 * Pager that ignores drag gestures on the first page and handles them on any later page. Each
 * touch it handles also resets the stored distro code to the UNKNOWN code, which
 * getSelectedDistroCode then reports. Within this class, the left-scroll flag is only stored and
 * read through its setter and getter.
 */
package com.dalvilio.cloudmobile.images;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalvilio.cloudmobile.servers.ServersConstants;
import com.dalvilio.cloudmobile.widget.RackspaceViewPager;

public class ImagesViewPager extends RackspaceViewPager {
	public boolean mLeftScrollable = true;
	public int mSelectedDistroCode; 
	
	public ImagesViewPager(Context context) {
		super(context);
	}

	public ImagesViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent evt) {
		// At index 0 both hooks return false, so the first page cannot be left by a drag; on later
		// pages the reset runs on every event, including intercept checks.
		if (getCurrentItem() > 0) {
		   mSelectedDistroCode = ServersConstants.OSDistro.UNKNOWN.getCode();
		   return super.onInterceptTouchEvent(evt);
		}
		return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
		if (getCurrentItem() > 0) {
		   mSelectedDistroCode = ServersConstants.OSDistro.UNKNOWN.getCode();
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
    
    public int getSelectedDistroCode() {
    	return mSelectedDistroCode;
    }
}
