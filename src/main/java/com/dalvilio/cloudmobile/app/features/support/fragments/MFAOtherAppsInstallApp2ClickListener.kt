/*
 * Each tap calls doInstallApp2 on the other-apps config fragment; the tapped view is ignored.
 */
package com.dalvilio.cloudmobile.app.features.support.fragments

import android.view.View

class MFAOtherAppsInstallApp2ClickListener(private val fragment: MFAOtherAppsConfigFragmment): View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.doInstallApp2()
    }
}
