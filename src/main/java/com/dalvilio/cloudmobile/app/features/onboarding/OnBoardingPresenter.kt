/*
 * Actions that the onboarding fragments ask of their presenter.
 */
package com.dalvilio.cloudmobile.app.features.onboarding

interface OnBoardingPresenter {
    fun saveAccount()
    fun navigateUser()
    fun updateOnboardingPref()
    fun doNotSaveAccount()
}
