/*
 * Dismisses the alert dialog it was built with on every tap, ignoring the tapped view.
 */
package com.dalvilio.cloudmobile.app.features.support.fragments

import android.app.AlertDialog
import android.view.View

class AccountSettingsPopUpClickListener(private val alertDialog: AlertDialog): View.OnClickListener{
    override fun onClick(view: View?) {
        alertDialog.dismiss()
    }
}
