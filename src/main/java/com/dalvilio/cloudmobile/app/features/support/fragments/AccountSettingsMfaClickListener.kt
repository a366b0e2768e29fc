/*
 * Each tap calls mfaButtonClicked on the fragment's presenter; the tapped view argument is unused.
 */
package com.dalvilio.cloudmobile.app.features.support.fragments

import android.view.View

class AccountSettingsMfaClickListener(private val fragment: AccountSettingsFragment): View.OnClickListener{
    override fun onClick(view: View?) {
        fragment.presenter.mfaButtonClicked()
    }
}
