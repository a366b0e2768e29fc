package com.dalvilio.cloudmobile.app.data.pref

import android.content.SharedPreferences

/** PrefRepository backed by SharedPreferences. */
class PrefRepositoryImpl(val sharedPreferences: SharedPreferences) :
    PrefRepository {

    /** Key to get the "First Open of App" from SharedPreferences. */
    @JvmField
    val PREF_KEY_APP_FIRST_LAUNCH = "PREF_KEY_APP_FIRST_LAUNCH"

    /** Key to get the "User Action of Saving the User's Account" from SharedPreferences. */
    @JvmField
    val PREF_KEY_SAVE_USER_ACCOUNT = "PREF_KEY_SAVE_USER_ACCOUNT"

    /** Key to get the "User Session is valid or expired" from SharedPreferences. */
    @JvmField
    val PREF_KEY_USER_SESSION_VALID = "PREF_KEY_USER_SESSION_VALID"

    /** Key to get the "Staging Environment toggle status" from SharedPreferences. */
    @JvmField
    val PREF_KEY_APP_ENVIRONMENT_STAGING = "PREF_KEY_APP_ENVIRONMENT_STAGING"

    /** Key to get the "status of showing or hiding the PIN". */
    @JvmField
    val PREF_KEY_APP_SHOULD_HIDE_PHONE_PIN = "PREF_KEY_APP_SHOULD_HIDE_PHONE_PIN"


    /**
     * Check if this is the first open of this app. Uses SharedPreferences property
     * "PREF_KEY_APP_FIRST_LAUNCH".
     */
    override fun isAppFirstOpen(): Boolean {
        // First open depends only on whether the key exists, not on its value, so any stored value
        // marks onboarding as done.
        return !sharedPreferences.contains(PREF_KEY_APP_FIRST_LAUNCH)
    }

    /** Save whether the Staging environment is selected. */
    override fun doSaveStagingEnvPref(isStaging: Boolean) {
        // apply() updates the in-memory map at once, so reads on this instance see the value
        // before the disk write finishes.
        sharedPreferences.edit().putBoolean(PREF_KEY_APP_ENVIRONMENT_STAGING, isStaging).apply()
    }

    /**
     * Update the PREF_KEY_APP_FIRST_LAUNCH Pref value after onboarding.
     */
    override fun updateOnboardingPref() {
        // The stored false is never read back; writing the key at all is what ends first-open.
        sharedPreferences.edit().putBoolean(PREF_KEY_APP_FIRST_LAUNCH, false).apply()
    }

    /** Save whether the user's account should be saved. */
    override fun doSaveUserAccount(value: Boolean) {
        sharedPreferences.edit().putBoolean(PREF_KEY_SAVE_USER_ACCOUNT, value).apply()
    }

    /** Check whether the user's account should be saved. */
    override fun shouldSaveUserAccountOrNot(): Boolean {
        // Defaults to false, so nothing is saved until the user opts in.
        return sharedPreferences.getBoolean(PREF_KEY_SAVE_USER_ACCOUNT, false)
    }

    /** Check if the Session is still valid or not. */
    override fun isSessionValid(): Boolean {
        // A missing key reads as false, so the session counts as invalid until the key is written.
        return sharedPreferences.getBoolean(PREF_KEY_USER_SESSION_VALID, false)
    }

    /** Save whether the phone's PIN is to be hidden according to the user choice. */
    override fun shouldHidePhonePin(hide: Boolean) {
        sharedPreferences.edit().putBoolean(PREF_KEY_APP_SHOULD_HIDE_PHONE_PIN, hide).apply()
    }
}
