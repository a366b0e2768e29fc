package com.dalvilio.cloudmobile.app.features.support.fragments

import android.view.View
import com.dalvilio.cloudmobile.app.model.support.mfa.MFAType

/**
 * Either starts adding an SMS number or asks to replace the existing one.
 */
class MFAOtpSmsChangeClickListener(private val fragment: MFAOtpSmsConfigFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // If there is an SMS device, warn the user they will be replacing it and ask them if they
        // want to proceed.  If there is no SMS device, go right to the step to add a new number.
        if (fragment.mDevices == null || fragment.mDevices!!.smsDevicesList!!.size <= 0) {
            fragment.showConfigDialog(false, MFAType.SMS, true)
        } else {
            // Only the first SMS device's id is passed; the check above guarantees the list has
            // one.
            fragment.showDialogToDeleteOldSmsNumber(fragment.mDevices!!.smsDevicesList!![0].id)
        }
    }
}
