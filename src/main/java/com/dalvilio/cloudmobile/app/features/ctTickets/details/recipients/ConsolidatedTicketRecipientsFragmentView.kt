/*
 * Callbacks a presenter uses to report to a recipients screen: success or failure of fetching and
 * updating recipients and of fetching contact groups, plus filtered lists of either kind to show.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.details.recipients

import com.dalvilio.cloudmobile.app.features.base.BaseMvpView
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets
import java.util.ArrayList

interface ConsolidatedTicketRecipientsFragmentView : BaseMvpView {
    fun onGetRecipientsSuccess(recipients: ConsolidatedTickets.Contacts)
    fun onGetRecipientsFailure()
    fun onUpdateRecipientsSuccess()
    fun onUpdateRecipientsFailure()
    fun clearFunction()
    fun showNoRecipientsToast()
    /**
     * Takes a java.util.ArrayList, so callers must pass that concrete type rather than any Kotlin
     * List.
     */
    fun showFilteredRecipients(filteredRecipients: ArrayList<ConsolidatedTickets.Recipient>)

    fun onGetRecipientGroupSuccess(contactGroups: ConsolidatedTickets.ContactGroups)
    fun showFilteredRecipientGroup(filteredRecipients: ArrayList<ConsolidatedTickets.Group>)
    fun onGetRecipientGroupFailure()
    fun showNoRecipientGroupToast()
}
