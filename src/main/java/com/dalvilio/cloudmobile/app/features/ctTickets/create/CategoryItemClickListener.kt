/*
 * Handles a category tap in the picker. It stores the category on the shared ticket details,
 * returns to the root form, and logs an analytics event with the category name.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.create

import android.app.FragmentManager

import com.dalvilio.cloudmobile.app.features.ctTickets.create.adapter.ConsolidatedTicketCategoryListAdapter
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.Category
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics

class CategoryItemClickListener(private val fragment: ConsolidatedTicketCreateCategoryFragment) : ConsolidatedTicketCategoryListAdapter.OnItemClickListener {
    override fun onItemClick(category: Category) {
        // The details are reset only when a different category was already chosen. Tapping the
        // same category again keeps any later selections.
        if (!fragment.mTicketDetails?.category.isNullOrEmpty() && fragment.mTicketDetails?.category != category.name) {
            fragment.mTicketDetails?.reset()
        }

        fragment.mTicketDetails?.categoryObject = category
        fragment.mTicketDetails?.category = category.name
        fragment.mTicketDetails?.allPossibleSubcategories = category.subcategories
        // go back to the parent fragment
        fragment.fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // The event is logged after the back stack is popped, using the category name as the only
        // attribute.
        val attrs = HashMap<String, String?>()
        attrs["ticketCategory"] = category.name
        Analytics.logEvent(fragment.activity?.application,
                "Tickets.Add New Category Selected", attrs)
    }
}
