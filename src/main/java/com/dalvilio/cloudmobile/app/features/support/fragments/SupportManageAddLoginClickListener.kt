/*
 * On each tap the fragment's clearList runs before onClickAddLogin, always in that order.
 */
package com.dalvilio.cloudmobile.app.features.support.fragments

import android.view.View

class SupportManageAddLoginClickListener(private val fragment: SupportManageAccountFragment): View.OnClickListener{
    override fun onClick(view: View?) {
        fragment.clearList()
        fragment.onClickAddLogin()
    }
}
