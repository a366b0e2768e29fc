/*
 * Holds at most one dialog. Showing while one is up does nothing; dismissing closes it and drops
 * it, so the next show builds a new one.
 */
package com.dalvilio.cloudmobile.app.widgets

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/**
 * A borderless dialog holding a spinning progress bar, shown while a call runs.
 */
class ProgressBarDialog(private val mContext: Context, message: String?) {

    private var mDialog: Dialog? = null

    fun showProgressDialog() {
        if (mDialog?.isShowing == true) {
            return
        }
        val dialog = Dialog(mContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(ProgressBar(mContext))
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The Back key cannot close it; only dismissProgressDialog does.
        dialog.setCancelable(false)
        dialog.show()
        mDialog = dialog
    }

    fun dismissProgressDialog() {
        mDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        mDialog = null
    }
}
