/*
 * Writes the onboarding and save-account preferences through PrefRepositoryImpl, then tells the
 * view to open the login screen. The two account choices differ only in the stored flag.
 */
package com.dalvilio.cloudmobile.app.features.onboarding

import com.dalvilio.cloudmobile.app.data.pref.PrefRepositoryImpl

class OnBoardingPresenterImpl(private val onBoardingView: OnBoardingView,
                              private val prefRepository: PrefRepositoryImpl) : OnBoardingPresenter {

    override fun saveAccount() {
        prefRepository.doSaveUserAccount(true)
        navigateUser()
    }

    override fun doNotSaveAccount() {
        prefRepository.doSaveUserAccount(false)
        navigateUser()
    }

    /**
     * Both account choices end here after the flag is written.
     */
    override fun navigateUser() {
        onBoardingView.goToLoginScreen()
    }

    override fun updateOnboardingPref() {
        prefRepository.updateOnboardingPref()
    }
}
