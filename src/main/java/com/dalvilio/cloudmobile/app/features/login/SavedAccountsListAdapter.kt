/*
 * Shows saved Android accounts in a RecyclerView. The adapter hands item count and binding to
 * SavedAccountsListPresenter, which calls back into each AccountItemViewHolder through
 * SavedAccountsRowView. Binding fills a row from AccountManagerRepository user data: display name,
 * optional account number, a relative added date, the password-reset fields and, when an embedded
 * OTP seed is stored, a TOTP pin refreshed every second on the shared Handler. Taps, long presses
 * and button clicks go to OnItemClickListener, and login passes along the pin currently shown.
 * Each rebind cancels the row's earlier pin refresh before it starts a new one.
 */
package com.dalvilio.cloudmobile.app.features.login

import android.accounts.Account
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.data.other.AccountManagerRepository
import com.dalvilio.cloudmobile.app.utils.security.SecurityUtils

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Locale

import org.jboss.aerogear.security.otp.Totp
import org.ocpsoft.prettytime.PrettyTime

/**
 * Keeps no account data of its own, since the presenter owns the list; the one Handler is given to
 * every view holder, so all pin refresh callbacks are queued on it.
 */
class SavedAccountsListAdapter (val mPresenter: SavedAccountsListPresenter,
                                private val mHandler: Handler,
                                private val mListener: SavedAccountsListAdapter.OnItemClickListener)
    : RecyclerView.Adapter<SavedAccountsListAdapter.AccountItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountItemViewHolder {
        val view = LayoutInflater
                .from(parent.context).inflate(R.layout.saved_accounts_list_item,
                        parent, false)

        return AccountItemViewHolder(view, mHandler, mListener)
    }

    override fun onBindViewHolder(holder: AccountItemViewHolder, position: Int) {
            mPresenter.bindData(holder, position)
    }

    override fun getItemCount() = mPresenter.itemsCount

    /**
     * Casts the presenter's element to Account, so a non-Account entry in the list throws
     * ClassCastException here.
     */
    fun getAccountAt(position: Int): Account {
        return mPresenter.getAccount(position) as Account
    }

    /**
     * A holder is reused for different positions, so every per-account field below is reassigned
     * or reset on each bind rather than set once.
     */
    class AccountItemViewHolder(val view: View,
                                val mHandler: Handler,
                                val mListener: SavedAccountsListAdapter.OnItemClickListener)
        : RecyclerView.ViewHolder(view), SavedAccountsRowView {
        /**
         * Last pin written by the refresh runnable, or null when the bound account has no embedded
         * OTP; the row click hands it to onUserLogin.
         */
        private var mCurrentEotpPin: String? = null
        private var isDedicated = false
        /**
         * True while the forget button is shown; a long press flips it by showing or hiding that
         * button.
         */
        private var mForgetAccount = false
        /**
         * Assigned at the start of each bind; getDisplayName and getDisplayAccountNumber read it,
         * so calling them before populateTheRow throws UninitializedPropertyAccessException.
         */
        private lateinit var amRepository: AccountManagerRepository
        private var mEotpRunnable: Runnable? = null
        // Keeps the shown Totp alive: CustomRunnable holds it only weakly.
        private var mTotp: Totp? = null


        private fun hidePasswordResetFields() {
            val resetFieldsLayout = view.findViewById<LinearLayout>(R.id.saved_account_reset_password)
            resetFieldsLayout.visibility = View.GONE
        }

        override fun showPasswordResetFields() {
            val resetFieldsLayout = view.findViewById<LinearLayout>(R.id.saved_account_reset_password)
            resetFieldsLayout.visibility = View.VISIBLE
        }

        private fun populateTheRow(account: Account, amRepository: AccountManagerRepository, category: String) {
            this.amRepository = amRepository
            // Only the exact string DEDICATED adds the number, e.g. name "user" with accountNumber
            // "42" is shown as "user (42)".
            isDedicated = category == "DEDICATED"
            var displayName: String = getDisplayName(account)
            if (isDedicated) {
                val displayAccountNumber = getDisplayAccountNumber(account)
                displayName += displayAccountNumber
            }

            view.findViewById<TextView>(R.id.account_username).text = displayName
            view.findViewById<TextView>(R.id.forget_account_btn).isEnabled = true

            try {
                val p = PrettyTime()
                // The stored value must be English text in the Date.toString layout; if it is null
                // or does not parse, the catch hides the date instead of failing the bind.
                val createdDate = SimpleDateFormat("E MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(amRepository.getUserData(account, "date"))
                view.findViewById<TextView>(R.id.user_account_added_date).text = p.format(createdDate)
                view.findViewById<TextView>(R.id.user_account_added_date).visibility = View.VISIBLE
            } catch (e: Exception) {
                view.findViewById<TextView>(R.id.user_account_added_date).visibility = View.GONE
            }

            val changePass = amRepository.getUserData(account, "changePassword")
            // Only the literal "true" shows the reset fields; null or any other value hides them.
            if (changePass != null && changePass == "true") {
                view.findViewById<LinearLayout>(R.id.saved_account_reset_password).visibility = View.VISIBLE
            } else {
                hidePasswordResetFields()
            }
            showEmbeddedTotpPin(account)
        }

        /**
         * Falls back to the Android account name when no displayName is stored.
         */
        private fun getDisplayName(account: Account): String {
            var name = amRepository.getUserData(account, "displayName")
            if (name == null) {
                name = account.name
            }
            return name
        }

        /**
         * Returns the number as " (n)" with a leading space, or an empty string when it is missing
         * or empty, so the caller can append it unconditionally.
         */
        private fun getDisplayAccountNumber(account: Account): String {
            var accountNumber = amRepository.getUserData(account, "accountNumber")
            if (accountNumber != null && !accountNumber.isEmpty()) {
                accountNumber = " (" + accountNumber + ")"
            } else {
                accountNumber = ""
            }
            return accountNumber
        }

        private fun showEmbeddedTotpPin(account: Account) {
            val embeddedOtpDID = amRepository.getUserData(account, "embeddedOtpDID")
            val embeddedOtpSeed = amRepository.getUserData(account, "embeddedOtpSeed")
            // Cancels the refresh from the previous bind first; otherwise a recycled holder would
            // keep writing another account's pin into this row.
            mEotpRunnable?.let { mHandler.removeCallbacks(it) }
            mEotpRunnable = null
            mTotp = null
            mCurrentEotpPin = null

            // Both values must be stored; the seed is decrypted before it builds the Totp, and the
            // first pin is shown right away, before the runnable's first tick.
            if (embeddedOtpDID != null && embeddedOtpSeed != null) {
                view.findViewById<RelativeLayout>(R.id.eOtp_pin_area).visibility = View.VISIBLE
                val eotpSeed = SecurityUtils.decrypt(embeddedOtpSeed)
                val totp = Totp(eotpSeed)
                mTotp = totp
                val eotpPinNow = totp.now()

                view.findViewById<TextView>(R.id.etotp_pin).text = eotpPinNow
                view.findViewById<ProgressBar>(R.id.etotp_timer_progress).visibility = View.VISIBLE

                val runnable = CustomRunnable(view.findViewById<ProgressBar>(R.id.etotp_timer_progress),
                        view.findViewById<TextView>(R.id.etotp_timer_counter_tv),
                        view.findViewById<TextView>(R.id.etotp_pin),
                        totp, mHandler)
                mEotpRunnable = runnable
                // Runs at once on the handler, and after that each run schedules the next one.
                mHandler.post(runnable)
            } else {
                view.findViewById<RelativeLayout>(R.id.eOtp_pin_area).visibility = View.GONE
            }
        }


        /**
         * Holds its views, Totp and handler only weakly, so a pending callback doesn't keep a
         * discarded row alive; once any reference is cleared, run stops rescheduling and the loop
         * ends. Being inner, it writes the holder's mCurrentEotpPin.
         */
        inner class CustomRunnable(mProgressBarRef: ProgressBar,
                                   mProgressBarCounterRef: TextView,
                                   mTotpPinTvRef: TextView,
                                   mTotpRef: Totp,
                                   mHandlerRef: Handler) : Runnable {
            private val mProgressBarRef: WeakReference<ProgressBar>
            private val mProgressBarCounterRef: WeakReference<TextView>
            private val mTotpPinTvRef: WeakReference<TextView>
            private val mTotpRef: WeakReference<Totp>
            private val mHandlerRef: WeakReference<Handler>

            init {
                this.mProgressBarRef = WeakReference(mProgressBarRef)
                this.mProgressBarCounterRef = WeakReference(mProgressBarCounterRef)
                this.mTotpPinTvRef = WeakReference(mTotpPinTvRef)
                this.mTotpRef = WeakReference(mTotpRef)
                this.mHandlerRef = WeakReference(mHandlerRef)
            }

            /**
             * The progress value is (ms into the 30 s window) × max / 1000 / 30, e.g. 12500 ms
             * with max 100 gives 12500 × 100 / 1000 / 30 = 41.
             */
            override fun run() {
                if (mProgressBarRef.get() != null && mProgressBarCounterRef.get() != null
                        && mTotpPinTvRef.get() != null && mTotpRef.get() != null
                        && mHandlerRef.get() != null) {
                    // Progress through the current 30-second TOTP period
                    mProgressBarRef.get()!!
                            .progress = (System.currentTimeMillis()
                            % 30000L * mProgressBarRef.get()!!.max
                            / 1000L
                            / 30L).toInt()
                    // Seconds left in the window, counting from 30 at its start down to 1; e.g.
                    // 12500 ms gives 30 − 12 = 18.
                    val progressBarCounter = (30L
                            - System.currentTimeMillis() % 30000L / 1000L).toInt()
                    mProgressBarCounterRef.get()!!.text = progressBarCounter.toString()
                    val totpPinNow = mTotpRef.get()!!.now()
                    // Kept up to date every tick so a row click sends the pin the user currently
                    // sees.
                    mCurrentEotpPin = totpPinNow
                    mTotpPinTvRef.get()!!.text = totpPinNow
                    // Schedules itself again one second later; only showEmbeddedTotpPin's
                    // removeCallbacks or a cleared reference stops this.
                    mHandlerRef.get()!!.postDelayed(this, 1000)
                }
            }
        }

        /**
         * Sets every listener again on each bind, so the click handlers capture this bind's
         * account and category and replace the ones set for an earlier position.
         */
        override fun setupAccountRow(account: Any, amRepository: AccountManagerRepository, category: String) {

            populateTheRow(account as Account, amRepository, category)

            view.findViewById<LinearLayout>(R.id.list_item_row).setOnClickListener {
                mListener.onUserLogin(account, mCurrentEotpPin)
            }

            view.findViewById<LinearLayout>(R.id.list_item_row).setOnLongClickListener {
                if (mForgetAccount) {
                    val anim = AnimationUtils.loadAnimation(view.context, R.anim.button_slide_down)
                    hideForgetAccountBtn(anim)
                } else {
                    val anim = AnimationUtils.loadAnimation(view.context, R.anim.button_slide_up)
                    showForgetAccountBtn(anim)
                }
                true
            }

            view.findViewById<TextView>(R.id.forget_account_btn).setOnClickListener {
                // adapterPosition is read when the click happens, so it is the holder's current
                // position, or -1 if the item has already left the adapter.
                mListener.onAccountRemove(account, category, adapterPosition)
                val anim = AnimationUtils.loadAnimation(view.context, R.anim.button_slide_down)
                hideForgetAccountBtn(anim)
            }


            view.findViewById<Button>(R.id.saved_account_confirm_change_password_btn).setOnClickListener {
                mListener.onConfirmChangePassword(account.name, view.findViewById<EditText>(R.id.saved_account_password_et).text.toString(),
                        view.findViewById<EditText>(R.id.saved_account_new_password_et).text.toString())
            }

            // Cancelling a required password change hides the fields and then asks the listener to
            // remove the account, through the same callback the forget button uses.
            view.findViewById<Button>(R.id.cancel_btn).setOnClickListener {
                hidePasswordResetFields()
                mListener.onAccountRemove(account, category, adapterPosition)
            }
        }

        /**
         * Clears the flag and disables the button, with the arrow shown in its place, so the next
         * long press shows the button again.
         */
        private fun hideForgetAccountBtn(anim: Animation) {
            mForgetAccount = false
            view.findViewById<TextView>(R.id.forget_account_btn).visibility = View.GONE
            view.findViewById<ImageView>(R.id.arrow_iv).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.forget_account_btn).startAnimation(anim)
            view.findViewById<TextView>(R.id.forget_account_btn).isEnabled = false
        }

        private fun showForgetAccountBtn(anim: Animation) {
            mForgetAccount = true
            view.findViewById<TextView>(R.id.forget_account_btn).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.arrow_iv).visibility = View.GONE
            view.findViewById<TextView>(R.id.forget_account_btn).startAnimation(anim)
            view.findViewById<TextView>(R.id.forget_account_btn).isEnabled = true
        }

    }

    /**
     * Implemented by the screen that owns the list; eTotpPin is null for accounts with no embedded
     * OTP.
     */
    interface OnItemClickListener {
        fun onUserLogin(account: Account, eTotpPin: String?)
        fun onAccountRemove(account: Account, category: String, adapterPosition: Int)
        fun onConfirmChangePassword(accountname: String, password: String, newPassword: String)
    }
}
