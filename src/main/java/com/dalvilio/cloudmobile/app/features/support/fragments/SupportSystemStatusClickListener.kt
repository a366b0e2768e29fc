/*
 * Each tap calls systemStatusClicked on the support fragment's presenter, ignoring the tapped
 * view.
 */
package com.dalvilio.cloudmobile.app.features.support.fragments

import android.view.View

class SupportSystemStatusClickListener(private val fragment: SupportFragment): View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.presenter.systemStatusClicked()
    }
}
