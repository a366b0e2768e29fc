/*
 * Presenter for a ticket filter screen that works on a TicketFilter the user is editing. It
 * compares that filter with a filter passed in earlier to decide which labels and buttons the view
 * shows. getAccounts and getCategories fetch lists through the data manager, and their callbacks
 * turn the results into de-duplicated string arrays for the view. Dates are stored on the filter
 * as yyyy-MM-dd strings, converted to and from zero-based Calendar months, and the start date is
 * kept no later than the end date. Every view call uses a safe call, so nothing happens while the
 * view reference is null.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.filter

import com.dalvilio.cloudmobile.app.data.datamanager.ConsolidatedTicketDataManager
import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketRepository
import com.dalvilio.cloudmobile.app.features.base.BasePresenterImpl
import com.dalvilio.cloudmobile.app.model.ctTickets.ConsolidatedTickets
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The view is a nullable var, so it can be set to null to stop callbacks from reaching it.
 */
class TicketFilterFragmentPresenterImpl(var mTicketFilterFragmentView: TicketFilterFragmentView?,
                                        val mConsolidatedDataManager: ConsolidatedTicketDataManager) :
        BasePresenterImpl(mTicketFilterFragmentView), TicketFilterFragmentPresenter {
    /**
     * Compares nine fields with ==, so account and device match according to their own equals.
     */
    private fun checkIfCurrentViewFilterObjectIsEqualToPassedInFilter(filterObject: ConsolidatedTickets.TicketFilter,
                                                                      passedFilterObject: ConsolidatedTickets.TicketFilter): Boolean {
        return (filterObject.status == passedFilterObject.status
                && filterObject.severity == passedFilterObject.severity
                && filterObject.classification == passedFilterObject.classification
                && filterObject.endDate == passedFilterObject.endDate
                && filterObject.startDate == passedFilterObject.startDate
                && filterObject.account == passedFilterObject.account
                && filterObject.device == passedFilterObject.device
                && filterObject.text == passedFilterObject.text
                && filterObject.showFavorites == passedFilterObject.showFavorites)
    }

    /**
     * Returns false only for three exact serviceLevel and type id pairs. For a null account every
     * comparison fails and the result is true. For example, serviceLevel "navigator" with type id
     * "cloud" matches no pair, so the result is true.
     */
    private fun doesAccountDisplaySeverities(account: ConsolidatedTickets.Account?): Boolean {
        return (account?.serviceLevel == "runway" && account?.type?.id == "cloud"
                || account?.serviceLevel == "runway" && account?.type?.id == "managed_gcp"
                || account?.serviceLevel == "navigator" && account?.type?.id == "azure").not()
    }

    /**
     * Labels are refreshed first, then the clear button, then the apply button; each step reads
     * only the filter arguments and openString.
     */
    override fun checkIfViewUpdateRequired(filterObject: ConsolidatedTickets.TicketFilter,
                                           passedFilterObject: ConsolidatedTickets.TicketFilter,
                                           openString: String) {
        if (filterObject.account == null) {
            mTicketFilterFragmentView?.setAccountTextToDefault()
        } else  {
            mTicketFilterFragmentView?.setAccountTextFromFilterObject(filterObject.account?.name)
        }
        if (filterObject.device == null) {
            mTicketFilterFragmentView?.setDeviceTextToDefault()
        } else {
            mTicketFilterFragmentView?.showDeviceName(filterObject.device?.name)
        }
        // A null or blank date shows the default text. Otherwise dashes become slashes, so a
        // yyyy-MM-dd value shows as yyyy/MM/dd.
        if (filterObject.startDate?.isNotBlank() == true) {
            mTicketFilterFragmentView?.setStartDateTextFromFilterObject(filterObject.startDate?.replace("-", "/"))
        } else {
            mTicketFilterFragmentView?.setStartDateTextToDefault()
        }
        if (filterObject.endDate?.isNotBlank() == true) {
            mTicketFilterFragmentView?.setEndDateTextFromFilterObject(filterObject.endDate?.replace("-", "/"))
        } else {
            mTicketFilterFragmentView?.setEndDateTextToDefault()
        }
        if (filterObject.showFavorites == true) {
            mTicketFilterFragmentView?.enableShowFavorites(true)
        } else  {
            mTicketFilterFragmentView?.enableShowFavorites(false)
        }
        // The clear button is hidden only when the filter matches the default state. A null
        // showFavorites or an empty date string counts as changed, and text is not checked here.
        if (filterObject.account == null
                && filterObject.device == null
                && filterObject.startDate == null
                && filterObject.endDate == null
                && filterObject.classification == null
                && filterObject.severity == null
                && filterObject.showFavorites == false
                && filterObject.status == openString) {
            mTicketFilterFragmentView?.hideClearFilterButton()
        } else {
            mTicketFilterFragmentView?.showClearFilterButton()
        }
        // Apply is offered only when the edited filter differs from the one passed in.
        if (checkIfCurrentViewFilterObjectIsEqualToPassedInFilter(filterObject, passedFilterObject)) {
            mTicketFilterFragmentView?.hideApplyFilterButton()
        }  else {
           mTicketFilterFragmentView?.showApplyFilterButton()
        }
    }

    /**
     * Pools the non-null severities of every account that shows severities. An empty pool is still
     * reported as a success, with an empty array.
     */
    fun filterAccountsForSeverities(response: ConsolidatedTickets.Accounts) {
        var severitiesList = mutableListOf<String>()
        response.accounts?.forEach {
            if (doesAccountDisplaySeverities(it)) {
                it?.severities?.filterNotNull()?.let { severities ->
                        severitiesList.addAll(severities) }
            }
        }
        if (severitiesList.size > 0) {
            // distinct keeps first-seen order, so ["P1","P2"] and ["P2","P3"] become
            // ["P1","P2","P3"].
            severitiesList = severitiesList.distinct().toTypedArray().toMutableList()
            mTicketFilterFragmentView?.onGetAccountsSuccess(severitiesList.toTypedArray())
        } else  {
            mTicketFilterFragmentView?.onGetAccountsSuccess(arrayOf())
        }
    }

    /**
     * A failure goes straight to the view; a success is reduced to a severity list by
     * filterAccountsForSeverities.
     */
    override fun getAccounts() {
        mConsolidatedDataManager.getAccounts(object : ConsolidatedTicketRepository.GetAccountsCallbacks {
            override fun onFailure() {
                mTicketFilterFragmentView?.onGetAccountsFailure()
            }

            override fun onSuccess(response: ConsolidatedTickets.Accounts) {
                filterAccountsForSeverities(response)
            }
        })
    }

    override fun getCategories() {
        mConsolidatedDataManager.getCategories(object : ConsolidatedTicketRepository.GetCategoriesCallbacks {
            override fun onFailure() {
               mTicketFilterFragmentView?.onGetCategoryFailure()
            }

            override fun onSuccess(categories: ConsolidatedTickets.Categories) {
                // Only non-null classifications are kept, and an empty result is reported to the
                // view as a failure.
                val mutableCategoriesListToSort = mutableListOf<String>()
                categories.categories?.forEach {
                    it?.classification?.let { nonnullCategory -> mutableCategoriesListToSort.add(nonnullCategory) }
                }
                if (mutableCategoriesListToSort.size != 0) {
                    // "Incident" first, "Service Request" last, the rest alphabetically
                    val sortedCategoriesList = mutableCategoriesListToSort.distinct().sortedWith(Comparator { a, b ->
                        if (a == "Incident" && b != "Incident") -1
                        else if (b == "Incident" && a != "Incident") 1
                        else if (a == "Service Request" && b != "Service Request") 1
                        else if (b == "Service Request" && a != "Service Request") -1
                        else {
                            // Ties fall back to case-sensitive String.compareTo, so uppercase
                            // names sort before lowercase ones. For example, "Change", "Incident",
                            // "Service Request", "Alert" sorts to Incident, Alert, Change, Service
                            // Request.
                            a.compareTo(b)
                        }
                    })
                    mTicketFilterFragmentView?.onGetCategorySuccess(sortedCategoriesList.toTypedArray())
                } else {
                    mTicketFilterFragmentView?.onGetCategoryFailure()
                }
            }
        })
    }

    /**
     * Splits the stored date on dashes and subtracts one from the month, because Calendar months
     * start at zero. For example, yyyy-03-15 gives [yyyy, 2, 15]. A null or blank date returns
     * null.
     */
    override fun getSelectedDateArray(isStart: Boolean, filterObject: ConsolidatedTickets.TicketFilter): Array<Int>? {
        // Returns an array of dates in "Calendar" format
        val date = if (isStart) filterObject.startDate else filterObject.endDate
        if (date?.isNotBlank() == true) {
            val splitDate = date.split("-")
            return arrayOf(splitDate[0].toInt(), splitDate[1].toInt() - 1, splitDate[2].toInt())
        } else {
            return null
        }
    }

    /**
     * With an account selected, its own severities are shown only if that account shows severities
     * and has more than one. Without an account, the pooled list passed in is used under the same
     * more-than-one rule.
     */
    fun onDetermineSeveritiesVisibility(mFilterObject: ConsolidatedTickets.TicketFilter, severties: Array<String>) {
        if (mFilterObject.account != null) {
            if (doesAccountDisplaySeverities(mFilterObject.account)) {
                mFilterObject.account?.severities?.toTypedArray<String?>()?.requireNoNulls()?.let {
                    if (it.size > 1) {
                        mTicketFilterFragmentView?.showSeverities(it)
                    }  else {
                        mTicketFilterFragmentView?.hideSeverities()
                    }
                } ?: mTicketFilterFragmentView?.hideSeverities()
            } else{
                mTicketFilterFragmentView?.hideSeverities()
            }

        } else if (severties.size > 1) {
            mTicketFilterFragmentView?.showSeverities(severties)
        } else {
           mTicketFilterFragmentView?.hideSeverities()
        }
    }

    /**
     * Choosing the view-all label passes null in place of the label.
     */
    override fun onSearchFilterListItemClicked(filterType: Int, string: String, viewAllString: String) {
        // 0: status list, 1: classification list, otherwise severity list
        when (filterType) {
            0 -> mTicketFilterFragmentView?.onItemSelectedInStatusList(if (string == viewAllString) null else string)
            1 ->  mTicketFilterFragmentView?.onItemSelectedInClassificationList(if (string == viewAllString) null else string)
            else -> mTicketFilterFragmentView?.onItemSelectedInSeverityList(if (string == viewAllString) null else string)
        }
    }

    /**
     * Updates the name only when a device is set and leaves the current text as it is otherwise.
     */
    override fun updateDeviceSection(filterObject: ConsolidatedTickets.TicketFilter) {
        if  (filterObject.device != null) {
            mTicketFilterFragmentView?.showDeviceName(filterObject.device?.name)
        }
    }

    /**
     * The month argument is zero-based, as Calendar.set expects. The formatter writes it back
     * one-based in yyyy-MM-dd form with a US locale.
     */
    override fun updateFilterObjectModifiedDateAndRefreshViews(isStart: Boolean, year: Int, month: Int, dayOfMonth: Int, filterObject: ConsolidatedTickets.TicketFilter) {
        val updatedDate = Calendar.getInstance()
        updatedDate.set(year, month, dayOfMonth)
        val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val updatedDateString = dateFormatter.format(updatedDate.time)
        if (isStart) {
            filterObject.startDate = updatedDateString
            // If the new start falls after the stored end, the end is moved to the new start so
            // the range stays ordered.
            if (filterObject.endDate != null && filterObject.endDate?.isNotBlank() == true) {
                val endDateString = filterObject.endDate?.split("-")
                val calendar = Calendar.getInstance()
                calendar.set(endDateString!![0].toInt(), endDateString[1].toInt() - 1, endDateString[2].toInt())
                val compendDate = calendar.timeInMillis
                val updatedDate = updatedDate.timeInMillis
                if (compendDate < updatedDate) {
                    filterObject.endDate = updatedDateString
                }
            }
        } else {
            // Mirror case: an end date earlier than the stored start moves the start to the new
            // end.
            filterObject.endDate = updatedDateString
            if (filterObject.startDate != null && filterObject.startDate?.isNotBlank() == true) {
                val startDateString = filterObject.startDate?.split("-")
                val calendar = Calendar.getInstance()
                calendar.set(startDateString!![0].toInt(), startDateString[1].toInt() - 1, startDateString[2].toInt())
                val calendarDate = calendar.timeInMillis
                val updatedDate = updatedDate.timeInMillis
                if (calendarDate > updatedDate) {
                    filterObject.startDate = updatedDateString
                }
            }
        }
        // The view is refreshed only after the filter has been changed, so it reads the corrected
        // range.
        mTicketFilterFragmentView?.updateViews()
    }
}
