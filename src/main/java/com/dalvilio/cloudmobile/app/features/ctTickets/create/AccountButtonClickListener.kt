/*
 * Opens the account search screen from the ticket-creation form, routing through a warning dialog
 * when earlier selections are already filled in.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.create

import android.view.View

import com.dalvilio.cloudmobile.app.features.ctTickets.search.SearchAccountFragment

class AccountButtonClickListener(private val fragment: ConsolidatedTicketCreateFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        // The warning path is taken only when both accountId and subcategory are non-empty; if
        // either is null or empty, the search fragment is shown directly.
        if (!fragment.mTicketDetails.accountId.isNullOrEmpty() && !fragment.mTicketDetails.subcategory.isNullOrEmpty()) {
            fragment.showWarningDialogAndShowFragment(SearchAccountFragment.newInstance(fragment.mTicketDetails,
                    null), SearchAccountFragment.TAG)
        } else {
            fragment.showFragment(SearchAccountFragment.newInstance(fragment.mTicketDetails, null),
                    SearchAccountFragment.TAG)
        }
    }
}
