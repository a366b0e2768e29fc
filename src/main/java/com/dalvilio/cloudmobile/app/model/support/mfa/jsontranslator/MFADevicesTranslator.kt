/*
 * Builds an MFADevices holder from a JSON object whose multi-factor devices key holds a nested
 * object. Each element of its phone array goes through the SMS device translator, and each element
 * of its OTP array goes through the OTP device translator. Results are appended in array order.
 * When the key maps to JSON null, both lists come back empty.
 */
package com.dalvilio.cloudmobile.app.model.support.mfa.jsontranslator

import com.dalvilio.cloudmobile.app.model.support.mfa.MFADevices
import org.json.JSONObject

/**
 * Devices Object Translator to handle and translate all MFA Devices into a serializable object
 */
class MFADevicesTranslator {

    companion object {
        //  MFA Devices key
        @JvmField
        var MFA_DEVICES = "RAX-AUTH:multiFactorDevices"
    }

    /**
     * Handle translation
     * @param json Json object to translate
     * @return Object including SMS and OTP devices
     */
    fun parse(json: JSONObject): MFADevices {
        val devices = MFADevices()
        // get throws JSONException if the key is absent. A JSON null value prints as "null", so
        // that case skips parsing.
        if (json.get(MFA_DEVICES).toString() != "null") {
            val jsonDevices = json.get(MFA_DEVICES) as JSONObject
            var jsonArray = jsonDevices.optJSONArray("mobilePhones")
            if (jsonArray != null) {
                var i = 0
                val l = jsonArray.length()
                while (i < l) {
                    val translator = MFASmsDeviceTranslator()
                    val jsonObject = jsonArray.getJSONObject(i)
                    val device = translator.parse(jsonObject)
                    devices.smsDevicesList!!.add(device)
                    i++
                }
            }
            // optJSONArray returns null for a missing or non-array key, which leaves that list
            // empty.
            jsonArray = jsonDevices.optJSONArray("otpDevices")
            if (jsonArray != null) {
                var i = 0
                val l = jsonArray.length()
                while (i < l) {
                    val translator = MFAOTPDeviceTranslator()
                    val jsonObject = jsonArray.getJSONObject(i)
                    val device = translator.parse(jsonObject)
                    devices.otpDevicesList!!.add(device)
                    i++
                }
            }
        }
        return devices
    }
}
