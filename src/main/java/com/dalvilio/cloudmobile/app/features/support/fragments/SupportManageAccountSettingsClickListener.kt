/*
 * Each tap calls onClickAccountSettings directly on the manage account fragment, not through a
 * presenter.
 */
package com.dalvilio.cloudmobile.app.features.support.fragments

import android.view.View

class SupportManageAccountSettingsClickListener(private val fragment: SupportManageAccountFragment): View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.onClickAccountSettings()
    }
}
