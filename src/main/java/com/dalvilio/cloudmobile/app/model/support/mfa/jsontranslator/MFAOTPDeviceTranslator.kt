package com.dalvilio.cloudmobile.app.model.support.mfa.jsontranslator

import com.dalvilio.cloudmobile.app.model.support.mfa.MFAOtpDevice
import org.json.JSONObject

/**
 * OTP Object Translator to handle and translate all MFA OTP Devices into a serializable object
 */
class MFAOTPDeviceTranslator {

    companion object {
        //  MFA OTP Device json keys
        @JvmField
        var MFA_OTP_DEVICE_NAME = "name"
        @JvmField
        var MFA_DEVICE_IS_VERIFIED = "verified"
        @JvmField
        var MFA_DEVICE_ID = "id"
        @JvmField
        var MFA_OTP_DEVICE_KEY_URL = "keyUri"
        @JvmField
        var MFA_OTP_DEVICE_QR_CODE = "qrcode"
    }

    /**
     * handle OTP Translation
     * @param json to parse
     * @return OTP Device
     */
    fun parse(json: JSONObject): MFAOtpDevice {
        val device = MFAOtpDevice()
        // optString gives an empty string, not null, for a missing key, so these string fields are
        // never null after parsing.
        device.name = json.optString(MFA_OTP_DEVICE_NAME)
        // A missing or unparseable "verified" reads as false.
        device.isVerified = json.optBoolean(MFA_DEVICE_IS_VERIFIED)
        device.id = json.optString(MFA_DEVICE_ID)
        device.keyUri = json.optString(MFA_OTP_DEVICE_KEY_URL)
        device.qrCode = json.optString(MFA_OTP_DEVICE_QR_CODE)
        return device
    }
}
