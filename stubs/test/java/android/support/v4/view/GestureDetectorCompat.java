/*
 * Stand-in for the old support library's GestureDetectorCompat, named by the New Relic agent's
 * gesture classes (see android.support.v4.app.Fragment): hands touches to a framework
 * GestureDetector, as the library's class does.
 */
package android.support.v4.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureDetectorCompat {
    private final GestureDetector mDetector;

    public GestureDetectorCompat(Context context, GestureDetector.OnGestureListener listener) {
        mDetector = new GestureDetector(context, listener);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }
}
