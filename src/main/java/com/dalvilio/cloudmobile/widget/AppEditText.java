/*
 * An EditText subclass whose three constructors only forward to EditText, so inflation from XML
 * and creation in code behave as a plain EditText.
 */
package com.dalvilio.cloudmobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class AppEditText extends EditText {

    public AppEditText(Context context) {
        super(context);
    }

    public AppEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
