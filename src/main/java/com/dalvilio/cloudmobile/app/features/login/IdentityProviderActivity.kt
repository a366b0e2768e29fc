/*
 * Collects a username or email, keeps the submit button enabled only while the field has text, and
 * on submit opens IdentityWebviewActivity with that value. Each edit goes through the TextWatcher
 * to validateLoginBtn, which restyles and enables or disables the button. A submit click runs
 * validateLoginFields, then networkConnected, and then either opens the webview and closes this
 * screen or shows an error dialog. The cancel button just finishes the activity.
 */
package com.dalvilio.cloudmobile.app.features.login

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.features.base.BaseActivity
import com.dalvilio.cloudmobile.app.utils.NetworkUitls

import kotlinx.android.synthetic.main.activity_identity_provider.*

import org.jetbrains.anko.wrapContent

class IdentityProviderActivity : BaseActivity(){
    /**
     * This getter builds a new watcher each time it is read. onCreate reads it once, so only one
     * watcher is attached.
     */
    private val onTextChangeListener: TextWatcher
        get() = object : TextWatcher {

            override fun afterTextChanged(s: Editable) {
                validateLoginBtn()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        }

    /**
     * Shows a toast and returns false when the text is blank. For example, "   " enables the
     * button in validateLoginBtn, because it is not empty, but fails here.
     */
    private fun validateLoginFields(): Boolean {

        var valid = true
        val userNameEditText = usernameEmail.text.toString()
        when {
            userNameEditText.isBlank() -> {
                showToast(R.string.error_username_empty)
                valid = false
            }
        }
        return valid
    }

    /**
     * Only emptiness is checked, so any character, even a space, enables the button. The greyed
     * branch does not reset the text colour, so the white set earlier stays.
     */
    private fun validateLoginBtn() {
        val userNameEditText = usernameEmail.text
        if(userNameEditText.isNotEmpty())
        {
            submit.background = resources.getDrawable(R.drawable.bg_login_btn)
            submit.setTextColor(ResourcesCompat.getColor(resources,
                    android.R.color.white,null))
            submit.isEnabled = true


        }
        else {
            submit.background = resources.getDrawable(R.drawable.bg_login_btn_greyed)

            submit.isEnabled =false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identity_provider)
        identity_cancel_btn.setOnClickListener {
            finish()
        }
        // The button is only restyled after the first edit, so until then it keeps the state from
        // the layout.
        usernameEmail.addTextChangedListener(onTextChangeListener)
        submit.setOnClickListener {
            if (validateLoginFields()) {
                if (networkConnected()) {
                    openOktaLoginActivity(usernameEmail.text.toString())
                }
                else{
                    showLoginFailedDialog(getString(R.string.networkError),getString(R.string.internetCheck))
                }

            }
        }

        val window = window
        window.statusBarColor = resources.getColor(R.color.theme_black)
    }

    /**
     * To open Okta Login webview
     */
    private fun openOktaLoginActivity(oktaUserEmail : String) {
        // The value goes under the "userNameEmail" key, with "submit" set to true. finish() then
        // removes this screen from the back stack.
        startActivity(Intent(this, IdentityWebviewActivity::class.java)
                .putExtra("userNameEmail",oktaUserEmail)
                .putExtra("submit",true))
        finish()
    }

    private fun networkConnected(): Boolean {
        return NetworkUitls.isNetworkConnected(this)
    }


    /**
     * Reuses the forget_login_alert layout and hides its cancel button and forgetLoginView,
     * leaving a single full-width OK button.
     */
    private fun showLoginFailedDialog(title: String, message: String
    )
    {
        val dialogFactory = LayoutInflater.from(this)
        val myView = dialogFactory.inflate(R.layout.forget_login_alert, null)
        val forgetLoginAlert = AlertDialog.Builder(this)
        forgetLoginAlert.setView(myView)
        val alertDialog = forgetLoginAlert.create()
        // A transparent window background lets only the inflated layout's own drawing show.
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnCancel = myView.findViewById<TextView>(R.id.cancel)
        btnCancel.visibility = View.GONE
        val forgetLoginView = myView.findViewById<View>(R.id.forgetLoginView)
        forgetLoginView.visibility = View.GONE
        val alerttitle = myView.findViewById<TextView>(R.id.headerText)
        alerttitle.text = title
        val alertMessage = myView.findViewById<TextView>(R.id.messageText)
        alertMessage.text = message
        val btnOk = myView.findViewById<TextView>(R.id.ok)
        btnOk.text = "OK"
        val param = btnOk.layoutParams as LinearLayout.LayoutParams
        param.width = LinearLayout.LayoutParams.MATCH_PARENT
        param.height = LinearLayout.LayoutParams.WRAP_CONTENT
        btnOk.layoutParams = param
        btnOk.setOnClickListener {
            alertDialog.dismiss()
        }
        val metrics = resources.displayMetrics
        val float310dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 310f, metrics)
        // Back and outside taps do not close the dialog, so only OK dismisses it.
        alertDialog.setCancelable(false)
        alertDialog.show()
        // The width is 310dp converted to pixels, e.g. 930 px at a density of 3.0. The height
        // wraps the content. This size is set after show().
        alertDialog.window!!.setLayout(float310dp.toInt(), wrapContent)
    }



}
