/*
 * Opens the issue-details screen, passing the current ticket details as an intent extra.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.create

import android.content.Intent
import android.view.View

class IssueDetailsClickListener(private val fragment: ConsolidatedTicketCreateFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val intent = Intent(fragment.activity, ConsolidatedTicketCreateIssueDetailsActivity::class.java)
        intent.putExtra("com.dalvilio.cloudmobile.TICKET_DETAILS", fragment.mTicketDetails)
        // Request code 2002 is what the fragment's result handling must match to receive the
        // edited details back.
        fragment.startActivityForResult(intent, 2002)
    }
}
