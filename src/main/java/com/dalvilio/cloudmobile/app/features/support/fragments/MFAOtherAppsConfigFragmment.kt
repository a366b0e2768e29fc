/*
 * Offers store links for the three authenticator apps in APPS, plus a Continue button that resumes
 * OTP setup. Continue pops this fragment and asks the MFAOtpSmsConfigFragment it finds by TAG to
 * open its add-device dialog, for an external app, enabling multi-factor after verification. Each
 * install button logs its own event and opens the store page for one entry of APPS. An event is
 * also logged at view creation when none of the apps is installed.
 */
package com.dalvilio.cloudmobile.app.features.support.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.model.support.mfa.MFAType
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.app.utils.analytics.Events

/**
 * Authenticator apps: install one of three from the store, or go on to add the app already
 * installed as an OTP device.
 */
class MFAOtherAppsConfigFragmment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_mfa_other_apps_config, container, false)
        view.findViewById<View>(R.id.mfa_other_apps_app1_btn).setOnClickListener(MFAOtherAppsInstallApp1ClickListener(this))
        view.findViewById<View>(R.id.mfa_other_apps_app2_btn).setOnClickListener(MFAOtherAppsInstallApp2ClickListener(this))
        view.findViewById<View>(R.id.mfa_other_apps_app3_btn).setOnClickListener(MFAOtherAppsInstallApp3ClickListener(this))
        view.findViewById<View>(R.id.mfa_other_apps_continue_btn).setOnClickListener {
            // Popping immediately runs the back-stack pop now, so the config fragment is back in
            // place before it is looked up by tag.
            val manager = fragmentManager
            manager.popBackStackImmediate()
            (manager.findFragmentByTag(MFAOtpSmsConfigFragment.TAG) as MFAOtpSmsConfigFragment?)?.showConfigDialog(false, MFAType.OTP, true)
        }
        // Checks all three packages and logs only when every lookup fails.
        if (APPS.none { isInstalled(it) }) {
            Analytics.logEvent(activity.application, Events.EVENT_SUPPORT_MFA_CONFIG_NO_3RD_PARTY_APPS_INSTALLED)
        }
        return view
    }

    fun doInstallApp1() {
        Analytics.logEvent(activity.application, Events.EVENT_SUPPORT_MFA_CONFIG_OTHER_3RD_PARTY_AUTHY)
        // APPS[0] pairs with the Authy event, [1] with Duo and [2] with Google Authenticator, so
        // the array order and these three methods must stay in step.
        openStore(APPS[0])
    }

    fun doInstallApp2() {
        Analytics.logEvent(activity.application, Events.EVENT_SUPPORT_MFA_CONFIG_OTHER_3RD_PARTY_DUO)
        openStore(APPS[1])
    }

    fun doInstallApp3() {
        Analytics.logEvent(activity.application, Events.EVENT_SUPPORT_MFA_CONFIG_OTHER_3RD_PARTY_GOOGLE_AUTH)
        openStore(APPS[2])
    }

    private fun isInstalled(packageName: String): Boolean = try {
        // getPackageInfo throws NameNotFoundException for a package that is not installed. Flags 0
        // asks for no extra detail.
        activity.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    private fun openStore(packageName: String) {
        try {
            // The market: scheme opens a store app. If no activity handles it, the web URL for the
            // same package id is tried. A failure there is not caught.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    /**
     * The order of APPS is what doInstallApp1 to doInstallApp3 index into.
     */
    companion object {
        /** Authy, Duo Mobile, Google Authenticator. */
        private val APPS = arrayOf("com.authy.authy", "com.duosecurity.duomobile", "com.google.android.apps.authenticator2")

        @JvmStatic
        fun newInstance(): MFAOtherAppsConfigFragmment = MFAOtherAppsConfigFragmment()
    }
}
