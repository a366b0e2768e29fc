/*
 * Decides where the splash screen goes once remote config arrives. A required update with a change
 * log shows the forced-update dialog. Otherwise a first launch goes to onboarding, a valid session
 * goes to the main screen and anything else goes to login, after which the splash closes. It also
 * stores the remote phone-pin flag and the staging choice in preferences.
 */
package com.dalvilio.cloudmobile.app.features.splashscreen

import com.dalvilio.cloudmobile.app.data.pref.PrefRepository
import com.dalvilio.cloudmobile.app.data.remote.splashscreen.SplashScreenRepository
import com.dalvilio.cloudmobile.app.features.base.BasePresenterImpl

class SplashScreenPresenterImpl(splashScreenView: SplashScreenView?,
                                mPrefRepository: PrefRepository,
                                mSplashScreenRepo: SplashScreenRepository)
    : BasePresenterImpl(splashScreenView), SplashScreenPresenter {
    /**
     * Nulled in onDetach, and every callback reaches the view through safe calls, so a result that
     * arrives after detach does nothing.
     */
    var mSplashScreenView : SplashScreenView? = splashScreenView
    val mPrefRepository : PrefRepository = mPrefRepository
    val mSplashScreenRepo : SplashScreenRepository = mSplashScreenRepo

    override fun redirectUser() {
        mSplashScreenRepo.getLatestRemoteConfig(object: SplashScreenRepository.RemoteConfigChecker{
            override fun isForceUpgradeRequired(isRequired: Boolean, changeLog: String) {
                // depending on the result from mSplashScreenRepo, show the forced upgrade dialog or redirect user to onboarding, main activity or login
                if (isRequired && changeLog.isNotEmpty()) {
                    // A required flag with an empty change log falls through to normal routing
                    // instead of showing the dialog.
                    mSplashScreenView?.showForceUpdateDialog(changeLog)
                } else {
                    // First-open is checked before the session, so a first launch goes to
                    // onboarding even when a session is valid.
                    if (mPrefRepository.isAppFirstOpen()) {
                        mSplashScreenView?.showOnboarding()
                    } else if(mPrefRepository.isSessionValid()){
                        mSplashScreenView?.showMainActivity()
                    } else {
                        mSplashScreenView?.showLoginScreen()
                    }
                    // Only the routing branch finishes the splash; the update branch leaves it
                    // open behind the dialog.
                    mSplashScreenView?.finishSplashScreen()
                }
            }

            override fun shouldHidePhonePin(shouldHide: Boolean) {
                // Passes the remote flag straight to preferences without affecting routing.
                mPrefRepository.shouldHidePhonePin(shouldHide)
            }
        })
    }

    override fun saveStagingPref(isStaging: Boolean) {
        mPrefRepository.doSaveStagingEnvPref(isStaging)
    }

    override fun onDetach() {
        super.onDetach()
        mSplashScreenView = null
    }
}
