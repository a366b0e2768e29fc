/*
 * Shows the splash layout full screen, waits one second after each resume, then asks the presenter
 * where to send the user. The presenter answers through the SplashScreenView callbacks, which hide
 * the progress dialog and start the onboarding, main or login screen, or show a non-cancelable
 * forced-update dialog. The presenter is built in onCreate from the default shared preferences and
 * a remote config repository, so it exists before onResume posts the redirect. onPause cancels the
 * pending redirect and dismisses any shown dialog, and onDestroy detaches the presenter.
 */
package com.dalvilio.cloudmobile.app.features.splashscreen

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.WindowManager

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.data.pref.PrefRepositoryImpl
import com.dalvilio.cloudmobile.app.data.remote.splashscreen.SplashScreenRepositoryImpl
import com.dalvilio.cloudmobile.app.features.base.BaseActivity
import com.dalvilio.cloudmobile.app.features.login.LoginActivityV2
import com.dalvilio.cloudmobile.app.features.onboarding.OnBoardingActivity
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.authentication.MainActivity

class SplashScreenActivity : BaseActivity(), SplashScreenView {

    /**
     * Set in onCreate, which runs before onResume posts the delayed redirect, so the lateinit is
     * initialized by the time the posted block reads it.
     */
    lateinit var mPresenter : SplashScreenPresenter

    /**
     * Holds the delayed redirect posted in onResume so that onPause can remove it.
     */
    private val mRedirectHandler = Handler()

    /**
     * Last dialog shown through showDialog, kept so onPause can dismiss it rather than leave it
     * attached to a paused window.
     */
    private var mShownDialog: AlertDialog? = null

    override fun showOnboarding() {
        //sends the analytics event
        Analytics.logEvent(application, "OnBoarding.New Install", null, false)

        // Clears the progress dialog that the delayed redirect in onResume showed before asking
        // the presenter.
        hideProgressDialog()
        startActivity(Intent(this, OnBoardingActivity::class.java))
    }

    override fun showMainActivity() {
        hideProgressDialog()
        startActivity(Intent(this, MainActivity::class.java))
    }

    override fun showLoginScreen() {
        hideProgressDialog()
        startActivity(Intent(this, LoginActivityV2::class.java))
    }


    /**
     * Called by the presenter after it starts the next screen, but not after the forced-update
     * dialog, so the splash stays underneath that dialog.
     */
    override fun finishSplashScreen() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_screen)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        /*
           PrefRepositoryImpl uses the default shared preferences.
         */
        var sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        val sharedPrefRepository = PrefRepositoryImpl(sharedPref)
        val remoteConfigRepository = SplashScreenRepositoryImpl()
        // The activity passes itself as the view, and the presenter keeps it until onDetach runs
        // from onDestroy.
        mPresenter  = SplashScreenPresenterImpl(this, sharedPrefRepository, remoteConfigRepository)
    }

    private fun showEnvironmentSelectionDialog(){
        val builder = AlertDialog.Builder(this)

        val title = darkModeTitleMessageColor(R.string.debug_mode_title, R.color.primaryTextColor)
        val text = darkModeTitleMessageColor(R.string.debug_mode_description, R.color.black_gray)
        builder.setTitle(title)
        builder.setMessage(text)
        builder.setCancelable(false)

        builder.setPositiveButton(resources.getText(R.string.debug_mode_staging_button)) { di, _ ->
            mPresenter.saveStagingPref(true)
            (application as RackspaceCloudApplication).setUseProductionApi(false)
            di.dismiss()
            mPresenter.redirectUser()
        }

        builder.setNegativeButton(resources.getText(R.string.debug_mode_production_button)) { di, _ ->
            mPresenter.saveStagingPref(false)
            (application as RackspaceCloudApplication).setUseProductionApi(true)
            di.dismiss()
            mPresenter.redirectUser()
        }
        showDialog(builder)
    }

    override fun onDestroy() {
        mPresenter.onDetach()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        //perform delay to ensure splash screen display for 1000ms or 1 sec
        mRedirectHandler.postDelayed({
            
            // Runs on every resume, including a return from the store link opened by the
            // forced-update button, so the remote check and the dialog repeat.
            showProgressDialog()
            mPresenter.redirectUser()
        }, 1000)

    }

    override fun onPause() {
        // A null token removes every pending callback and message on this handler, so a redirect
        // posted in onResume never fires while paused.
        mRedirectHandler.removeCallbacksAndMessages(null)
        // Dismissing here keeps the dialog from outliving the visible window; the next resume
        // shows it again if the check still requires an update.
        mShownDialog?.dismiss()
        mShownDialog = null
        super.onPause()
    }

    /*
       Shows force update dialog.
       On positive button click, opens the app store URL.
     */
    override fun showForceUpdateDialog(forceUpdateChangeLog: String) {

        //sends the analytics event
        Analytics.logEvent(application, "SplashScreen.Forced Upgrade Displayed", null, false)

        hideProgressDialog()
        //Show the dialog only when the activity isn't finishing.
        if (!this@SplashScreenActivity.isFinishing) {

            // Only reached when the activity is not finishing, so the dialog is not attached to a
            // window that is going away.
            val builder = AlertDialog.Builder(this)
            val title = darkModeTitleMessageColor(R.string.force_update_dialog_title_txt, R.color.primaryTextColor)
            // The presenter passes only a non-empty change log here; it is colored over its full
            // length, as darkModeTitleMessageColor colors resource text.
            val text = SpannableString(forceUpdateChangeLog)
            text.setSpan(ForegroundColorSpan(resources.getColor(R.color.black_gray)), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setTitle(title)
            builder.setMessage(text)
            builder.setCancelable(false)

            // The dialog cannot be cancelled and this is its only button; it opens the store URL
            // and leaves the splash screen running underneath.
            builder.setPositiveButton(resources.getString(R.string.force_update_dialog_update_btn_txt)) { dialog, _ ->

                //sends the analytics event
                Analytics.logEvent(application, "SplashScreen.Forced Upgrade Clicked", null, false)

                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(R.string.global_force_update_appstore_url))))
                dialog.dismiss()

            }


            showDialog(builder)
        }

    }

    /**
     * Wraps a string resource in a span that colors all of it, from 0 to its length, with the
     * given color resource.
     */
    private fun darkModeTitleMessageColor(titleMessage: Int, textColor: Int): SpannableString {
        val text = SpannableString(resources.getText(titleMessage))
        text.setSpan(ForegroundColorSpan(resources.getColor(textColor)), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }

    /**
     * Builds the dialog, paints its window background, shows it and records it in mShownDialog for
     * onPause; the non-null assertion throws if the dialog has no window.
     */
    private fun showDialog(dBuilder: AlertDialog.Builder) {
        val dialog = dBuilder.create()

        with(dialog.window) {
            this!!.setBackgroundDrawableResource(R.color.theme_white_statusBarBlack)
        }
        dialog.show()
        mShownDialog = dialog
    }


}
