/*
 * Click listener that closes the given alert dialog by dismissing it on tap.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.search

import android.app.AlertDialog
import android.view.View

class PopUpDismissClickListener(private val alertDialog: AlertDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        alertDialog.dismiss()
    }
}
