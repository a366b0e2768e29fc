/*
 * Receives the picked option's string resource id and its accompanying bundle, which may be null.
 */
package com.dalvilio.cloudmobile.ui

import android.os.Bundle

interface OnDownSheetFinishedListener {
    fun onDownSheetFinished(stringId: Int, bundle: Bundle?)
}
