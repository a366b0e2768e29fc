/*
 * Builds and queues Volley HTTP requests against the identity service's multi-factor endpoints for
 * the user of the application's current account. The constructor takes the user id, request queue,
 * account and account manager from the application, and `init` derives the base URLs from the auth
 * URI and that user id. Each public method pairs a request object with listeners and adds it to
 * the shared queue. Results arrive later through the callback objects passed in, never as return
 * values. Only the OTP-device request is built inline here, with its own body and auth headers.
 * The other methods hand this instance to separate request classes.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import android.accounts.Account
import android.accounts.AccountManager
import android.content.ContentResolver
import android.content.Context

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation
import com.dalvilio.cloudmobile.Constants
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.model.support.mfa.MFAOtpDevice
import com.dalvilio.cloudmobile.app.model.support.mfa.MFASmsDevice
import com.dalvilio.cloudmobile.app.model.support.mfa.jsontranslator.MFAOTPDeviceTranslator
import com.dalvilio.cloudmobile.app.model.support.mfa.jsontranslator.MFASmsDeviceTranslator

import kotlin.text.Charsets

import org.json.JSONArray
import org.json.JSONObject

/**
 * Class providing all MFA functionality necessary to add/remove/update MFA related info for a User.
 */
class MFAServices(val mContext: Context) {

    private val PROTOCOL_CHARSET = "utf-8"
    val PROTOCOL_CONTENT_TYPE = "application/json"

    // Header fields
    val REQUEST_HEADER_X_AUTH_TOKEN = "X-Auth-Token"
    val REQUEST_HEADER_HOST = "Host"
    val REQUEST_HEADER_HOST_VALUE: String = android.net.Uri.parse(RackspaceCloudApplication.getAuthUri()).encodedAuthority!!

    val REQUEST_BODY_RAX_AUTH = "RAX-AUTH:"
    val REQUEST_BODY_MOBILE_PHONE = "mobilePhone"
    private val REQUEST_BODY_OTP_DEVICE = "otpDevice"
    val REQUEST_BODY_NUMBER = "number"
    private val REQUEST_BODY_NAME = "name"
    val REQUEST_BODY_VERIFICATION_CODE = "verificationCode"
    val REQUEST_BODY_CODE = "code"

    val REQUEST_BODY_MULTI_FACTOR = "multiFactor"
    val REQUEST_BODY_FACTOR_TYPE = "factorType"
    val REQUEST_BODY_ENABLED = "enabled"
    val REQUEST_BODY_BYPASS_CODES = "bypassCodes"
    val REQUEST_BODY_NUMBER_OF_BYPASS_CODES = "numberOfCodes"
    private val RESPONSE_BODY_BYPASS_CODES = "codes"

    // The API will return a different JSONObject depending on what type of device was added, so we need
    // these constants to get the correct JSONObject for each type of device.
    private val MFA_SMS_DEVICE = REQUEST_BODY_RAX_AUTH + REQUEST_BODY_MOBILE_PHONE
    /**
     * Top-level JSON keys such as "RAX-AUTH:otpDevice" and "RAX-AUTH:mobilePhone" wrap the device
     * object in responses. The same prefix plus name is written into the OTP request body.
     */
    private val MFA_OTP_DEVICE = REQUEST_BODY_RAX_AUTH + REQUEST_BODY_OTP_DEVICE

    /**
     * May be null. String concatenation in `init` then puts the text "null" into every derived
     * URL.
     */
    val mUserId: String?
    val mRequestQueue: RequestQueue
    val mAccountManager: AccountManager
    val mContentResolver: ContentResolver
    val mAccount: Account?

    var IDENTITY_MFA_URL:String = ""
    /**
     * These URLs are assigned once in `init`. The private URL helpers below read them each time
     * they are called.
     */
    var MFA_DEVICES_URL:String = ""
    var MFA_MOBILE_PHONE_URL:String = ""
    var MFA_OTP_DEVICE_URL:String = ""

    /**
     * The cast throws ClassCastException unless the application context is a
     * RackspaceCloudApplication.
     */
    init {
        val application = mContext.applicationContext as RackspaceCloudApplication
        // Get the Identity userId and RequestQueue.
        mUserId = Constants.getUserId(mContext, application.currentAccount)
        mRequestQueue = application.requestQueue
        mAccountManager = AccountManager.get(mContext)
        mContentResolver = mContext.contentResolver
        mAccount = application.currentAccount

        IDENTITY_MFA_URL = RackspaceCloudApplication.getAuthUri() + "/users/" + mUserId + "/RAX-AUTH/multi-factor"
        MFA_DEVICES_URL = IDENTITY_MFA_URL + "/devices"
        MFA_MOBILE_PHONE_URL = IDENTITY_MFA_URL + "/mobile-phones"
        MFA_OTP_DEVICE_URL = IDENTITY_MFA_URL + "/otp-devices"
    }

    // Additional Sub-URLs of user menu to modify mobile phones

    private fun getDeleteMobilePhoneByIdUrl(id: String?): String { return MFA_MOBILE_PHONE_URL + "/" + id }

    // Additional Sub-URLs of user menu to modify otp devices

    private fun getDeleteOtpDeviceByIdUrl(id: String?): String { return MFA_OTP_DEVICE_URL + "/" + id }

    // Additional Sub-URLs of user menu for generating mfa bypass codes

    private fun getMFABypassCodesUrl(): String { return IDENTITY_MFA_URL + "/bypass-codes" }

    // Additional Sub-URLs for sending a verification code to a mfa mobile phone

    private fun getSendVerificationCodeToPhoneUrl(mobilePhoneId: String): String { return MFA_MOBILE_PHONE_URL + "/" + mobilePhoneId + "/"  +"verificationcode" }

    // URL of a single Identity user

    private fun getUserByIdUrl(s: String): String { return RackspaceCloudApplication.getAuthUri() + "/users/" + s }

    // Additional Sub-URLs for verifying a mfa device

    private fun getVerifyMobilePhoneUrl(mobilePhoneId: String): String { return MFA_MOBILE_PHONE_URL + "/" + mobilePhoneId + "/"  +"verify" }

    // Additional Sub-URLs for verifying an otp device

    private fun getVerifyOTPDeviceUrl(otpDeviceId: String): String { return MFA_OTP_DEVICE_URL + "/" + otpDeviceId + "/"  +"verify" }

    // Methods for making various MFA requests

    // Sets up to add otp device
    fun addMFAOtpDevice(deviceName: String, callback: MFAServicesUtils.AddOTPDeviceCallbacks) {
        // An anonymous StringRequest is used so that the body, content type and headers can be
        // overridden inline.
        val request =
                //start of stringRequest
                object : StringRequest(Request.Method.POST, MFA_OTP_DEVICE_URL,
                        Response.Listener { response ->
                            // Convert the JSON string to a MFAOTPDevice object.
                            val jsonObject = JSONObjectInstrumentation.init(response).get(MFA_OTP_DEVICE) as JSONObject
                            // The response must look like {"RAX-AUTH:otpDevice": {...}}. A missing
                            // key makes `get` throw JSONException, and a non-object value fails
                            // the cast. Either exception is raised inside the listener rather than
                            // passed to `onFailure`.
                            val mfaOTPDevice = MFAOTPDeviceTranslator().parse(jsonObject)
                            callback.onSuccess(mfaOTPDevice)
                        }, Response.ErrorListener {
                    // Volley errors, such as non-2xx statuses or network failures, are forwarded
                    // unchanged.
                    error -> callback.onFailure(error)
                })
                //end of stringRequest

                {
                    override fun getBodyContentType(): String {
                        return PROTOCOL_CONTENT_TYPE
                    }

                    // For the device name `My "Key"`, this produces {"RAX-AUTH:otpDevice":{"name":
                    // "My \"Key\""}}. `JSONObject.quote` adds the surrounding quotes and escapes
                    // inner quotes and control characters.
                    override fun getBody(): ByteArray {
                        //get json as String
                        val jsonString: String = StringBuilder()
                                .append("{\"")
                                .append(REQUEST_BODY_RAX_AUTH)
                                .append(REQUEST_BODY_OTP_DEVICE)
                                .append("\":{")
                                .append('"')
                                .append(REQUEST_BODY_NAME)
                                .append("\": ")
                                .append(JSONObject.quote(deviceName))
                                .append("}}")
                                .toString()

                        //return json as bytearray
                        return jsonString.toByteArray(Charsets.UTF_8)
                    }

                    // Volley calls this on its network thread, so blocking here does not stall the
                    // UI thread.
                    @Throws(AuthFailureError::class)
                    override fun getHeaders(): Map<String, String> {
                        val headers = HashMap<String, String>()
                        // The Host header names the host of getAuthUri.
                        headers[REQUEST_HEADER_HOST] = REQUEST_HEADER_HOST_VALUE
                        // The token type is the app's account type string. Passing true for
                        // notifyAuthFailure lets the account manager post a notification when no
                        // valid token is available.
                        val accountManagerFuture = mAccountManager.getAuthToken(mAccount, "com.dalvilio.cloudmobile", true, null, null)
                        // `result` blocks until the account manager has a token. It can throw for
                        // cancellation, I/O or authenticator errors, none of which is
                        // AuthFailureError.
                        val bundle = accountManagerFuture.result
                        headers[REQUEST_HEADER_X_AUTH_TOKEN] = bundle.getString(AccountManager.KEY_AUTHTOKEN)

                        return headers
                    }
                }
        // Add the request to the RequestQueue.
        mRequestQueue.add(request)
    }

    fun addMFASmsDevice(phoneNumber: String, callback: MFAServicesUtils.AddSMSDeviceCallbacks) {
        // The request body is not built here. The phone number and this service instance are
        // passed to AddMfaSmsDeviceRequest, which receives the POST method and the mobile-phones
        // URL.
        val request = AddMfaSmsDeviceRequest(this, phoneNumber, callback, Request.Method.POST, MFA_MOBILE_PHONE_URL,

                // Success
                Response.Listener { response ->
            // Convert the JSON string to a MFASmsDevice object.
            val jsonObject = JSONObjectInstrumentation.init(response).get(MFA_SMS_DEVICE) as JSONObject
            // The same unwrapping as the OTP path applies, but under the "RAX-AUTH:mobilePhone"
            // key.
            val mfaSMSDevice = MFASmsDeviceTranslator().parse(jsonObject)
            callback.onSuccess(mfaSMSDevice)
        },

                // Error
                AddMfaSmsDeviceErrorListener(callback))

        mRequestQueue.add(request)
    }

    fun generateMFABypassCodes(callback: MFAServicesUtils.GenerateMFABypassCodesCallbacks) {

        // The POST goes to ".../RAX-AUTH/multi-factor/bypass-codes".
        val request = GenerateMfaBypassCodesRequest(this, callback, Request.Method.POST, getMFABypassCodesUrl(),
                Response.Listener<String> { response ->
                    val jsonObject = (JSONObjectInstrumentation.init(response)
                            .get(REQUEST_BODY_RAX_AUTH + REQUEST_BODY_BYPASS_CODES) as JSONObject)
                            .get(RESPONSE_BODY_BYPASS_CODES) as JSONArray
                    // The response is {"RAX-AUTH:bypassCodes": {"codes": [...]}}, and the inner
                    // array is passed to the callback without parsing.
                    callback.onSuccess(jsonObject)
                }, GenerateMfaBypassCodesErrorListener(callback))
        mRequestQueue.add(request)
    }

    fun getMFADevices(callback: MFAServicesUtils.GetMFADevicesCallbacks) {

        // A GET on ".../multi-factor/devices", with parsing left to GetMfaDevicesResponseListener.
        val request = GetMfaDevicesRequest(this, callback, Request.Method.GET, MFA_DEVICES_URL, GetMfaDevicesResponseListener<String>(callback), GetMfaDevicesErrorListener(callback))
        mRequestQueue.add(request)
    }

    fun getUserById(callback: MFAServicesUtils.GetUserCallbacks) {

        // `toString` on a null `mUserId` gives "null", so the path becomes ".../users/null".
        val request = GetUserByIdRequest(this, callback, Request.Method.GET, getUserByIdUrl(mUserId.toString()), GetUserByIdResponseListener<String>(callback), GetUserByIdErrorListener(callback))
        mRequestQueue.add(request)
    }

    fun removeMFAFromAccount(callback: MFAServicesUtils.RemoveMFAFromAccountCallbacks) {
        // A DELETE on the multi-factor root itself, not on a single device.
        val request = RemoveMfaFromAccountRequest(this, callback, Request.Method.DELETE, IDENTITY_MFA_URL, RemoveMfaFromAccountResponseListener<String>(callback), RemoveMfaFromAccountErrorListener(callback))
        mRequestQueue.add(request)
    }

    fun removeMFAOtpDevice(id: String?, callback: MFAServicesUtils.DeleteOTPDeviceCallbacks) {
        // The id goes directly into ".../otp-devices/{id}", so a null id appears as "null" in the
        // path.
        val request = RemoveMfaOtpDeviceRequest(this, id, callback, Request.Method.DELETE, getDeleteOtpDeviceByIdUrl(id), RemoveMfaOtpDeviceResponseListener<String>(callback), RemoveMfaOtpDeviceErrorListener(callback))
        mRequestQueue.add(request)
    }

    fun removeMFASmsDevice(id: String?, callback: MFAServicesUtils.DeleteSMSDeviceCallbacks) {
        // A DELETE on ".../mobile-phones/{id}", with the same null handling as the OTP removal.
        val request = RemoveMFASmsDeviceRequest(this, id, callback, Request.Method.DELETE, getDeleteMobilePhoneByIdUrl(id), RemoveMFASmsDeviceSuccessListener(callback), RemoveMFASmsDeviceErrorListener(callback))
        mRequestQueue.add(request)
    }

    fun sendVerificationCodeForMFASmsDevice(phoneId: String, callback: MFAServicesUtils.GetVerificationCodeForDeviceCallbacks) {
        // A POST to ".../mobile-phones/{phoneId}/verificationcode". The code itself is later
        // checked by `verifyMFASmsDevice`.
        val request = SendVerificationCodeForMFASmsDeviceRequest(this, phoneId, callback, Request.Method.POST, getSendVerificationCodeToPhoneUrl(phoneId), SendVerificationCodeForMFASmsDeviceSuccessListener(callback), SendVerificationCodeForMFASmsDeviceErrorListener(callback))
        mRequestQueue.add(request)
    }

    fun unlockPhonePin(callback: MFAServicesUtils.UnlockPhonePinCallbacks) {
        // This path starts from the user URL, not the multi-factor root, giving
        // ".../users/{id}/RAX-AUTH/phone-pin/unlock" sent as a PUT.
        val request = UnlockPhonePinRequest(this, callback, Request.Method.PUT, getUserByIdUrl(mUserId.toString()) + "/RAX-AUTH/phone-pin/unlock", UnlockPhonePinSuccessListener(callback), UnlockPhonePinErrorListener(callback))
        mRequestQueue.add(request)
    }

    fun updateMFASettings(type: String?, isEnabled: Boolean, callback: MFAServicesUtils.UpdateMFASettingsCallbacks) {
        // A PUT on the multi-factor root. The enabled flag and factor type are passed to
        // UpdateMFASettingsRequest.
        val request = UpdateMFASettingsRequest(this, isEnabled, type, callback, Request.Method.PUT, IDENTITY_MFA_URL, UpdateMFASettingsSuccessListener(callback), UpdateMFASettingsErrorListener(callback))
        mRequestQueue.add(request)
    }

    fun verifyMFAOtpDevice(code: String, deviceId: String, callback: MFAServicesUtils.VerifyOtpDeviceCallbacks) {
        // The code is POSTed to ".../otp-devices/{deviceId}/verify", so `deviceId` must be the id
        // the add call returned.
        val request = VerifyMFAOtpDeviceRequest(this, code, deviceId, callback, Request.Method.POST, getVerifyOTPDeviceUrl(deviceId), VerifyMFAOtpDeviceSuccessListener(callback), VerifyMFAOtpDeviceErrorListener(callback))
        mRequestQueue.add(request)
    }

    fun verifyMFASmsDevice(code: String, phoneId: String, callback: MFAServicesUtils.VerifySmsDeviceCallbacks) {
        // The code is POSTed to ".../mobile-phones/{phoneId}/verify". It is normally preceded by
        // `sendVerificationCodeForMFASmsDevice` for the same phone id.
        val request = VerifySmsDeviceRequest(this, code, phoneId, callback, Request.Method.POST, getVerifyMobilePhoneUrl(phoneId), VerifySmsDeviceResponseListener(callback), VerifySmsDeviceErrorListener(callback))
        mRequestQueue.add(request)
    }
}
