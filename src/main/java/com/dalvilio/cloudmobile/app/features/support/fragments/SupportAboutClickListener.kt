/*
 * Each tap calls aboutClicked on the support fragment's presenter; the view argument is unused.
 */
package com.dalvilio.cloudmobile.app.features.support.fragments

import android.view.View

class SupportAboutClickListener(private val fragment: SupportFragment): View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.presenter.aboutClicked()
    }
}
