/*
 * The screen where saved logins are managed. The accounts of type "com.dalvilio.cloudmobile" are
 * read into mAccounts, the one list that SavedAccountsListPresenter and SupportManageAdapter both
 * show; onResume refills it in place and tells the adapter. mHandler is shared with the adapter,
 * and its queued work is dropped on each reload, pause and clearList. A tapped row comes back
 * through onUserLogin, which hands the account to LoginActivityV2 in switch mode and finishes the
 * host. The other rows open account settings, start an added login or log out.
 */
package com.dalvilio.cloudmobile.app.features.support.fragments

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.data.other.AccountManagerRepositoryImpl
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.features.login.LoginActivityV2
import com.dalvilio.cloudmobile.app.features.login.SavedAccountsListPresenter
import com.dalvilio.cloudmobile.app.features.support.Adapter.SupportManageAdapter
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.app.utils.analytics.Events
import com.dalvilio.cloudmobile.ui.AccountRequiredFragmentActivity

/**
 * Manage account: the saved logins (tap one to switch to it), add a login, account settings and
 * logout.
 */
class SupportManageAccountFragment : BaseFragment(), SupportManageAdapter.OnItemClickListener {

    /**
     * Made with the no-argument Handler, so it posts to the looper of the thread that creates the
     * fragment.
     */
    private val mHandler = Handler()
    /**
     * The same instance is given to the presenter, so it is cleared and refilled, never replaced;
     * a new list would leave the presenter showing the old one.
     */
    private val mAccounts = ArrayList<Account>()
    /**
     * Stays null until onCreateView, so the ?. calls before that do nothing.
     */
    var mAdapter: SupportManageAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_support_manage_account, container, false)
        activity.actionBar?.title = getString(R.string.support_manage_account_txt)
        val accountManager = AccountManager.get(activity)
        val presenter = SavedAccountsListPresenter(mAccounts, "", AccountManagerRepositoryImpl(accountManager))
        mAdapter = SupportManageAdapter(presenter, mHandler, this)
        val recyclerView = view.findViewById<RecyclerView>(R.id.support_manage_accounts_rv)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = mAdapter
        view.findViewById<View>(R.id.support_manage_account_settings_tv).setOnClickListener(SupportManageAccountSettingsClickListener(this))
        view.findViewById<View>(R.id.support_manage_add_login_tv).setOnClickListener(SupportManageAddLoginClickListener(this))
        view.findViewById<View>(R.id.support_manage_logout_tv).setOnClickListener(SupportManageLogoutClickListener(this))
        return view
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on each return, so a login added meanwhile is listed.
        mHandler.removeCallbacksAndMessages(null)
        mAccounts.clear()
        // The type matches AccountAuthenticator.ACCOUNT_TYPE. toCollection appends to the emptied
        // list, and no matching accounts leave it empty.
        AccountManager.get(activity).getAccountsByType("com.dalvilio.cloudmobile").toCollection(mAccounts)
        mAdapter?.notifyDataSetChanged()
    }

    override fun onPause() {
        // Removed before super.onPause, so no queued work runs while the screen is paused.
        mHandler.removeCallbacksAndMessages(null)
        super.onPause()
    }

    override fun onUserLogin(account: Account, eTotpPin: String?) {
        Analytics.logEvent(activity.application, Events.EVENT_SUPPORT_SWITCH_ACCOUNT)
        val intent = Intent(activity, LoginActivityV2::class.java)
        intent.putExtra(LoginActivityV2.PARAM_SWITCH_LOGIN, true)
        intent.putExtra(LoginActivityV2.PARAM_ACCOUNT_KEY, account)
        intent.putExtra(LoginActivityV2.PARAM_OTPPIN_KEY, eTotpPin)
        startActivity(intent)
        // Finishing the host keeps Back from returning to screens of the account being left; the
        // PIN extra may be null.
        activity.finish()
    }

    fun onClickAccountSettings() {
        // Same pattern as the support list: replaced in place and put on the back stack.
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit)
                .replace(id, AccountSettingsFragment.newInstance())
                .addToBackStack(null)
                .commit()
    }

    /** Stops the rows' PIN timers and empties the list. */
    fun clearList() {
        mHandler.removeCallbacksAndMessages(null)
        mAccounts.clear()
        mAdapter?.notifyDataSetChanged()
    }

    fun onClickAddLogin() {
        Analytics.logEvent(activity.application, Events.EVENT_SUPPORT_ADD_LOGIN)
        val intent = Intent(activity, LoginActivityV2::class.java)
        intent.putExtra(LoginActivityV2.PARAM_SHOW_CANCEL, true)
        // The host is not finished, so cancelling the login returns here, and onResume lists any
        // account added meanwhile.
        startActivity(intent)
    }

    fun onClickLogout() {
        Analytics.logEvent(activity.application, Events.EVENT_USER_LOGOUT)
        val host = activity
        // Logout goes through the host when it is an AccountRequiredFragmentActivity; otherwise
        // through baseActivity, and nothing happens when that is null.
        if (host is AccountRequiredFragmentActivity) {
            host.logOut(getString(R.string.support_logout_message_txt))
        } else {
            baseActivity?.doLogout()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): SupportManageAccountFragment = SupportManageAccountFragment()
    }
}
