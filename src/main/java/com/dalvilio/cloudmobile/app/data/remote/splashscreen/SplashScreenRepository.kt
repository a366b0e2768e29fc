/*
 * A remote-config lookup whose callback reports the force-upgrade decision with its changelog and
 * whether to hide the phone PIN.
 */
package com.dalvilio.cloudmobile.app.data.remote.splashscreen

interface SplashScreenRepository {

    fun getLatestRemoteConfig(callback: RemoteConfigChecker)

    interface RemoteConfigChecker {
        fun isForceUpgradeRequired(isRequired: Boolean, changeLog: String)
        fun shouldHidePhonePin(shouldHide: Boolean)
    }

}
