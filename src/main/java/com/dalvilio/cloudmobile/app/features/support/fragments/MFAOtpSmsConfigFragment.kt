/*
 * Walks the user through adding one multi-factor device and optionally turning multi-factor on. It
 * does so as a chain of dialogs and asynchronous MFAServicesUtils calls. showConfigDialog collects
 * a phone number or a device name. For SMS the device is added, a code is sent and
 * showVerifyDialog asks for it. For an external OTP app the secret is shown first and then the
 * code is asked for. For embedded OTP this app computes the code itself, and on success stores the
 * encrypted secret and the device id in the account's user data. Every path ends in either
 * enableMultiFactor then finishConfig, or finishConfig directly, which closes the host activity
 * with RESULT_OK. The device lists in mDevices are edited locally after deletions so later checks
 * see the new counts.
 */
package com.dalvilio.cloudmobile.app.features.support.fragments

import android.accounts.AccountManager
import android.app.Activity
import android.app.AlertDialog
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.data.remote.support.mfa.MFAServicesUtils
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.features.support.view.MFAConfigCustomDialog
import com.dalvilio.cloudmobile.app.features.support.view.MFAVerifyCustomDialog
import com.dalvilio.cloudmobile.app.model.support.mfa.MFADevices
import com.dalvilio.cloudmobile.app.model.support.mfa.MFAOtpDevice
import com.dalvilio.cloudmobile.app.model.support.mfa.MFASmsDevice
import com.dalvilio.cloudmobile.app.model.support.mfa.MFAType
import com.dalvilio.cloudmobile.app.model.user.User
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.app.utils.analytics.Events
import com.dalvilio.cloudmobile.app.utils.security.SecurityUtils
import org.jboss.aerogear.security.otp.Totp

/**
 * Sets up a multi-factor device: a phone number (SMS), an authenticator app (OTP), or this app as
 * the authenticator (embedded OTP). A device is added, verified with a code and then multi-factor
 * is turned on with its type.
 */
class MFAOtpSmsConfigFragment : BaseFragment() {

    /**
     * Both may be null, because newInstance accepts null and onCreate reads whatever the arguments
     * hold.
     */
    var mDevices: MFADevices? = null
    var mUser: User? = null
    /**
     * Set in onCreate and reused by every network step and callback below.
     */
    private lateinit var mServicesUtils: MFAServicesUtils
    /**
     * Captured in onCreate so verifyOtp can reach AccountManager and the current account even if
     * the fragment has lost its activity by the time the server answers.
     */
    private lateinit var mApp: RackspaceCloudApplication

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or null argument leaves the field null. The nullable cast does not throw for
        // that.
        mDevices = arguments?.getSerializable(ARG_DEVICES) as MFADevices?
        mUser = arguments?.getSerializable(ARG_USER) as User?
        mServicesUtils = MFAServicesUtils(activity)
        mApp = activity.application as RackspaceCloudApplication
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_mfa_otp_sms_config, container, false)
        view.findViewById<View>(R.id.mfa_config_sms_btn).setOnClickListener(MFAOtpSmsChangeClickListener(this))
        view.findViewById<View>(R.id.mfa_config_otp_btn).setOnClickListener(MFAOtpSmsAddClickListener(this))
        view.findViewById<View>(R.id.mfa_config_embedded_otp_btn).setOnClickListener {
            // Exactly five OTP devices means one must be deleted first. For example, with 5
            // devices the delete picker opens and then this dialog follows, while with 4 or fewer
            // the add dialog opens straight away.
            if (mDevices != null && mDevices!!.otpDevicesList!!.size == 5) showDialogToDeleteOtpDevice(true)
            else showConfigDialog(true, MFAType.OTP, true)
        }
        Analytics.logEvent(activity.application, Events.EVENT_SUPPORT_MFA_CONFIG_DISPLAYED)
        return view
    }

    fun goToOtherAppsConfigFragment() {
        // The second pair of animations plays when the back stack is popped, so Continue on the
        // other-apps screen animates too.
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit, R.animator.fragment_enter, R.animator.fragment_exit)
                .replace(id, MFAOtherAppsConfigFragmment.newInstance())
                .addToBackStack(null)
                .commit()
    }

    /**
     * Asks for a phone number or a device name, adds the device and goes on to verify it.
     * isEmbeddedOtp: this app keeps the OTP secret and answers the code itself.
     * enableAfterVerify: multi-factor, when off, is turned on with this type once the device is verified.
     */
    fun showConfigDialog(isEmbeddedOtp: Boolean, mfaType: MFAType, enableAfterVerify: Boolean) {
        // The positive button dismisses first, then reads the trimmed entry, so "  my tablet "
        // becomes "my tablet". SMS goes to addSmsDevice and every other type goes to addOtpDevice.
        val configDialog = MFAConfigCustomDialog(activity)
        configDialog.buildDialog(mfaType, isEmbeddedOtp)
                .setPositiveButton(R.string.multifactor_dialog_next_btn_txt) { dialog, _ ->
                    dialog.dismiss()
                    val entry = configDialog.entryEditText.editText!!.text.toString().trim()
                    if (mfaType == MFAType.SMS) addSmsDevice(entry, enableAfterVerify)
                    else addOtpDevice(entry, isEmbeddedOtp, enableAfterVerify)
                }
                .setNegativeButton(R.string.global_dialog_cancel_btn_txt, MFAOtpSmsDismissClickListener)
                .show()
    }

    /**
     * Two chained calls: register the number, then ask the server to send it a code. The verify
     * dialog opens only after both succeed, and a failure at either step shows its error and
     * stops.
     */
    private fun addSmsDevice(phoneNumber: String, enableAfterVerify: Boolean) {
        mServicesUtils.doGetSmsPhoneId(phoneNumber, object : MFAServicesUtils.IsSMSDeviceAddedCallbacks {
            override fun added(smsDevice: MFASmsDevice) {
                Analytics.logEvent(activity?.application, Events.EVENT_SUPPORT_MFA_CONFIG_SMS_NUMBER_ADDED)
                mServicesUtils.doSendVerificationCode(smsDevice, object : MFAServicesUtils.IsVerificationCodeForDeviceSentCallbacks {
                    override fun sent() {
                        // Falls back to the typed number when the server's device has none. The
                        // device id is required for verification.
                        showVerifyDialog(MFAType.SMS, smsDevice.number ?: phoneNumber, smsDevice.id!!, enableAfterVerify)
                    }

                    override fun failed(error: String) = showError(error)
                })
            }

            override fun failed(error: String) = showError(error)
        })
    }

    private fun addOtpDevice(name: String, isEmbeddedOtp: Boolean, enableAfterVerify: Boolean) {
        mServicesUtils.doAddMFAOTPDevice(name, object : MFAServicesUtils.IsOTPDeviceAddedCallbacks {
            override fun added(otpDevice: MFAOtpDevice) {
                // The secret is read from the key URI's "secret" query parameter, and a missing
                // parameter becomes an empty string. For example, a URI ending in ?secret=XYZ
                // yields XYZ.
                val secret = Uri.parse(otpDevice.keyUri).getQueryParameter("secret") ?: ""
                if (isEmbeddedOtp) {
                    // This app is the authenticator: keep the secret for the live PIN and answer
                    // the verification itself.
                    Analytics.logEvent(activity?.application, Events.EVENT_SUPPORT_MFA_CONFIG_RACKSPACE_MOBILE_ADDED)
                    // Totp(secret).now() computes the current code from the shared secret, so the
                    // device is verified at once with no code typed by the user.
                    verifyOtp(Totp(secret).now(), otpDevice, secret, enableAfterVerify)
                } else {
                    Analytics.logEvent(activity?.application, Events.EVENT_SUPPORT_MFA_CONFIG_3RD_PARTY_APP_ADDED)
                    // The secret is shown so the user can enter it in their own app. The dialog is
                    // not cancelable, so Next is the only way out, and it leads to the verify
                    // dialog.
                    AlertDialog.Builder(activity)
                            .setTitle(R.string.multifactor_otp_key_dialog_header_txt)
                            .setMessage(getString(R.string.multifactor_otp_key_dialog_description_txt, secret))
                            .setCancelable(false)
                            .setPositiveButton(R.string.multifactor_dialog_next_btn_txt) { dialog, _ ->
                                dialog.dismiss()
                                showVerifyDialog(MFAType.OTP, otpDevice.name ?: name, otpDevice.id!!, enableAfterVerify)
                            }
                            .show()
                }
            }

            override fun failed(error: String) = showError(error)
        })
    }

    private fun showVerifyDialog(mfaType: MFAType, deviceName: String, deviceId: String, enableAfterVerify: Boolean) {
        // Reached from network callbacks, so the dialog is skipped if the fragment has left its
        // activity meanwhile.
        if (!isAdded) return
        val verifyDialog = MFAVerifyCustomDialog(activity)
        verifyDialog.buildDialog(mfaType, deviceName)
                .setPositiveButton(R.string.multifactor_dialog_verify_btn_txt) { dialog, _ ->
                    dialog.dismiss()
                    val code = verifyDialog.entryEditText.editText!!.text.toString().trim()
                    // Multi-factor is switched on only when asked for and not already on. A null
                    // user counts as not on. In every other case setup just finishes.
                    val onVerified = {
                        if (enableAfterVerify && mUser?.isMultiFactorEnabled != true) enableMultiFactor(mfaType)
                        else finishConfig()
                    }
                    if (mfaType == MFAType.SMS) {
                        mServicesUtils.doVerifySmsNumber(code, deviceId, object : MFAServicesUtils.IsSMSDeviceVerifiedCallbacks {
                            override fun verified() = onVerified()
                            override fun failed(error: String) = showError(error)
                        })
                    } else {
                        mServicesUtils.doVerifyOtpDevice(code, deviceId, object : MFAServicesUtils.IsOTPDeviceVerifiedCallbacks {
                            override fun verified() = onVerified()
                            override fun failed(error: String) = showError(error)
                        })
                    }
                }
                .setNegativeButton(R.string.global_dialog_cancel_btn_txt, MFAOtpSmsDismissClickListener)
                .show()
    }

    private fun verifyOtp(code: String, otpDevice: MFAOtpDevice, secret: String, enableAfterVerify: Boolean) {
        // On success, the encrypted secret and the device id are stored under the keys
        // MFASettingsFragment reads. This links the stored secret to this exact device.
        mServicesUtils.doVerifyOtpDevice(code, otpDevice.id!!, object : MFAServicesUtils.IsOTPDeviceVerifiedCallbacks {
            override fun verified() {
                val app = mApp
                val accountManager = AccountManager.get(app)
                accountManager.setUserData(app.currentAccount, "embeddedOtpSeed", SecurityUtils.encrypt(secret.toByteArray()))
                accountManager.setUserData(app.currentAccount, "embeddedOtpDID", otpDevice.id)
                // Same rule as onVerified in showVerifyDialog: enable only when requested and not
                // already on.
                if (enableAfterVerify && mUser?.isMultiFactorEnabled != true) enableMultiFactor(MFAType.OTP) else finishConfig()
            }

            override fun failed(error: String) = showError(error)
        })
    }

    private fun enableMultiFactor(mfaType: MFAType) {
        // Sends the enum name as the type, with enabled set to true. The analytics event is the
        // SMS one for SMS and the third-party one for both OTP variants.
        mServicesUtils.doUpdateMFASettings(mfaType.name, true, object : MFAServicesUtils.IsMFASettingsUpdatedCallbacks {
            override fun updated(isEnabled: Boolean) {
                Analytics.logEvent(activity?.application, if (mfaType == MFAType.SMS) Events.EVENT_SUPPORT_MFA_CONFIG_SMS_ENABLED
                        else Events.EVENT_SUPPORT_MFA_CONFIG_3RD_PARTY_APP_ENABLED)
                finishConfig()
            }

            override fun failed(error: String, statusCode: Int?) = showError(error)
        })
    }

    private fun finishConfig() {
        // With no activity, nothing happens. Otherwise the host activity finishes with RESULT_OK,
        // which a caller using startActivityForResult receives.
        val host = activity ?: return
        Toast.makeText(host, R.string.multifactor_configured_txt, Toast.LENGTH_LONG).show()
        host.setResult(Activity.RESULT_OK)
        host.finish()
    }

    private fun showError(error: String) {
        // Errors from callbacks that arrive after detaching are dropped.
        val host = activity ?: return
        Toast.makeText(host, error, Toast.LENGTH_LONG).show()
    }

    /**
     * Five OTP devices is the limit: pick one to delete, then go on adding (in this app when
     * isEmbeddedOtp, else with another app).
     */
    fun showDialogToDeleteOtpDevice(isEmbeddedOtp: Boolean) {
        // This is the same list object held in mDevices, so removing from it lowers the count
        // checked by the five-device rule.
        val devices = mDevices!!.otpDevicesList!!
        AlertDialog.Builder(activity)
                .setTitle(R.string.multifactor_otp_limit_dialog_header_txt)
                .setItems(devices.map { it.name ?: it.id }.toTypedArray()) { dialog, which ->
                    dialog.dismiss()
                    val device = devices[which]
                    mServicesUtils.doDeleteMFAOTPDevice(device.id!!, object : MFAServicesUtils.ISMFAOTPDeviceDeletedCallbacks {
                        override fun deleted() {
                            devices.remove(device)
                            // After a deletion, embedded OTP reopens the add dialog, while an
                            // external app goes to the other-apps screen first.
                            if (isEmbeddedOtp) showConfigDialog(true, MFAType.OTP, true) else goToOtherAppsConfigFragment()
                        }

                        override fun failed(error: String) = showError(error)
                    })
                }
                .setNegativeButton(R.string.global_dialog_cancel_btn_txt, MFAOtpSmsDismissClickListener)
                .show()
    }

    /** Only one phone number is kept: the old one is removed before a new one is added. */
    fun showDialogToDeleteOldSmsNumber(deviceId: String?) {
        // The message names the first SMS number in mDevices. deviceId is passed in separately and
        // is the one actually deleted.
        AlertDialog.Builder(activity)
                .setTitle(R.string.multifactor_replace_sms_dialog_header_txt)
                .setMessage(getString(R.string.multifactor_replace_sms_dialog_description_txt, mDevices?.smsDevicesList?.firstOrNull()?.number))
                .setPositiveButton(R.string.multifactor_dialog_replace_btn_txt) { dialog, _ ->
                    dialog.dismiss()
                    mServicesUtils.doDeleteMFASMSDevice(deviceId.toString(), object : MFAServicesUtils.ISMFASMSDeviceDeletedCallbacks {
                        override fun deleted() {
                            Analytics.logEvent(activity?.application, Events.EVENT_SUPPORT_MFA_CONFIG_DELETED_EXISTING_SMS_DEVICE)
                            // Clearing the local list keeps mDevices in line with the server,
                            // which now has no SMS device.
                            mDevices?.smsDevicesList?.clear()
                            // Goes straight on to entering the new number, enabling SMS
                            // multi-factor after verification.
                            showConfigDialog(false, MFAType.SMS, true)
                        }

                        override fun failed(error: String) = showError(error)
                    })
                }
                .setNegativeButton(R.string.global_dialog_cancel_btn_txt, MFAOtpSmsDismissClickListener)
                .show()
    }

    companion object {
        /**
         * MFAOtherAppsConfigFragmment looks this fragment up by this tag to resume OTP setup.
         */
        const val TAG = "MFAOtpSmsConfigFragment"
        /**
         * The same key strings appear in MFASettingsFragment, but each class defines its own
         * constants.
         */
        private const val ARG_DEVICES = "rackspace.cloudmobile.MFA_DEVICES"
        private const val ARG_USER = "rackspace.cloudmobile.MFA_USER"

        @JvmStatic
        fun newInstance(devices: MFADevices?, user: User?): MFAOtpSmsConfigFragment {
            val fragment = MFAOtpSmsConfigFragment()
            val bundle = Bundle()
            bundle.putSerializable(ARG_DEVICES, devices)
            bundle.putSerializable(ARG_USER, user)
            fragment.arguments = bundle
            return fragment
        }
    }
}
