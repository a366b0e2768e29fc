/*
 * A TextView subclass that adds no behaviour: its three constructors only pass the context, XML
 * attributes and default style to TextView, so layouts can inflate it.
 */
package com.dalvilio.cloudmobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AnimatedTextView extends TextView {

    public AnimatedTextView(Context context) {
        super(context);
    }

    public AnimatedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
