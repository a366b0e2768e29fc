/*
 * Each tap calls doInstallApp1 on the other-apps config fragment; the tapped view is ignored.
 */
package com.dalvilio.cloudmobile.app.features.support.fragments

import android.view.View

class MFAOtherAppsInstallApp1ClickListener(private val fragment: MFAOtherAppsConfigFragmment): View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.doInstallApp1()
    }
}
