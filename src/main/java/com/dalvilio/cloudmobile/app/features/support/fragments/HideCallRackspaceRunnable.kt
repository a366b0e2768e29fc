/*
 * Hides the listener's divider and the call button inside its view; the download listener posts it
 * to the UI thread.
 */
package com.dalvilio.cloudmobile.app.features.support.fragments

import android.view.View
import com.dalvilio.cloudmobile.app.R

class HideCallRackspaceRunnable(private val listener: SupportNumbersDownloadListener) : Runnable {
    override fun run() {
        listener.dividerView.visibility = View.GONE
        listener.view.findViewById<View>(R.id.call_rackspace_btn).visibility = View.GONE
    }
}
