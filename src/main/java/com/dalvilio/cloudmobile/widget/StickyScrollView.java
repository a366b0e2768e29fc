package com.dalvilio.cloudmobile.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

public class StickyScrollView extends ScrollView {

    public Callbacks mCallbacks;

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface Callbacks {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Listeners are notified after the ScrollView has updated its own scroll state.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mCallbacks != null) {
            mCallbacks.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * Scrolls smoothly so the child's top sits at the top of the visible area, even when the child
     * is nested below other view groups.
     */
    public void scrollToDeepChild(View child) {
        Point offset = new Point();
        getDeepChildOffset(child.getParent(), child, offset);

        int scrollBy = computeScrollDeltaToGetChildRectOnTopOfScreen(
            new Rect(offset.x, offset.y,
                offset.x + child.getWidth(),
                offset.y + child.getHeight()));

        smoothScrollBy(0, scrollBy);
    }

    /**
     * Returns the vertical delta, clamped so scrolling never goes past the content bottom or above
     * 0. With no child it returns 0.
     */
    public int computeScrollDeltaToGetChildRectOnTopOfScreen(Rect rect) {
        if (getChildCount() == 0) return 0;

        int height = getHeight();
        int screenTop = getScrollY();
        int screenBottom = screenTop + height;

        int fadingEdge = getVerticalFadingEdgeLength();

        // leave room for top fading edge as long as rect isn't at very top
        if (rect.top > 0) {
            screenTop += fadingEdge;
        }

        // leave room for bottom fading edge as long as rect isn't at very bottom
        if (rect.bottom < getChildAt(0).getHeight()) {
            screenBottom -= fadingEdge;
        }

        int scrollYDelta = 0;
        // rect is below the top of the screen: scroll down to bring it to the top
        if (rect.top > screenTop) {
            scrollYDelta += Math.min(rect.top - screenTop, getChildAt(0).getBottom() - screenBottom);
        }

        // rect is above the top of the screen: scroll up to it
        else if (rect.top < screenTop) {
            scrollYDelta += Math.max(-(screenTop - rect.top), -getScrollY());
        }

        return scrollYDelta;
    }

    /**
     * Sums left and top offsets up the parent chain until it reaches this view or a null parent.
     * Every ancestor is cast to ViewGroup.
     */
    private void getDeepChildOffset(final ViewParent parent, final View child, final Point accumulatedOffset) {
        if (child == null) return;
        ViewGroup parentGroup = (ViewGroup) parent;
        accumulatedOffset.x += child.getLeft();
        accumulatedOffset.y += child.getTop();
        if (parentGroup != this && parentGroup != null) {
            getDeepChildOffset(parentGroup.getParent(), parentGroup, accumulatedOffset);
        }
    }
}
