/*
 * Stateless singleton that dismisses whichever dialog was clicked, no matter which button was
 * pressed.
 */
package com.dalvilio.cloudmobile.app.features.support.fragments

import android.content.DialogInterface

object MFAOtpSmsDismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
