/*
 * Paints an activity's toolbar background and status bar with color resources. The class holds no
 * state, so each call works on its own. The two dark methods do the same thing and differ only in
 * which Toolbar class they accept. The filter-screen variant also sets the title color.
 */
package com.dalvilio.cloudmobile.app

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import androidx.appcompat.widget.Toolbar
import com.dalvilio.cloudmobile.R

class DarkTheme {

    fun setDarkTheme(currentActivity: Activity, toolbar: Toolbar) {
        toolbar.background = ColorDrawable(currentActivity.resources.getColor(R.color.theme_black))
        val window = currentActivity.window
        window.statusBarColor = currentActivity.resources.getColor(R.color.theme_black)

    }

    /**
     * Does the same as setDarkTheme, for the framework android.widget.Toolbar rather than the
     * AppCompat one.
     */
    fun setDarkThemeColor(currentActivity: Activity, toolbar: android.widget.Toolbar) {
        toolbar.background = ColorDrawable(currentActivity.resources.getColor(R.color.theme_black))
        val window = currentActivity.window
        window.statusBarColor = currentActivity.resources.getColor(R.color.theme_black)

    }

    /**
     * Only the toolbar is light here; the status bar stays black, and the title gets the primary
     * text color so it can be read on the lighter background.
     */
    fun setThemeForFilterScreen(currentActivity: Activity, toolbar: Toolbar) {
        toolbar.background = ColorDrawable(currentActivity.resources.getColor(R.color.theme_white_statusBarBlack))
        val window = currentActivity.window
        window.statusBarColor = currentActivity.resources.getColor(R.color.theme_black)
        toolbar.setTitleTextColor(currentActivity.resources.getColor(R.color.primaryTextColor))

    }
}
