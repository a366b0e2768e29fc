/*
 * Click listener that forwards each tap to the given fragment's showPopUp method.
 */
package com.dalvilio.cloudmobile.app.features.ctTickets.search

import android.view.View

class NoDevicePermissionPopUpClickListener(private val fragment: NoDevicePermissionFragment) :
    View.OnClickListener {

    override fun onClick(view: View?) {
        fragment.showPopUp()
    }
}
