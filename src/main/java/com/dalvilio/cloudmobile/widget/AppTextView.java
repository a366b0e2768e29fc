/*
 * A TextView subclass whose three constructors only forward to TextView, so it behaves as a plain
 * TextView wherever layouts or code create it.
 */
package com.dalvilio.cloudmobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AppTextView extends TextView {

    public AppTextView(Context context) {
        super(context);
    }

    public AppTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
