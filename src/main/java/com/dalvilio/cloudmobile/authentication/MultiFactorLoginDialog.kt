package com.dalvilio.cloudmobile.authentication

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.text.InputType
import android.widget.EditText

import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.features.login.LoginActivityV2
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.app.utils.analytics.Events

/**
 * Asks for the multi-factor passcode of a pending login (sent by SMS, read from an OTP app, or the
 * in-app one-time password of a saved account, which is filled in) and hands it back to
 * LoginActivityV2; "Resend" starts the password login again so that a new code is sent.
 */
class MultiFactorLoginDialog : DialogFragment() {

    private var mLoginActivity: LoginActivityV2? = null
    private var mSessionId: String? = null
    private var mMultiFactorData: LoginActivityV2.MultiFactorData? = null

    fun setCallbackData(loginActivity: LoginActivityV2, sessionId: String, multiFactorData: LoginActivityV2.MultiFactorData) {
        mLoginActivity = loginActivity
        mSessionId = sessionId
        mMultiFactorData = multiFactorData
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val loginActivity = mLoginActivity
        val sessionId = mSessionId
        if (loginActivity == null || sessionId == null) {
            // Recreated without its login (e.g. after a restart): nothing to answer.
            dismiss()
            return AlertDialog.Builder(activity).create()
        }
        val passcode = EditText(activity)
        passcode.inputType = InputType.TYPE_CLASS_NUMBER
        passcode.setHint(R.string.multi_factor_dialog_passcode_hint_txt)
        val eotpPin = mMultiFactorData?.mCurrentEotpPin
        val event = when {
            !eotpPin.isNullOrEmpty() -> Events.EVENT_LOGIN_MFA_EOTP_DISPLAYED
            mMultiFactorData?.mMultiFactorType == "OTP" -> Events.EVENT_LOGIN_MFA_OTP_DISPLAYED
            else -> Events.EVENT_LOGIN_MFA_SMS_DISPLAYED
        }
        Analytics.logEvent(activity.application, event)
        if (!eotpPin.isNullOrEmpty()) {
            passcode.setText(eotpPin)
        }
        isCancelable = false
        return AlertDialog.Builder(activity)
                .setTitle(R.string.multi_factor_dialog_title_txt)
                .setMessage(R.string.two_factor_auth_sms_description)
                .setView(passcode)
                .setPositiveButton(R.string.multi_factor_dialog_submit_btn_txt) { _, _ ->
                    loginActivity.submitMultiFactorPin(passcode.text.toString().trim(), sessionId, mMultiFactorData)
                }
                .setNeutralButton(R.string.multi_factor_dialog_resend_btn_txt) { _, _ ->
                    Analytics.logEvent(activity.application, Events.EVENT_LOGIN_MFA_SMS_PIN_RESEND_CLICKED)
                    loginActivity.resendMultiFactorCode()
                }
                .setNegativeButton(R.string.global_dialog_cancel_btn_txt, null)
                .create()
    }
}
