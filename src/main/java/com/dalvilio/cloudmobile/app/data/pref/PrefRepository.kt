/*
 * Declares reading and saving of boolean app settings.
 */
package com.dalvilio.cloudmobile.app.data.pref

interface PrefRepository {
    /**
     * In the SharedPreferences implementation, true until updateOnboardingPref runs.
     */
    fun isAppFirstOpen(): Boolean
    fun doSaveStagingEnvPref(isStaging: Boolean)
    fun updateOnboardingPref()
    fun doSaveUserAccount(value: Boolean)
    fun shouldSaveUserAccountOrNot(): Boolean
    fun isSessionValid(): Boolean
    fun shouldHidePhonePin(hide: Boolean)
}
