/*
 * Merges the preference, saved-account and login contracts into one interface, so that a single
 * object can serve all three.
 */
package com.dalvilio.cloudmobile.app.data.datamanager

import com.dalvilio.cloudmobile.app.data.other.AccountManagerRepository
import com.dalvilio.cloudmobile.app.data.pref.PrefRepository
import com.dalvilio.cloudmobile.app.data.remote.login.LoginRepository

interface LoginDataManager: PrefRepository, AccountManagerRepository, LoginRepository {
}
