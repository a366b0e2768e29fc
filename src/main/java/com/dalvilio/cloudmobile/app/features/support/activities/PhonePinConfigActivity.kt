/*
 * Screen for changing the support phone PIN. Each text change stores the input and asks the
 * presenter to re-check the rules, and the presenter answers through the onRule callbacks that
 * swap each rule's check icon. Save validates again and either submits through the presenter or
 * shows a requirements toast, with the outcome returned via onPhonePinChangeSuccess or
 * onPhonePinChangeFailure. Any other menu item, including the close button, logs a cancel event
 * and finishes.
 */
package com.dalvilio.cloudmobile.app.features.support.activities

import android.accounts.Account
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.data.remote.support.SupportRepositoryImpl
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.ui.AccountRequiredFragmentActivity

class PhonePinConfigActivity : AccountRequiredFragmentActivity(), PhonePinConfigView{

    /**
     * Set in onCreate before the text watcher is registered, so watcher callbacks always find it
     * initialised.
     */
    lateinit var mPresenter: PhonePinConfigPresenterImpl
    /**
     * Latest text of the PIN field, kept current by the watcher; empty until the user types.
     */
    var phonePin = ""

    /**
     * Validation runs again here because the watcher discards its result; 135792 is submitted,
     * while 123456 fails the sequence rule and shows the toast.
     */
    private fun validateAndSubmitPhonePin() {
        if (mPresenter.isPinValid(phonePin)) {
            mPresenter.doUpdatePin(phonePin)
        } else {
            showRequirementsNotMetToast()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.phone_pin_config_activity)
        val toolbar = findViewById<Toolbar>(R.id.phone_pin_toolbar)
        toolbar.setTitle(resources.getString(R.string.settings_fragment_change_support_pin_txt))
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        // The close icon replaces the up arrow; tapping it arrives in onOptionsItemSelected as a
        // non-save item and takes the cancel path.
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_white)


        // The activity is both the presenter's view and the context for the repository that
        // performs the update.
        mPresenter = PhonePinConfigPresenterImpl(this,
            SupportRepositoryImpl((this))
        )

        val pinEditText = findViewById<EditText>(R.id.pin_et)
        pinEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }
            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int,
                                       arg3: Int) {
            }
            override fun afterTextChanged(editable: Editable) {
                phonePin = editable.toString()
                // The Boolean is ignored; the call is made so the three rule icons refresh on
                // every keystroke.
                mPresenter.isPinValid(phonePin)

            }
        })
        Analytics.logEvent(application, "Support.Change Pin Displayed")
    }

    override fun onSwapAccount(account: Account?) {
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.clear()
        // A shared save menu resource is inflated, so only its enabled save item is shown and the
        // disabled variant is hidden.
        menuInflater.inflate(R.menu.menu_ct_ticket_recipient_save, menu)
        // Show the save action and hide its disabled variant
        val saveIcon = menu?.findItem(R.id.action_save)
        val disabledSaveIcon = menu?.findItem(R.id.action_save_disabled)
        saveIcon?.setVisible(true)
        disabledSaveIcon?.setVisible(false)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the presenter created in onCreate.
        mPresenter.onDetach()
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setHomeButtonEnabled(false)

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item or any id other than save falls through to the cancel path below.
        when (item?.itemId) {
            R.id.action_save -> {
                validateAndSubmitPhonePin()
                return true;
            }
        }
        Analytics.logEvent(application, "Support.Change Pin Canceled")

        // Finishing here still lets super report whether the item was handled.
        finish()
        return super.onOptionsItemSelected(item)
    }

    /**
     * The screen stays open so the user can edit the PIN and save again.
     */
    override fun onPhonePinChangeFailure() {
        showToast(R.string.phone_pin_settings_submit_error_txt, Toast.LENGTH_LONG)
        Analytics.logEvent(application, "Support.Change Pin Failed")
    }

    override fun onPhonePinChangeSuccess() {
        showToast(R.string.phone_pin_settings_submit_success_txt)
        Analytics.logEvent(application, "Support.Change Pin Success")
        // RESULT_OK tells the caller the PIN was changed before the screen closes.
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Rule 1 tracks the presenter's sequence check, rule 2 its repeated-digit check and rule 3 its
     * length check; each pair swaps the same TextView's left icon.
     */
    override fun onRule1Match() {
        findViewById<TextView>(R.id.phone_pin_rule1_tv).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_phone_pin_check_success, 0, 0, 0)

    }
    override fun onRule1NotMatch() {
        findViewById<TextView>(R.id.phone_pin_rule1_tv).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_phone_pin_check_fail, 0, 0, 0)

    }


    override fun onRule2Match() {
        findViewById<TextView>(R.id.phone_pin_rule2_tv).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_phone_pin_check_success, 0, 0, 0)

    }
    override fun onRule2NotMatch() {
        findViewById<TextView>(R.id.phone_pin_rule2_tv).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_phone_pin_check_fail, 0, 0, 0)

    }


    override fun onRule3Match() {
        findViewById<TextView>(R.id.phone_pin_rule3_tv).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_phone_pin_check_success, 0, 0, 0)

    }
    override fun onRule3NotMatch() {
        findViewById<TextView>(R.id.phone_pin_rule3_tv).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_phone_pin_check_fail, 0, 0, 0)

    }

    /**
     * Shown only when save is pressed with a PIN that fails any rule.
     */
    override fun showRequirementsNotMetToast() {
        showToast(R.string.phone_pin_settings_not_valid_error_txt, Toast.LENGTH_LONG)
    }


}
