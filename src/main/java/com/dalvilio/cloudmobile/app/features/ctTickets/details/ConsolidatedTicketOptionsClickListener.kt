/*
 * Builds and shows the ticket options popup, anchored to the options view in the fragment's root
 * view instead of the clicked view. The menu resource depends on whether the current account is a
 * dedicated user. Items are then removed by permission and ticket status. Selections go to
 * ConsolidatedTicketOptionsMenuItemClickListener, which reaches the fragment through this
 * listener.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.details

import android.view.View
import android.widget.PopupMenu

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication

class ConsolidatedTicketOptionsClickListener(
    val fragment: ConsolidatedTicketDetailsFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val ticketMenuView = fragment.mRootView.findViewById<View>(R.id.ct_ticket_options_menu_view)
        val popup = PopupMenu(fragment.activity, ticketMenuView)
        val application = fragment.activity.application as RackspaceCloudApplication
        if (application.isDedicatedUser(application.currentAccount)) {
            popup.menuInflater.inflate(
                R.menu.ct_ticket_more_options_dedicated,
                popup.menu
            )
        } else {
            popup.menuInflater.inflate(R.menu.ct_ticket_more_options, popup.menu)
        }
        // All checks ignore case. An observer or a closed ticket loses update and close, and a
        // ticket-admin also loses devices. A ticket-admin on an open ticket loses only devices. A
        // null status does not match "Closed".
        if (application.permission.equals("observer", true) ||
            fragment.mTicket?.status.equals("Closed", true)
        ) {
            if (application.permission.equals("ticket-admin", true)) {
                popup.menu.removeItem(R.id.ct_ticket_devices)
                popup.menu.removeItem(R.id.ct_ticket_update)
                popup.menu.removeItem(R.id.ct_ticket_close)
            } else {
                popup.menu.removeItem(R.id.ct_ticket_update)
                popup.menu.removeItem(R.id.ct_ticket_close)
            }
        } else if (application.permission.equals("ticket-admin", true)) {
            popup.menu.removeItem(R.id.ct_ticket_devices)
        }
        popup.setOnMenuItemClickListener(ConsolidatedTicketOptionsMenuItemClickListener(this))
        popup.show()
    }
}
