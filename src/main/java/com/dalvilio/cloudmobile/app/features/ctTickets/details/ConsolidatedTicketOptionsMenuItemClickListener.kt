/*
 * Routes a choice from the ticket options popup back to the fragment held by the options listener.
 * Update and close call fragment methods. Devices logs an analytics event, then opens device
 * search or shows a toast. Every branch returns false.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.details

import android.view.MenuItem
import android.widget.PopupMenu
import android.widget.Toast

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.features.ctTickets.search.SearchDeviceFragment
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics

class ConsolidatedTicketOptionsMenuItemClickListener(
    private val listener: ConsolidatedTicketOptionsClickListener
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // Item ids not listed here fall through with no action.
        when (item!!.itemId) {
            R.id.ct_ticket_update -> {
                listener.fragment.navigateToTicketUpdate()
            }
            R.id.ct_ticket_close -> {
                listener.fragment.showTicketCloseScreen()
            }
            R.id.ct_ticket_devices -> {
                Analytics.logEvent(
                    listener.fragment.activity?.application,
                    "Tickets.Devices Clicked"
                )
                // Device search opens only when the ticket lists resources. An empty or missing
                // list shows a toast.
                listener.fragment.mTicketDetails?.resources.let {
                    if (it.isNullOrEmpty()) {
                        Toast.makeText(
                            listener.fragment.activity,
                            listener.fragment.resources.getString(R.string.ct_ticket_details_no_devices_error_txt),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // Reaching this branch means resources was non-empty, which can only
                        // happen when mTicketDetails is non-null, so the !! holds.
                        listener.fragment.showFragment(
                            SearchDeviceFragment.newInstance(
                                listener.fragment.mTicketDetails!!, null, false
                            ), SearchDeviceFragment.TAG
                        )
                    }
                }
                // Returns false just as the fall-through does, so the click is reported as not
                // consumed.
                return false
            }
        }
        return false
    }
}
