/*
 * Base for activities that implement BaseMvpView, holding the shared behaviour: a progress dialog,
 * hiding the keyboard, toasts and snackbars, a network check, permission requests and fragment
 * navigation through the framework fragment manager. On every resume it compares the time elapsed
 * since the last recorded activity against the application's session time. It stores the result as
 * a session-valid flag in the default shared preferences. When the session has timed out, it
 * clears the task and opens the login screen. The progress dialog is built in onCreate and
 * dismissed in onStop, so show and hide calls rely on onCreate having run first.
 */
package com.dalvilio.cloudmobile.app.features.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.features.login.LoginActivityV2
import com.dalvilio.cloudmobile.app.utils.NetworkUitls
import com.dalvilio.cloudmobile.app.utils.security.PermissionManager
import com.dalvilio.cloudmobile.app.widgets.ProgressBarDialog

abstract class BaseActivity : AppCompatActivity(), BaseMvpView {
    /**
     * Assigned in onCreate; being lateinit, touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mProgressDialog: ProgressBarDialog

    private fun setupToolbar() {
        this.supportActionBar?.setHomeButtonEnabled(false)
        this.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        this.supportActionBar?.setIcon(android.R.color.transparent)
        this.supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    fun doLogout() {
        RackspaceCloudApplication.resetCurrentAccount()
        RackspaceCloudApplication.resetLastActiveTime()
        val intent = Intent(this, LoginActivityV2::class.java)
        // NEW_TASK with CLEAR_TASK removes every activity in the task before login starts, and
        // finish() drops this one, so back cannot return to the signed-out screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    /**
     * A null view is ignored; otherwise the soft keyboard for that view's window is hidden with no
     * flags.
     */
    override fun hideKeyboard(view: View?) {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    override fun hideProgressDialog() {
        mProgressDialog.dismissProgressDialog()
    }

    override fun isNetworkConnected(): Boolean {
        return NetworkUitls.isNetworkConnected(this)
    }

    /**
     * Pops one entry per press from the framework fragment back stack that startFragment pushes
     * to; the default back handling runs only once that stack is empty.
     */
    override fun onBackPressed() {
        if (fragmentManager.getBackStackEntryCount() > 0)
            fragmentManager.popBackStackImmediate()
        else
            super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mProgressDialog = ProgressBarDialog(this, null)
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Hands every permission result to PermissionManager, which pairs with the request made in
     * permissionRequest.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        PermissionManager.onPermissionRequestResult(this, requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        val app = application as RackspaceCloudApplication
        // The stored time is read before it is reset, so the comparison below uses the previous
        // value.
        val lastActive = RackspaceCloudApplication.getLastActiveTime()
        RackspaceCloudApplication.resetLastActiveTime()
        // For example, with a session time of 300000 ms and 600000 ms elapsed, 600000 > 300000, so
        // the session is marked invalid and the user is logged out.
        if (System.currentTimeMillis() - lastActive > app.getSessionTime()) {
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit()
                    .putBoolean("PREF_KEY_USER_SESSION_VALID", false)
                    .apply()

            showToast(R.string.session_time_out)
            doLogout()
        } else {
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit()
                    .putBoolean("PREF_KEY_USER_SESSION_VALID", true)
                    .apply()
        }
    }

    /**
     * Dismisses any progress dialog still showing once the activity is no longer visible.
     */
    override fun onStop() {
        super.onStop()
        hideProgressDialog()
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
    }

    fun permissionRequest(requestFeatureId: Int): Boolean {
        return PermissionManager.requestPermission(this, requestFeatureId)
    }

    override fun showProgressDialog() {
        mProgressDialog.showProgressDialog()
    }

    /**
     * Attaches to the activity's root content view, so the layout needs no dedicated container.
     */
    override fun showSnackbar(resId: Int) {
        Snackbar.make(findViewById(android.R.id.content), getString(resId), Snackbar.LENGTH_SHORT).show()
    }

    override fun showToast(resId: Int, length: Int) {
        Toast.makeText(this, getString(resId), length).show()
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
    }

    fun startFragment(tag: String) {
        val transaction = getFragmentManager().beginTransaction()
        transaction.addToBackStack(null)
        transaction.setCustomAnimations(
                R.animator.fragment_enter,
                R.animator.fragment_exit,
                R.animator.fragment_enter,
                R.animator.fragment_exit)

        // Replace whatever is in the container view with this fragment,
        // and add the transaction to the back stack so the user can navigate back
        val fragment: android.app.Fragment? = getFragmentManager().findFragmentByTag(tag)
        val view: View? = findViewById(R.id.container)
        // A transaction is committed only when a fragment with this tag already exists in the
        // manager and is not visible; otherwise the prepared transaction is left uncommitted and
        // nothing changes.
        if (fragment != null && !fragment.isVisible) {
            // Uses R.id.container when the current layout has one, and otherwise the activity's
            // root content view.
            if (view != null) {
                transaction.replace(view.id, fragment, tag)
                transaction.commit()
            } else {
                transaction.replace(android.R.id.content, fragment, tag)
                transaction.commit()
            }
        }
    }
}
