package com.dalvilio.cloudmobile.app.data.remote.splashscreen

import com.dalvilio.cloudmobile.app.data.remote.splashscreen.SplashScreenRepository.RemoteConfigChecker
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class SplashScreenRepositoryImpl : SplashScreenRepository {

    private val remoteConfig = FirebaseRemoteConfig.getInstance()

    // Key for an app property. It defines whether the phone pin should be hidden.
    private val APP_SHOULD_HIDE_PHONE_PIN = "app_should_hide_phone_pin"

    // Key for app property. This defines whether the app forces the user to upgrade
    // to the latest version of the app.  It is also dependent on the value of
    // APP_LATEST_VERSION_CODE being greater than the current app version code.
    private val APP_IS_FORCE_UPDATE_REQUIRED = "app_is_force_update_required"

    // Key for an app property. It defines the latest version of the app.
    private val APP_LATEST_VERSION_CODE = "app_latest_version_code"

    // Key for an app property. It defines the changelog for an app version.
    private val APP_LATEST_VERSION_CHANGE_LOG = "app_latest_version_change_log"


    /**
     * This reads the active values, which are the fetched ones if a fetch was activated and
     * otherwise the defaults set in getLatestRemoteConfig.
     */
    private fun processLatestRemoteConfig(callback: RemoteConfigChecker) {
        // Report whether the phone pin should be hidden.
        callback.shouldHidePhonePin(remoteConfig.getBoolean(APP_SHOULD_HIDE_PHONE_PIN))

        // Check to see if forcing the user to upgrade is necessary.
        val isForceUpdateRequired = remoteConfig.getString(APP_IS_FORCE_UPDATE_REQUIRED)?.toBoolean()!!
        // If it is, check if the current app version code is less than the latest version code as defined in
        // the remote config.
        if (isForceUpdateRequired) {
            // The version code is stored as a string, so toLong throws NumberFormatException if it
            // is not a whole number.
            val latestVersionCode = remoteConfig.getString(APP_LATEST_VERSION_CODE).toLong()
            // 4722 is the current app version code.
            if (4722 < latestVersionCode) {
                callback.isForceUpgradeRequired(true, remoteConfig.getString(APP_LATEST_VERSION_CHANGE_LOG))
            } else {
                callback.isForceUpgradeRequired(false, "")
            }
        } else {
            callback.isForceUpgradeRequired(false, "")
        }
    }

    override fun getLatestRemoteConfig(callback: RemoteConfigChecker) {
        // Set up the firebase remote config service.
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        // These defaults keep every key readable before any fetch succeeds. With force update
        // false by default, no upgrade is forced until the remote value says so.
        val remoteConfigDefaults = HashMap<String, Any?>()
        remoteConfigDefaults[APP_SHOULD_HIDE_PHONE_PIN] = false
        remoteConfigDefaults[APP_IS_FORCE_UPDATE_REQUIRED] = false
        remoteConfigDefaults[APP_LATEST_VERSION_CODE] = "1000"
        remoteConfigDefaults[APP_LATEST_VERSION_CHANGE_LOG] = "Many changes"

        firebaseRemoteConfig.setDefaults(remoteConfigDefaults)
        doAsync {
            // The argument is the cache expiration in seconds, so values fetched within the last
            // 15 minutes come from the cache instead of the network.
            firebaseRemoteConfig.fetch(900).addOnCompleteListener {
                if (it.isSuccessful) {
                    // Only a successful fetch is activated. After a failure, the previously active
                    // values or the defaults stay in force.
                    firebaseRemoteConfig.activateFetched()
                }
                // This runs whether or not the fetch succeeded, so the callback always gets an
                // answer.
                uiThread {
                    processLatestRemoteConfig(callback)
                }
            }
        }
    }
}
