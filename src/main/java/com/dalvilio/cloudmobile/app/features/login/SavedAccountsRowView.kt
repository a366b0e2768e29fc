/*
 * Row contract that lets the presenter fill a row without knowing its views.
 */
package com.dalvilio.cloudmobile.app.features.login

import com.dalvilio.cloudmobile.app.data.other.AccountManagerRepository

interface SavedAccountsRowView {
    fun setupAccountRow(account: Any, amRepository: AccountManagerRepository, category: String)

    fun showPasswordResetFields()
}
