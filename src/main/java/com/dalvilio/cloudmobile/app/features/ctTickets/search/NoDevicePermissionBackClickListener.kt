/*
 * Click listener that empties the given fragment's whole back stack, popping every entry
 * inclusively, when tapped.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.search

import android.view.View

import androidx.fragment.app.FragmentManager

class NoDevicePermissionBackClickListener(private val fragment: NoDevicePermissionFragment) :
    View.OnClickListener {

    override fun onClick(view: View?) {
        fragment.fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}
