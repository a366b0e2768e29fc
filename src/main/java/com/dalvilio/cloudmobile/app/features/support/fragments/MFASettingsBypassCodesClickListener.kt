package com.dalvilio.cloudmobile.app.features.support.fragments

import android.view.View

/**
 * Branches on the user's MFA state, so mUser must be set before any tap.
 */
class MFASettingsBypassCodesClickListener(private val fragment: MFASettingsFragment): View.OnClickListener {
    override fun onClick(view: View?) {
        // Without multi-factor authentication, show the dialog without codes; otherwise generate new bypass codes
        if (!fragment.mUser!!.isMultiFactorEnabled) {
            fragment.showDialogWithBypassCodes(null, false)
        } else {
            fragment.doGenerateBypassCodes()
        }
    }
}
