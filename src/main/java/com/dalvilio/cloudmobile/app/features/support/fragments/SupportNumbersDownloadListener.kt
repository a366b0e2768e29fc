package com.dalvilio.cloudmobile.app.features.support.fragments

import android.view.View
import com.dalvilio.cloudmobile.app.data.remote.support.SupportService
import com.dalvilio.cloudmobile.app.utils.EspressoIdling
import com.dalvilio.cloudmobile.models.SupportNumber

/**
 * Receives the support-numbers result and keeps the views needed to hide the call button.
 */
class SupportNumbersDownloadListener(
    private val fragment: SupportFragment,
    val dividerView: View,
    val view: View
    ) : SupportService.SupportNumbersCallbackInterface {

    /**
     * The counter drops on every completion, empty or not, so the test idle count stays balanced.
     */
    override fun onDownloadFinished(numbersList: ArrayList<SupportNumber>) {
        // Decrement the espresso idling counter now that the download has finished
        EspressoIdling.decrement()

        // If we got back an empty list, then there is no number we can call on the phone, so
        // hide the "Call Rackspace" button and the divider above the button.
        if (numbersList.size <= 0) {
            // View changes are posted to the UI thread; nothing is posted once the fragment is
            // detached from its activity.
            fragment.activity?.runOnUiThread(HideCallRackspaceRunnable(this))
        }
    }
}
