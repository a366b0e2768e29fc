/*
 * Closes the clicked dialog, then calls notifyDataSetChanged on the adapter so its list redraws;
 * with a null adapter only the dismiss happens.
 */
package com.dalvilio.cloudmobile.app.features.support.fragments

import android.content.DialogInterface
import com.dalvilio.cloudmobile.app.features.support.Adapter.SupportManageAdapter

class SupportManageDisableMfaClickListener(private val adapter: SupportManageAdapter?): DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        adapter?.notifyDataSetChanged()
    }
}
