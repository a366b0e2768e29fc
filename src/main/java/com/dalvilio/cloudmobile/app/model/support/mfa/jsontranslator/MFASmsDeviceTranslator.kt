package com.dalvilio.cloudmobile.app.model.support.mfa.jsontranslator

import com.dalvilio.cloudmobile.app.model.support.mfa.MFASmsDevice
import org.json.JSONObject

/**
 * MFA Translator to handle and translate all MFA SMS Devices into a serializable object
 */
class MFASmsDeviceTranslator {

    companion object {
        //  MFA SMS Device json keys
        @JvmField
        var MFA_SMS_DEVICE_NUMBER = "number"
        @JvmField
        var MFA_DEVICE_IS_VERIFIED = "verified"
        @JvmField
        var MFA_DEVICE_ID = "id"
    }

    /**
     * Handle SMS Device Translation
     * @param json to parse
     * @return SMS Device
     */
    fun parse(json: JSONObject): MFASmsDevice {
        val device = MFASmsDevice()
        // optString returns an empty string for a missing key, so number and id are never null.
        device.number = json.optString(MFA_SMS_DEVICE_NUMBER)
        // A missing "verified" leaves the device unverified.
        device.isVerified = json.optBoolean(MFA_DEVICE_IS_VERIFIED)
        device.id = json.optString(MFA_DEVICE_ID)
        return device
    }
}
