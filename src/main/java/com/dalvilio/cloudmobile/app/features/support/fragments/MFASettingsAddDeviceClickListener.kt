/*
 * Each tap calls onClickAddMFADevice on the MFA settings fragment, whatever view was tapped.
 */
package com.dalvilio.cloudmobile.app.features.support.fragments

import android.view.View

class MFASettingsAddDeviceClickListener(private val fragment: MFASettingsFragment): View.OnClickListener{
    override fun onClick(view: View?) {
        fragment.onClickAddMFADevice()
    }
}
