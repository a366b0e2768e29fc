/*
 * Each tap calls onClickLogout on the manage account fragment, ignoring the view passed in.
 */
package com.dalvilio.cloudmobile.app.features.support.fragments

import android.view.View

class SupportManageLogoutClickListener(private val fragment: SupportManageAccountFragment): View.OnClickListener{
    override fun onClick(view: View?) {
        fragment.onClickLogout()
    }
}
