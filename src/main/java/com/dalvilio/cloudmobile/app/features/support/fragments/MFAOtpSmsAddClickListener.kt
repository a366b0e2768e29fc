package com.dalvilio.cloudmobile.app.features.support.fragments

import android.view.View

/**
 * Chooses between the device-limit prompt and setting up another OTP app.
 */
class MFAOtpSmsAddClickListener(private val fragment: MFAOtpSmsConfigFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // With 5 OTP devices already registered, ask the user to delete one before adding another
        if (fragment.mDevices != null && fragment.mDevices!!.otpDevicesList!!.size == 5) {
            fragment.showDialogToDeleteOtpDevice(false)
        } else {
            // No loaded devices, or any count other than exactly 5, goes straight to other-apps
            // setup.
            fragment.goToOtherAppsConfigFragment()
        }
    }
}
