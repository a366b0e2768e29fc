/*
 * Each tap asks the MFA settings fragment to show its type picker dialog.
 */
package com.dalvilio.cloudmobile.app.features.support.fragments

import android.view.View

class MFASettingsTypePickerClickListener(private val fragment: MFASettingsFragment): View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.showMFATypePickerDialog()
    }
}
