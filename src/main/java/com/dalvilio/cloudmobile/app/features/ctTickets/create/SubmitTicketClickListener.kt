/*
 * Forwards a tap on the submit button to the creation fragment's doSubmitTicket.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.create

import android.view.View

class SubmitTicketClickListener(private val fragment: ConsolidatedTicketCreateFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.doSubmitTicket()
    }
}
