/*
 * Implements the recipients presenter by forwarding loads and saves to the consolidated ticket
 * data manager and turning each callback into a view call. It also filters lists in memory. Every
 * result goes to the nullable view, so a result that arrives while the view is null is dropped
 * with no error. Empty results go to a no-recipients or no-group toast instead of the success or
 * filtered callbacks.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.details.recipients

import com.dalvilio.cloudmobile.app.data.datamanager.ConsolidatedTicketDataManager
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketRepository
import com.dalvilio.cloudmobile.app.features.base.BasePresenterImpl
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.ContactGroups
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.Contacts
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.Group
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.Recipient
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets.TicketDetails

class ConsolidatedTicketRecipientsFragmentPresenterImpl(
        private val mConsolidatedTicketRecipientsFragmentView: ConsolidatedTicketRecipientsFragmentView?,
        private val mConsolidatedDataManager: ConsolidatedTicketDataManager
) : BasePresenterImpl(mConsolidatedTicketRecipientsFragmentView),
        ConsolidatedTicketRecipientsFragmentPresenter {

    override fun getRecipients(ticketDetails: TicketDetails) {
        mConsolidatedDataManager.getContacts(ticketDetails, object : ConsolidatedTicketRepository.GetContactsCallbacks {
            override fun onFailure() {
                mConsolidatedTicketRecipientsFragmentView?.onGetRecipientsFailure()
            }

            override fun onSuccess(response: Contacts) {
                // The contacts list is asserted non-null. An empty list shows the toast and skips
                // onGetRecipientsSuccess.
                if (response.contacts!!.isEmpty()) {
                    mConsolidatedTicketRecipientsFragmentView?.showNoRecipientsToast()
                } else {
                    mConsolidatedTicketRecipientsFragmentView?.onGetRecipientsSuccess(response)
                }
            }
        })
    }

    override fun getRecipientGroups(ticketDetails: TicketDetails) {
        mConsolidatedDataManager.getContactGroups(ticketDetails, object : ConsolidatedTicketRepository.GetContactGroupsCallbacks {
            override fun onFailure() {
                mConsolidatedTicketRecipientsFragmentView?.onGetRecipientGroupFailure()
            }

            override fun onSuccess(response: ContactGroups) {
                // Only a non-null empty group list shows the toast. A null contactGroups list
                // fails the check and is passed to onGetRecipientGroupSuccess as it is.
                if (response.contactGroups?.isEmpty() == true) {
                    mConsolidatedTicketRecipientsFragmentView?.showNoRecipientGroupToast()
                } else {
                    mConsolidatedTicketRecipientsFragmentView?.onGetRecipientGroupSuccess(response)
                }
            }
        })
    }

    /**
     * ticketId may be null and is forwarded unchanged. The view learns only success or failure,
     * with no response data.
     */
    override fun updateRecipients(mRecipientToBeAddedList: List<Recipient>, ticketId: String?) {
        mConsolidatedDataManager.updateRecipients(mRecipientToBeAddedList, ticketId, object :
                ConsolidatedTicketRepository.UpdateRecipientsCallbacks {
            override fun onFailure() {
                mConsolidatedTicketRecipientsFragmentView?.onUpdateRecipientsFailure()
            }

            override fun onSuccess() {
                mConsolidatedTicketRecipientsFragmentView?.onUpdateRecipientsSuccess()
            }
        })
    }

    override fun filterRecipientsLocally(searchKeyword: String, mRecipientList: List<Recipient>) {

        // Only this recipient filter trims the keyword. The group filter below matches the raw
        // keyword.
        val trimmedSearchKeyword = searchKeyword.trim();

        var recipientListLocal: ArrayList<Recipient> = ArrayList<Recipient>()

        // A blank keyword copies every recipient, so the view still receives the full list through
        // showFilteredRecipients.
        if (trimmedSearchKeyword.isBlank())
            for (recipient in mRecipientList) {
                recipientListLocal.add(recipient)
            }
        else {
            mRecipientList.forEach { recipient ->
                val combinedNameFL: String = recipient.firstName + " "+ recipient.lastName
                val combinedNameLF: String = recipient.lastName + " "+ recipient.firstName
                // Matching is a case-insensitive substring test on username, first name, last
                // name, email and both name orders. Username, first name, last name and email are
                // asserted non-null.
                if(recipient.username!!.contains(trimmedSearchKeyword, ignoreCase = true) ||
                        recipient.firstName!!.contains(trimmedSearchKeyword, ignoreCase = true) ||
                        recipient.lastName!!.contains(trimmedSearchKeyword, ignoreCase = true) ||
                        recipient.email!!.contains(trimmedSearchKeyword, ignoreCase = true) ||
                        combinedNameFL.contains(trimmedSearchKeyword, ignoreCase = true) ||
                        combinedNameLF.contains(trimmedSearchKeyword, ignoreCase = true)
                ) recipientListLocal.add(recipient)
            }
        }

        // When nothing matches, the view is cleared through clearFunction before the toast.
        // Example: keyword "zz" against recipients whose fields never contain "zz".
        if (recipientListLocal.isEmpty()) {
            mConsolidatedTicketRecipientsFragmentView?.clearFunction()
            mConsolidatedTicketRecipientsFragmentView?.showNoRecipientsToast()
        } else {
            mConsolidatedTicketRecipientsFragmentView?.showFilteredRecipients(recipientListLocal)
        }
    }

    override fun filterRecipientGroupsLocally(searchKeyword: String, mRecipientGroupList: ArrayList<Group>) {

        var recipientGroupListLocal: ArrayList<Group> = ArrayList<Group>()

        // A blank keyword copies every non-null group, and null entries are dropped.
        if (searchKeyword.isBlank())
            for (recipientGroup in mRecipientGroupList) {
                if (recipientGroup != null) {
                    recipientGroupListLocal.add(recipientGroup)
                }
            }
        else {
            mRecipientGroupList.forEach { recipientGroup ->
                if(recipientGroup?.name!!.contains(searchKeyword, ignoreCase = true)) {
                    recipientGroupListLocal.add(recipientGroup)
                }
            }
        }

        // Unlike the recipient filter, no clearFunction call is made when nothing matches, so only
        // the toast is shown.
        if (recipientGroupListLocal.isEmpty()) {
            mConsolidatedTicketRecipientsFragmentView?.showNoRecipientGroupToast()
        } else {
            mConsolidatedTicketRecipientsFragmentView?.showFilteredRecipientGroup(recipientGroupListLocal)
        }
    }

}
