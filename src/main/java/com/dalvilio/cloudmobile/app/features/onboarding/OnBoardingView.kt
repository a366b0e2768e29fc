/*
 * Callback the presenter uses to send the user on to login.
 */
package com.dalvilio.cloudmobile.app.features.onboarding

interface OnBoardingView {
    fun goToLoginScreen()
}
