/*
 * Declares the callbacks a presenter uses to drive the ticket filter screen. They cover the
 * results of loading accounts and categories, and filling the account, date and device fields or
 * resetting them to defaults. They also cover list selections and showing or hiding the apply,
 * clear and severity controls.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.filter

import com.dalvilio.cloudmobile.app.features.base.BaseMvpView

interface TicketFilterFragmentView: BaseMvpView {

    fun onGetAccountsFailure()
    fun onGetAccountsSuccess(severitiesArray: Array<String>)
    fun hideApplyFilterButton()
    fun updateViews()
    fun onGetCategoryFailure()
    fun onGetCategorySuccess(categoryArray: Array<String>)
    fun onItemSelectedInSeverityList(item: String?)
    fun showApplyFilterButton()
    fun showClearFilterButton()
    fun setAccountTextFromFilterObject(account: String?)
    fun setStartDateTextFromFilterObject(startDate: String?)
    fun setEndDateTextFromFilterObject(endDate: String?)
    fun setAccountTextToDefault()
    fun setStartDateTextToDefault()
    fun setEndDateTextToDefault()
    fun enableShowFavorites(isShowMyFavoriteTicketsOnly: Boolean)
    fun onItemSelectedInStatusList(item: String?)
    fun onItemSelectedInClassificationList(item: String?)
    fun hideClearFilterButton()
    fun setDeviceTextToDefault()
    fun showDeviceName(serverName: String?)
    /**
     * Paired with hideSeverities, which takes no data and only removes the severity choices.
     */
    fun showSeverities(severitiesArray: Array<String>)
    fun hideSeverities()
}
