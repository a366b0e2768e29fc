/*
 * Each tap calls callRackSpaceClicked on the support fragment's presenter, ignoring the tapped
 * view.
 */
package com.dalvilio.cloudmobile.app.features.support.fragments

import android.view.View

class SupportCallRackspaceClickListener(private val fragment: SupportFragment): View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.presenter.callRackSpaceClicked()
    }
}
