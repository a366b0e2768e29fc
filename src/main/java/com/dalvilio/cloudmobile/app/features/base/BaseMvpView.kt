/*
 * Declares the view operations presenters call on a screen; when callers leave out toastLength, it
 * defaults to 0.
 */
package com.dalvilio.cloudmobile.app.features.base

import android.view.View
import androidx.annotation.StringRes

interface BaseMvpView {

    fun isNetworkConnected(): Boolean

    fun showToast(@StringRes message: Int, toastLength: Int = 0)

    fun hideKeyboard(view: View?)

    fun showSnackbar(@StringRes message: Int)

    fun showProgressDialog()

    fun hideProgressDialog()
}
