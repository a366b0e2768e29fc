/*
 * A shared stateless click handler for the warning dialog. It only dismisses the dialog and
 * ignores which button was pressed.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.create

import android.content.DialogInterface

object WarningDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
