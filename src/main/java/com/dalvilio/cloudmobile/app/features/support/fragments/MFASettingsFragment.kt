/*
 * Shows and edits a user's multi-factor state. mUser and mDevices start from the fragment
 * arguments and are replaced whenever reload fetches them again. showSettings rebuilds the state
 * text, the toggle label and one row per device from those two fields. The row for the OTP device
 * this app itself serves gets the stored secret. Every change (enable, disable, switch type,
 * delete) is an asynchronous call that reloads on success and shows a toast on failure. Adding a
 * device starts MFAConfigureActivity for a result, and any result for that request triggers a
 * reload.
 */
package com.dalvilio.cloudmobile.app.features.support.fragments

import android.accounts.AccountManager
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.data.remote.support.mfa.MFAServicesUtils
import com.dalvilio.cloudmobile.app.features.base.BaseFragment
import com.dalvilio.cloudmobile.app.features.support.activities.MFAConfigureActivity
import com.dalvilio.cloudmobile.app.features.support.view.MFABypassCodesCustomDialog
import com.dalvilio.cloudmobile.app.features.support.view.MFADeviceViewHolder
import com.dalvilio.cloudmobile.app.model.support.mfa.MFADevices
import com.dalvilio.cloudmobile.app.model.support.mfa.MFAOtpDevice
import com.dalvilio.cloudmobile.app.model.support.mfa.MFASmsDevice
import com.dalvilio.cloudmobile.app.model.support.mfa.MFAType
import com.dalvilio.cloudmobile.app.model.user.User
import com.dalvilio.cloudmobile.app.utils.analytics.Analytics
import com.dalvilio.cloudmobile.app.utils.analytics.Events
import org.json.JSONArray

/**
 * Multi-factor settings: state and type, the devices with their status, add and remove devices,
 * switch the type, bypass codes, enable and disable.
 */
class MFASettingsFragment : BaseFragment() {

    var mUser: User? = null
    var mDevices: MFADevices? = null
    /**
     * Shared with the OTP rows. Clearing it on redraw and in onDestroyView cancels whatever those
     * rows posted to it.
     */
    private val mHandler = Handler()
    private lateinit var mServicesUtils: MFAServicesUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mUser = arguments?.getSerializable(ARG_USER) as User?
        mDevices = arguments?.getSerializable(ARG_DEVICES) as MFADevices?
        mServicesUtils = MFAServicesUtils(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_mfa_settings, container, false)
        activity.actionBar?.title = getString(R.string.multifactor_settings_title_txt)
        view.findViewById<View>(R.id.mfa_settings_add_device_tv).setOnClickListener(MFASettingsAddDeviceClickListener(this))
        view.findViewById<View>(R.id.mfa_settings_bypass_codes_tv).setOnClickListener(MFASettingsBypassCodesClickListener(this))
        view.findViewById<View>(R.id.mfa_settings_type_tv).setOnClickListener(MFASettingsTypePickerClickListener(this))
        view.findViewById<View>(R.id.mfa_settings_enable_tv).setOnClickListener {
            // The toggle acts on the current state. Enabling uses defaultType to choose the type.
            if (mUser!!.isMultiFactorEnabled) disableMultiFactor() else enableMultiFactor(defaultType())
        }
        Analytics.logEvent(activity.application, Events.EVENT_SUPPORT_MFA_SETTINGS_DISPLAYED)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the view exists because showSettings reads `view`.
        showSettings()
    }

    override fun onDestroyView() {
        // Drops pending row work before the views it would update are destroyed.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads after setup returns, whatever the result code.
        if (requestCode == REQUEST_CONFIGURE) reload()
    }

    private fun showSettings() {
        // A reload that finishes after the view is gone stops here.
        val view = view ?: return
        val user = mUser!!
        view.findViewById<TextView>(R.id.mfa_settings_state_tv).text = if (user.isMultiFactorEnabled)
            // When multi-factor is on, the state text includes the type string as the server sent
            // it.
            getString(R.string.multifactor_settings_state_on_txt, user.mfaType) else getString(R.string.multifactor_settings_state_off_txt)
        view.findViewById<TextView>(R.id.mfa_settings_enable_tv).setText(if (user.isMultiFactorEnabled)
            R.string.multifactor_settings_disable_txt else R.string.multifactor_settings_enable_txt)
        view.findViewById<View>(R.id.mfa_settings_type_tv).visibility = if (user.isMultiFactorEnabled) View.VISIBLE else View.GONE

        // Work posted by the previous set of rows is cancelled before those rows are discarded.
        mHandler.removeCallbacksAndMessages(null)
        val list = view.findViewById<LinearLayout>(R.id.mfa_settings_devices_ll)
        // The list is rebuilt from scratch, so repeated calls never duplicate rows.
        list.removeAllViews()
        val inflater = LayoutInflater.from(activity)
        val app = activity.application as RackspaceCloudApplication
        val accountManager = AccountManager.get(activity)
        // This is the id that the config fragment stores when this app becomes an authenticator.
        val embeddedDid = accountManager.getUserData(app.currentAccount, "embeddedOtpDID")
        // SMS rows are added first, then OTP rows. A null list is treated as empty.
        for (sms in mDevices?.smsDevicesList.orEmpty()) {
            val holder = MFADeviceViewHolder(inflater.inflate(R.layout.mfa_device_item, list, false), this, sms, user)
            holder.setDeviceNumber(sms.number)
            holder.setDeviceStatus(statusText(sms.isVerified))
            list.addView(holder.view)
        }
        for (otp in mDevices?.otpDevicesList.orEmpty()) {
            val holder = MFADeviceViewHolder(inflater.inflate(R.layout.mfa_device_item, list, false), this, otp, user, mHandler)
            holder.setDeviceName(otp.name)
            holder.setDeviceStatus(statusText(otp.isVerified))
            // Only the OTP device whose id matches the stored one gets the stored secret value, in
            // the form it was saved.
            if (otp.id != null && otp.id == embeddedDid) {
                holder.showEmbeddedOtp(accountManager.getUserData(app.currentAccount, "embeddedOtpSeed"))
            }
            list.addView(holder.view)
        }
    }

    private fun statusText(verified: Boolean) =
            getString(if (verified) R.string.multifactor_device_verified_txt else R.string.multifactor_device_not_verified_txt)

    /** The current type, or the type of a verified device (SMS first). */
    private fun defaultType(): MFAType {
        // A set type wins, and its name is uppercased to match the enum, so "otp" gives OTP. With
        // no type set, any verified SMS device gives SMS, and otherwise OTP is used.
        if (!mUser?.mfaType.isNullOrEmpty()) return MFAType.valueOf(mUser!!.mfaType!!.uppercase())
        return if (mDevices?.smsDevicesList.orEmpty().any { it.isVerified }) MFAType.SMS else MFAType.OTP
    }

    /** Fetches user and devices again and shows them. */
    private fun reload() {
        // Refetches user and devices. If multi-factor is no longer configured, this screen is
        // popped.
        mServicesUtils.isMFAConfigured(object : MFAServicesUtils.IsMFAConfigured {
            override fun mfaConfigured(user: User, devices: MFADevices) {
                mUser = user
                mDevices = devices
                showSettings()
            }

            override fun mfaNotConfigured() {
                if (isAdded) fragmentManager.popBackStack()
            }

            override fun onFailure(error: String) = showError(error)
        })
    }

    private fun showError(error: String) {
        val host = activity ?: return
        Toast.makeText(host, error, Toast.LENGTH_LONG).show()
    }

    fun onClickAddMFADevice() {
        val intent = Intent(activity, MFAConfigureActivity::class.java)
        intent.putExtra(MFAConfigureActivity.USER, mUser)
        intent.putExtra(MFAConfigureActivity.DEVICES, mDevices)
        // REQUEST_CONFIGURE is how onActivityResult recognizes the return and reloads.
        startActivityForResult(intent, REQUEST_CONFIGURE)
    }

    fun showMFATypePickerDialog() {
        val types = arrayOf(MFAType.SMS, MFAType.OTP)
        // labels[i] describes types[i], so both arrays must keep the same order.
        val labels = arrayOf(getString(R.string.multifactor_type_sms_txt), getString(R.string.multifactor_type_otp_txt))
        AlertDialog.Builder(activity)
                .setTitle(R.string.multifactor_type_picker_header_txt)
                .setSingleChoiceItems(labels, types.indexOfFirst { it.name.equals(mUser?.mfaType, true) }) { dialog, which ->
                    dialog.dismiss()
                    // Any choice, including the current type, sends an enable request with that
                    // type.
                    enableMultiFactor(types[which])
                }
                .setNegativeButton(R.string.global_dialog_cancel_btn_txt, MFASettingsDismissDeleteDialogClickListener)
                .show()
    }

    private fun enableMultiFactor(type: MFAType) {
        mServicesUtils.doUpdateMFASettings(type.name, true, object : MFAServicesUtils.IsMFASettingsUpdatedCallbacks {
            override fun updated(isEnabled: Boolean) {
                Analytics.logEvent(activity?.application, if (type == MFAType.SMS) Events.EVENT_SUPPORT_MFA_SETTINGS_MULTIFACTOR_SWITCHED_TO_SMS
                        else Events.EVENT_SUPPORT_MFA_SETTINGS_MULTIFACTOR_SWITCHED_TO_OTP)
                reload()
            }

            override fun failed(error: String, statusCode: Int?) = showError(error)
        })
    }

    private fun disableMultiFactor() {
        // A null type with enabled set to false turns multi-factor off.
        mServicesUtils.doUpdateMFASettings(null, false, object : MFAServicesUtils.IsMFASettingsUpdatedCallbacks {
            override fun updated(isEnabled: Boolean) {
                Analytics.logEvent(activity?.application, Events.EVENT_SUPPORT_MFA_SETTINGS_MULTIFACTOR_DISABLED)
                reload()
            }

            override fun failed(error: String, statusCode: Int?) = showError(error)
        })
    }

    fun doGenerateBypassCodes() {
        mServicesUtils.doGenerateMFABypassCodes(object : MFAServicesUtils.ISMFABypassCodesGeneratedCallbacks {
            override fun onSuccess(bypassCodes: JSONArray) {
                val codes = ArrayList<String>()
                // The JSONArray is copied into strings in order. Enabled is passed as true because
                // the server just issued the codes.
                for (i in 0 until bypassCodes.length()) codes.add(bypassCodes.getString(i))
                showDialogWithBypassCodes(codes, true)
            }

            override fun failed(error: String) = showError(error)
        })
    }

    /** The codes when multi-factor is on; otherwise a note that it has to be on first. */
    fun showDialogWithBypassCodes(codes: ArrayList<String>?, isMultiFactorEnabled: Boolean) {
        if (!isAdded) return
        // The codes are shown only when multi-factor is on and codes exist. Otherwise a note is
        // shown instead.
        val builder = if (isMultiFactorEnabled && codes != null) {
            MFABypassCodesCustomDialog(activity).buildDialog(codes).setTitle(R.string.multifactor_bypass_codes_header_txt)
        } else {
            AlertDialog.Builder(activity).setMessage(R.string.multifactor_bypass_codes_disabled_txt)
        }
        builder.setPositiveButton(android.R.string.ok, MFASettingsDismissBypassDialogClickListener).show()
    }

    fun showDialogToDeleteDevice(smsDevice: MFASmsDevice?, otpDevice: MFAOtpDevice?) {
        // The label is the SMS number if there is an SMS device, otherwise the OTP name.
        val name = smsDevice?.number ?: otpDevice?.name
        AlertDialog.Builder(activity)
                .setTitle(R.string.multifactor_delete_device_header_txt)
                .setMessage(getString(R.string.multifactor_delete_device_description_txt, name))
                .setPositiveButton(R.string.multifactor_delete_device_btn_txt) { dialog, _ ->
                    dialog.dismiss()
                    // An SMS device takes precedence. Otherwise an OTP device must have been
                    // passed.
                    if (smsDevice != null) deleteSmsDevice(smsDevice) else deleteOtpDevice(otpDevice!!)
                }
                .setNegativeButton(R.string.global_dialog_cancel_btn_txt, MFASettingsDismissDeleteDialogClickListener)
                .show()
    }

    private fun deleteSmsDevice(device: MFASmsDevice) {
        mServicesUtils.doDeleteMFASMSDevice(device.id.toString(), object : MFAServicesUtils.ISMFASMSDeviceDeletedCallbacks {
            override fun deleted() {
                Analytics.logEvent(activity?.application, Events.EVENT_SUPPORT_MFA_SETTINGS_SMS_DEVICE_DELETED)
                reload()
            }

            override fun failed(error: String) = showError(error)
        })
    }

    private fun deleteOtpDevice(device: MFAOtpDevice) {
        // The application is captured before the call so the callback can reach AccountManager
        // without the activity.
        val app = activity.application as RackspaceCloudApplication
        mServicesUtils.doDeleteMFAOTPDevice(device.id.toString(), object : MFAServicesUtils.ISMFAOTPDeviceDeletedCallbacks {
            override fun deleted() {
                val accountManager = AccountManager.get(app)
                // Deleting this app's own authenticator clears both stored keys, so the next
                // showSettings shows no live code for any row.
                if (device.id == accountManager.getUserData(app.currentAccount, "embeddedOtpDID")) {
                    // This app's own authenticator is gone: forget its secret.
                    accountManager.setUserData(app.currentAccount, "embeddedOtpSeed", null)
                    accountManager.setUserData(app.currentAccount, "embeddedOtpDID", null)
                    Analytics.logEvent(activity?.application, Events.EVENT_SUPPORT_MFA_SETTINGS_RACKSPACE_MOBILE_DEVICE_DELETED)
                } else {
                    Analytics.logEvent(activity?.application, Events.EVENT_SUPPORT_MFA_SETTINGS_MOBILE_PASSCODE_DEVICE_DELETED)
                }
                // Reloads only while attached, since reload can pop the back stack on its way.
                if (isAdded) reload()
            }

            override fun failed(error: String) = showError(error)
        })
    }

    companion object {
        private const val ARG_USER = "rackspace.cloudmobile.MFA_USER"
        private const val ARG_DEVICES = "rackspace.cloudmobile.MFA_DEVICES"
        /**
         * Distinguishes the setup activity's result from any other in onActivityResult.
         */
        private const val REQUEST_CONFIGURE = 4021

        @JvmStatic
        fun newInstance(user: User, devices: MFADevices): MFASettingsFragment {
            val fragment = MFASettingsFragment()
            val bundle = Bundle()
            bundle.putSerializable(ARG_USER, user)
            bundle.putSerializable(ARG_DEVICES, devices)
            fragment.arguments = bundle
            return fragment
        }
    }
}
