/*
 * Hosts the MFA OTP/SMS configuration fragment. onCreate reads an optional user and device list
 * from intent extras, then adds the fragment to the content frame only on a fresh start. On every
 * resume the toolbar title is set to the current account's display name, or to the account's own
 * name when no display name is stored. Back pops the fragment back stack while it has entries, and
 * otherwise finishes with RESULT_OK.
 */
package com.dalvilio.cloudmobile.app.features.support.activities

import android.accounts.Account
import android.accounts.AccountManager
import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.features.support.fragments.MFAOtpSmsConfigFragment
import com.dalvilio.cloudmobile.app.model.support.mfa.MFADevices
import com.dalvilio.cloudmobile.app.model.user.User
import com.dalvilio.cloudmobile.ui.AccountRequiredFragmentActivity

class MFAConfigureActivity : AccountRequiredFragmentActivity() {

    lateinit var toolbar: Toolbar
    var mUser: User? = null
    var mDevices: MFADevices? = null

    companion object {
        /**
         * Intent extra keys under which callers pass the Serializable User and MFADevices read in
         * onCreate.
         */
        val USER = "INTENT_EXTRA_USER"
        val DEVICES = "INTENT_EXTRA_DEVICES"
    }

    private fun setupToolbar() {

        val app: RackspaceCloudApplication = application as RackspaceCloudApplication
        val accMgrInstance = AccountManager.get(this)
        // When no displayName user data is stored for the current account, its plain account name
        // is used instead; the !! requires a current account to exist.
        val acctDefaultName = if (null == accMgrInstance.getUserData(app.currentAccount, "displayName"))
            app.currentAccount!!.name
        else
            accMgrInstance.getUserData(app.currentAccount, "displayName")

        supportActionBar!!.title = "$acctDefaultName"
    }

    private fun startFragmentToConfigOtpSms(user:User?, devices:MFADevices?) {

        val fragmentTransaction = fragmentManager.beginTransaction()
        // set animation
        fragmentTransaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_enter, R.animator.fragment_exit)
        val fragment = MFAOtpSmsConfigFragment.newInstance(devices,user)

        fragmentTransaction.add(R.id.contentFrame,fragment ,MFAOtpSmsConfigFragment.TAG)

        fragmentTransaction.commit()
    }

    override fun onBackPressed() {
        // While fragments remain on the back stack, back removes the top one instead of leaving
        // the screen.
        if (fragmentManager.backStackEntryCount  > 0) {
            fragmentManager.popBackStack()
        } else {
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Empty: an account swap changes nothing on this screen.
     */
    override fun onSwapAccount(account: Account?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mfa_config_activity)
        toolbar = findViewById(R.id.mfa_toolbar)
        setSupportActionBar(toolbar)

        // Each field stays null when its extra is absent; the cast expects the Serializable to be
        // of that exact type.
        if (intent.getSerializableExtra(DEVICES) != null)
            mDevices = intent.getSerializableExtra(DEVICES) as MFADevices

        if (intent.getSerializableExtra(USER) != null)
            mUser = intent.getSerializableExtra(USER) as User

        // On recreation the fragment manager restores the fragment it already holds, so adding it
        // again here would create a duplicate.
        if (savedInstanceState == null)
            startFragmentToConfigOtpSms(mUser,mDevices)
    }

    /**
     * The title is read here rather than in onCreate, so it is refreshed each time the screen
     * comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()
        setupToolbar()
    }

}
