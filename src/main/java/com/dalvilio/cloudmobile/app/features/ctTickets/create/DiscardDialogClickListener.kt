/*
 * A shared stateless click handler for the discard dialog. It dismisses the dialog whichever
 * button is pressed and ignores the button index.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.create

import android.content.DialogInterface

object DiscardDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
