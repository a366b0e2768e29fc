/*
 * Holds the account list, its category and the repository, and passes each position's item to a
 * row view through setupAccountRow.
 */
package com.dalvilio.cloudmobile.app.features.login

import com.dalvilio.cloudmobile.app.data.other.AccountManagerRepository

import java.util.ArrayList

class SavedAccountsListPresenter(
        val accountList: ArrayList<*>,
        val accountCategory: String,
        val amRepository: AccountManagerRepository) {

    val itemsCount: Int
        get() = accountList.size

    // Binds the account at the given position to the row view
    fun bindData( holder: SavedAccountsRowView?, position: Int) {
        // A null holder is skipped silently, while a null list element throws.
        holder?.setupAccountRow(accountList[position]!!, amRepository, accountCategory)
    }

    fun getAccount(position: Int): Any {
        return accountList[position]!!
    }
}
