/*
 * Each tap calls supportPinClicked on the fragment's presenter, whatever view was passed in.
 */
package com.dalvilio.cloudmobile.app.features.support.fragments

import android.view.View

class AccountSettingsPinClickListener(private val fragment: AccountSettingsFragment): View.OnClickListener{
    override fun onClick(view: View?) {
        fragment.presenter.supportPinClicked()
    }
}
