/*
 * Reports whether an active network exists and is connected; no active network gives false.
 */
package com.dalvilio.cloudmobile.app.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUitls {

    fun isNetworkConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }
}
