/*
 * Shows the account settings screen and routes its five rows to their actions. Two rows open a
 * further fragment in this fragment's own container, and two start activities. One row removes the
 * saved Android account and logs out, and one shows a PIN dialog that can ask the server to unlock
 * the PIN. The multi-factor row first asks MFAServicesUtils whether multi-factor is configured and
 * branches on the asynchronous answer. Every callback that touches the UI checks isAdded, because
 * the answer can arrive after the fragment has left its activity.
 */
package com.dalvilio.cloudmobile.app.features.support.fragments

import android.accounts.AccountManager
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.data.remote.support.mfa.MFAServices
import com.dalvilio.cloudmobile.app.data.remote.support.mfa.MFAServicesUtils
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.features.support.Presenter.AccountSettingsPresenter
import com.dalvilio.cloudmobile.app.features.support.activities.MFAConfigureActivity
import com.dalvilio.cloudmobile.app.features.support.activities.PhonePinConfigActivity
import com.dalvilio.cloudmobile.app.features.support.view.AccountSettingsView
import com.dalvilio.cloudmobile.app.model.support.mfa.MFADevices
import com.dalvilio.cloudmobile.app.model.user.User
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.app.utils.analytics.Events
import com.dalvilio.cloudmobile.support.accountsettings.password.PasswordChangeFragment
import com.dalvilio.cloudmobile.ui.AccountRequiredFragmentActivity

/**
 * Account settings: change password, support PIN (view, unlock, change), multi-factor settings and
 * forget this login.
 */
class AccountSettingsFragment : BaseFragment(), AccountSettingsView {

    /**
     * Built in onCreate, so it exists before onCreateView wires the rows. It is built with this
     * fragment as its AccountSettingsView.
     */
    lateinit var presenter: AccountSettingsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = AccountSettingsPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_account_settings, container, false)
        // Setting the action bar title here re-applies it whenever the view is recreated, for
        // example when coming back from the back stack.
        activity.actionBar?.title = getString(R.string.support_account_settings_txt)
        // The listener objects are handed this fragment. The onClick methods below are the
        // AccountSettingsView callbacks they lead to.
        view.findViewById<View>(R.id.account_settings_change_password_tv).setOnClickListener(AccountSettingsChangePasswordClickListener(this))
        view.findViewById<View>(R.id.account_settings_view_pin_tv).setOnClickListener { showPopUp() }
        view.findViewById<View>(R.id.account_settings_support_pin_tv).setOnClickListener(AccountSettingsPinClickListener(this))
        view.findViewById<View>(R.id.account_settings_mfa_tv).setOnClickListener(AccountSettingsMfaClickListener(this))
        view.findViewById<View>(R.id.account_settings_forget_login_tv).setOnClickListener(AccountSettingsForgetLoginClickListener(this))
        // Logged on every view creation, so returning to this screen from the back stack counts
        // again.
        Analytics.logEvent(activity.application, Events.EVENT_SUPPORT_ACCOUNT_SETTINGS_DISPLAYED)
        return view
    }

    override fun onClickChangePassword() {
        // Replacing into `id`, the container this fragment sits in, swaps the password screen in
        // for this one. addToBackStack(null) lets Back return here.
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit)
                .replace(id, PasswordChangeFragment.newInstance())
                .addToBackStack(null)
                .commit()
    }

    override fun onClickSupportPin() {
        startActivity(Intent(activity, PhonePinConfigActivity::class.java))
    }

    /**
     * Despite the name, this forgets the whole saved login and not just a password.
     */
    override fun onClickForgetPassword() {
        Analytics.logEvent(activity.application, Events.EVENT_SUPPORT_FORGET_LOGIN)
        // When there is no current account, the removal is skipped but logOut still runs. logOut
        // is only called if the host activity is an AccountRequiredFragmentActivity.
        val account = (activity.application as RackspaceCloudApplication).currentAccount
        // The saved login goes away; logOut then returns to the login screen.
        if (account != null) AccountManager.get(activity).removeAccount(account, null, null)
        (activity as? AccountRequiredFragmentActivity)?.logOut(getString(R.string.support_login_forgotten_txt))
    }

    override fun onClickMultiFactorSettings() {
        // The check is asynchronous, and its result picks between the settings screen, the setup
        // activity and an error toast.
        MFAServicesUtils(activity).isMFAConfigured(object : MFAServicesUtils.IsMFAConfigured {
            override fun mfaConfigured(user: User, devices: MFADevices) {
                if (!isAdded) return
                // The settings fragment gets the user and devices this check just fetched, so it
                // does not need to fetch them again on first display.
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit)
                        .replace(id, MFASettingsFragment.newInstance(user, devices))
                        .addToBackStack(null)
                        .commit()
            }

            override fun mfaNotConfigured() {
                if (!isAdded) return
                // Without configured multi-factor there is nothing to manage, so setup starts
                // instead.
                startActivity(Intent(activity, MFAConfigureActivity::class.java))
            }

            override fun onFailure(error: String) {
                // A failure is only reported while attached. Otherwise it is dropped silently.
                if (isAdded) Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
            }
        })
    }

    /** Shows the support PIN stored for this login, with a button to unlock a locked PIN. */
    override fun showPopUp() {
        // The PIN is read from the account's user data under "phonePin" and is never fetched from
        // the server here.
        Analytics.logEvent(activity.application, Events.EVENT_SUPPORT_PHONE_PIN_SHOW)
        val account = (activity.application as RackspaceCloudApplication).currentAccount
        val pin = AccountManager.get(activity).getUserData(account, "phonePin")
        val popUpView = LayoutInflater.from(activity).inflate(R.layout.account_settings_pin_popup, null)
        popUpView.findViewById<TextView>(R.id.account_settings_popup_pin_tv).text =
                if (pin.isNullOrEmpty()) getString(R.string.support_pin_not_set_txt) else pin
        // The dialog is created before the buttons are wired because both the close listener and
        // the unlock success path need it to dismiss.
        val alertDialog = AlertDialog.Builder(activity).setView(popUpView).create()
        popUpView.findViewById<View>(R.id.account_settings_popup_close_btn).setOnClickListener(AccountSettingsPopUpClickListener(alertDialog))
        popUpView.findViewById<View>(R.id.account_settings_popup_unlock_btn).setOnClickListener {
            // On failure the dialog stays open so the user can try unlocking again. Only success
            // dismisses it.
            MFAServices(activity).unlockPhonePin(object : MFAServicesUtils.UnlockPhonePinCallbacks {
                override fun onSuccess() {
                    if (!isAdded) return
                    Toast.makeText(activity, R.string.support_pin_unlocked_txt, Toast.LENGTH_LONG).show()
                    alertDialog.dismiss()
                }

                override fun onFailure() {
                    if (isAdded) Toast.makeText(activity, R.string.support_pin_unlock_failed_txt, Toast.LENGTH_LONG).show()
                }
            })
        }
        alertDialog.show()
    }

    /**
     * Takes no arguments. Everything the fragment needs is read from the application and
     * AccountManager at use time.
     */
    companion object {
        @JvmStatic
        fun newInstance(): AccountSettingsFragment = AccountSettingsFragment()
    }
}
