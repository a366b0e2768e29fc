/*
 * Lists saved accounts in a RecyclerView, with a presenter supplying the item count and the
 * account for each position and binding each row through the SavedAccountsRowView callbacks on the
 * view holder. Each row shows a display name, how long ago the account was added, and a live TOTP
 * pin with a countdown when the account stores embedded OTP data. The shared Handler runs a
 * runnable that reposts itself every second to refresh the pin and keep the latest pin in the
 * holder. A row click passes the account and that pin to the listener.
 */
package com.dalvilio.cloudmobile.app.features.support.Adapter

import android.accounts.Account
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.data.other.AccountManagerRepository
import com.dalvilio.cloudmobile.app.features.login.SavedAccountsListPresenter
import com.dalvilio.cloudmobile.app.features.login.SavedAccountsRowView
import com.dalvilio.cloudmobile.app.utils.security.SecurityUtils

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Locale

import org.jboss.aerogear.security.otp.Totp
import org.ocpsoft.prettytime.PrettyTime

/**
 * The adapter keeps no list of its own: count, lookup and binding all go through mPresenter, so
 * the data it holds decides what is shown.
 */
class SupportManageAdapter(val mPresenter: SavedAccountsListPresenter, private val mHandler: Handler, private val mListener: OnItemClickListener) : RecyclerView.Adapter<SupportManageAdapter.AccountItemViewHolder>() {

    /**
     * The presenter returns an untyped item, and the cast fails if the item at that position is
     * not an Account.
     */
    fun getAccountAt(position: Int): Account {
        return mPresenter.getAccount(position) as Account
    }

    override fun getItemCount(): Int {
        return mPresenter.itemsCount
    }

    override fun onBindViewHolder(viewHolder: SupportManageAdapter.AccountItemViewHolder, position: Int) {
        mPresenter.bindData(viewHolder, position)
    }

    /**
     * The row is inflated with attachToRoot false, because RecyclerView attaches item views
     * itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): SupportManageAdapter.AccountItemViewHolder {
        val itemView = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.list_switch_logins, viewGroup, false)
        return AccountItemViewHolder(itemView, mHandler, mListener)
    }

    interface OnItemClickListener {
        fun onUserLogin(account: Account, eTotpPin: String?)
    }

    /**
     * The presenter calls setupAccountRow on the holder to fill it in, so the holder receives the
     * repository only at bind time.
     */
    class AccountItemViewHolder(private val view: View, private val mHandler: Handler, private val mListener: OnItemClickListener) : RecyclerView.ViewHolder(view), SavedAccountsRowView {
        lateinit var amRepository: AccountManagerRepository
        /**
         * The last pin shown in this row, or null when the account has no embedded OTP; the click
         * listener reads it.
         */
        var mCurrentEotpPin: String? = null
        // Keeps the shown Totp alive: CustomRunnable holds it only weakly.
        private var mTotp: Totp? = null
        /**
         * The ticker started for the current binding, kept so it can be removed from the Handler
         * when the holder is rebound.
         */
        private var mTickRunnable: CustomRunnable? = null

        /**
         * Falls back to the account name when no "displayName" user data is stored.
         */
        private fun getDisplayName(account: Account): String {
            val displayName = amRepository.getUserData(account, "displayName")
            return displayName ?: account.name
        }

        private fun populateTheRow(account: Account, amRepository: AccountManagerRepository, category: String) {
            // Stored so that later lookups such as getDisplayName use the repository that came
            // with this binding.
            this.amRepository = amRepository
            val accountUserName = getDisplayName(account)
            val switch_username = view.findViewById<TextView>(R.id.switch_username)
            switch_username.text = accountUserName
            try {
                val p = PrettyTime()
                // The stored date must match this pattern in US locale; PrettyTime then turns it
                // into relative text.
                val sdf = SimpleDateFormat("E MMM dd HH:mm:ss zzz yyyy", Locale.US)
                val user_account_added_time = view.findViewById<TextView>(R.id.user_account_added_time)
                user_account_added_time.visibility = View.VISIBLE
                user_account_added_time.text = p.format(sdf.parse(amRepository.getUserData(account, "date")))
            } catch (e: Exception) {
                val user_account_added_time = view.findViewById<TextView>(R.id.user_account_added_time)
                user_account_added_time.visibility = View.GONE
            }

            showEmbeddedTotpPin(account)
        }

        private fun showEmbeddedTotpPin(account: Account) {
            val eOtpDid = amRepository.getUserData(account, "embeddedOtpDID")
            val eOtpSeed = amRepository.getUserData(account, "embeddedOtpSeed")
            // A recycled holder may still have a ticker from its previous account; removing it
            // first stops two runnables from writing to the same views.
            mTickRunnable?.let { mHandler.removeCallbacks(it) }
            // Cleared before the check, so a row without OTP data never passes an earlier
            // account's pin on click.
            mCurrentEotpPin = null
            if (eOtpDid != null && eOtpSeed != null) {
                val eOtp_pin_area_switchlogins = view.findViewById<RelativeLayout>(R.id.eOtp_pin_area_switchlogins)
                eOtp_pin_area_switchlogins.visibility = View.VISIBLE

                // The stored seed is decrypted before the Totp object is built from it.
                val mDecryptedSeed = SecurityUtils.decrypt(eOtpSeed)
                val mTotp = Totp(mDecryptedSeed)
                this.mTotp = mTotp
                val eOtpPin = mTotp.now()
                val etotp_pin_switchlogins = view.findViewById<TextView>(R.id.etotp_pin_switchlogins)
                etotp_pin_switchlogins.text = eOtpPin

                val mProgressBar = view.findViewById<ProgressBar>(R.id.etotp_timer_progress_sl)
                mProgressBar.visibility = View.VISIBLE

                val mHandler = this.mHandler
                val mCustomRunnable = CustomRunnable(
                        view.findViewById(R.id.etotp_timer_progress_sl),
                        view.findViewById(R.id.etotp_timer_counter_tv),
                        view.findViewById(R.id.etotp_pin_switchlogins),
                        mTotp, mHandler)
                // The first run happens right away on the Handler's thread, and each run schedules
                // the next one.
                mHandler.post(mCustomRunnable)
                mTickRunnable = mCustomRunnable
            } else {
                view.findViewById<RelativeLayout>(R.id.eOtp_pin_area_switchlogins).visibility = View.GONE
            }
        }

        override fun setupAccountRow(account: Any, amRepository: AccountManagerRepository, categoryName: String) {
            populateTheRow(account as Account, amRepository, categoryName)

            val row_switch_logins = view.findViewById<LinearLayout>(R.id.row_switch_logins)
            // The listener runs on each click and reads mCurrentEotpPin at that moment, so it gets
            // the most recently refreshed pin.
            row_switch_logins.setOnClickListener {
                mListener.onUserLogin(account, mCurrentEotpPin)
            }
        }

        override fun showPasswordResetFields() {
        }

        /**
         * An inner class, so each tick can write the holder's mCurrentEotpPin. It holds views, the
         * Totp and the Handler only through weak references.
         */
        inner class CustomRunnable(mProgressBarRef: ProgressBar, mProgressBarCounterRef: TextView, mTotpPinTvRef: TextView, mTotpRef: Totp, mHandlerRef: Handler) : Runnable {
            val mProgressBarRef: WeakReference<ProgressBar>
            val mProgressBarCounterRef: WeakReference<TextView>
            val mTotpRef: WeakReference<Totp>
            val mTotpPinTvRef: WeakReference<TextView>
            val mHandlerRef: WeakReference<Handler>

            init {
                this.mProgressBarRef = WeakReference<ProgressBar>(mProgressBarRef)
                this.mProgressBarCounterRef = WeakReference(mProgressBarCounterRef)
                this.mTotpPinTvRef = WeakReference(mTotpPinTvRef)
                this.mTotpRef = WeakReference<Totp>(mTotpRef)
                this.mHandlerRef = WeakReference<Handler>(mHandlerRef)
            }

            override fun run() {
                // If any referent has been collected, the runnable returns without reposting,
                // which ends the loop.
                if (mProgressBarRef.get() != null && mProgressBarCounterRef.get() != null && mTotpPinTvRef.get() != null && mTotpRef.get() != null && mHandlerRef.get() != null) {
                    val millis = System.currentTimeMillis()
                    // Position within the 30 second TOTP window, scaled to the bar's maximum
                    val currentProgress = (millis % 30000 * mProgressBarRef.get()!!.max / 1000 / 30).toInt()

                    // For example, 15000 ms into the window with a bar maximum of 100 gives
                    // 15000*100/1000/30 = 50, so the bar is half full.
                    mProgressBarRef.get()!!.progress = currentProgress
                    // Integer division counts whole seconds. At 15000 ms into the window this
                    // shows 30 - 15 = 15, and just after a window starts it shows 30.
                    val timeRemaining = (30 - System.currentTimeMillis() % 30000 / 1000).toInt()
                    mProgressBarCounterRef.get()!!.text = timeRemaining.toString()
                    // The pin is computed again on every tick, so it changes in the same second
                    // the window rolls over.
                    mCurrentEotpPin = mTotpRef.get()!!.now()
                    mTotpPinTvRef.get()!!.text = mCurrentEotpPin
                    // Reposts itself one second later. This continues until the holder removes it
                    // on rebind or a weak reference clears.
                    mHandlerRef.get()!!.postDelayed(this, 1000)
                }
            }
        }
    }
}
