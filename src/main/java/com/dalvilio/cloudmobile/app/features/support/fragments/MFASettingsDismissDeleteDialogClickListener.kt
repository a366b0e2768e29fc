/*
 * Stateless singleton that closes the clicked dialog, whichever button was pressed, and does
 * nothing else.
 */
package com.dalvilio.cloudmobile.app.features.support.fragments

import android.content.DialogInterface

object MFASettingsDismissDeleteDialogClickListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
