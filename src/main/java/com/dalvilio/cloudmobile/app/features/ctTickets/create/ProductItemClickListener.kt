/*
 * Handles a product tap in the product picker. It stores the product as the ticket's subcategory,
 * then chooses one of three paths based on the user's permission and account type: a no-permission
 * screen, a device search, or a return to the root form with an analytics event.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.create

import android.app.FragmentManager

import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.features.ctTickets.create.adapter.ConsolidatedTicketProductListAdapter
import com.dalvilio.cloudmobile.app.features.ctTickets.search.NoDevicePermissionFragment
import com.dalvilio.cloudmobile.app.features.ctTickets.search.SearchDeviceFragment
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.app.utils.ctTickets.ConsolidatedTicketConstants

class ProductItemClickListener(private val fragment: ConsolidatedTicketCreateProductFragment) : ConsolidatedTicketProductListAdapter.OnItemClickListener


{
    override fun onItemClick(product: String) {
        fragment.mTicketDetails?.subcategory = product

        // Permission and dedicated-account data are read from the application object, so the
        // activity must be attached when a tap arrives.
        val mRackspaceApplication = fragment.activity.application as RackspaceCloudApplication
        // This check runs first, so a ticket-admin user choosing dedicated hosting never reaches
        // the device search. The permission comparison ignores case, but the product must match
        // exactly.
        if (mRackspaceApplication.permission.equals("ticket-admin", true)
                && product == ConsolidatedTicketConstants.CT_TICKET_PRODUCT_DEDICATED_HOSTING)
        {
            fragment.showFragment(NoDevicePermissionFragment.newInstance(),NoDevicePermissionFragment.TAG)
        }
        else if (mRackspaceApplication.isDedicatedUser(mRackspaceApplication.currentAccount) && product.equals(ConsolidatedTicketConstants.CT_TICKET_PRODUCT_DEDICATED_HOSTING, true)) {
            // In this branch the product match ignores case, and the details are asserted non-null
            // because the device search needs them.
            fragment.showFragment(SearchDeviceFragment.newInstance(fragment.mTicketDetails!!, null), SearchDeviceFragment.TAG)
        } else {
            // go back to the parent fragment
            fragment.fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            val attrs = HashMap<String, String?>()
            attrs["ticketProduct"] = product
            Analytics.logEvent(fragment.activity?.application,
                    "Tickets.Add New Product Selected", attrs)
        }
    }


}
