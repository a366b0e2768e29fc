/*
 * Sets a dialog's message text to a font loaded from the activity's assets; the cast throws if the
 * dialog has no message view.
 */
package com.dalvilio.cloudmobile

import android.app.Activity
import android.app.Dialog
import android.graphics.Typeface
import android.widget.TextView

fun textStyle(dialog: Dialog, activity: Activity) {
    val textView = dialog.findViewById(android.R.id.message) as TextView

    val myCustomFont = Typeface.createFromAsset(activity.assets, "font/opensans_regular.ttf")
    textView.typeface = myCustomFont
}
