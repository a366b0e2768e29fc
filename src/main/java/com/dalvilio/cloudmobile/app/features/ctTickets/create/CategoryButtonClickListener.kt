/*
 * Opens the category picker from the ticket-creation form, showing a warning dialog first if a
 * category is already chosen.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.create

import android.view.View

class CategoryButtonClickListener(private val fragment: ConsolidatedTicketCreateFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        // A null or empty category means nothing would be overwritten, so the picker opens without
        // the warning.
        if (!fragment.mTicketDetails.category.isNullOrEmpty()) {
            fragment.showWarningDialogAndShowFragment(
                    ConsolidatedTicketCreateCategoryFragment.newInstance(fragment.mTicketDetails),
                    ConsolidatedTicketCreateCategoryFragment.TAG)
        } else {
            fragment.showFragment(ConsolidatedTicketCreateCategoryFragment.newInstance(fragment.mTicketDetails),
                    ConsolidatedTicketCreateCategoryFragment.TAG)
        }
    }
}
