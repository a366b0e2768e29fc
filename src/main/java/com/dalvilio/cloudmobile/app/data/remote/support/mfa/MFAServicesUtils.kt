/*
 * Wraps each MFA request made through MFAServices so that a progress dialog stays on screen while
 * the request runs, and turns the Volley result into a simpler callback for the caller. Each
 * public method shows the shared dialog, builds a new MFAServices from the stored context and
 * passes it an anonymous low-level callback. Both branches of that callback dismiss the dialog
 * before forwarding anything. Failures become a message string through MFAErrorUtils, so callers
 * never handle VolleyError themselves. The nested interfaces come in pairs: one receives raw
 * service results, the other receives the translated ones.
 */
package com.dalvilio.cloudmobile.app.data.remote.support.mfa

import android.content.Context
import com.android.volley.VolleyError
import com.dalvilio.cloudmobile.app.model.support.mfa.MFADevices
import com.dalvilio.cloudmobile.app.model.support.mfa.MFAOtpDevice
import com.dalvilio.cloudmobile.app.model.support.mfa.MFASmsDevice
import com.dalvilio.cloudmobile.app.model.user.User
import com.dalvilio.cloudmobile.app.utils.support.mfa.MFAErrorUtils
import com.dalvilio.cloudmobile.app.widgets.ProgressBarDialog
import org.json.JSONArray
import org.json.JSONException

/**
 * The context is kept for the life of this object because each call creates its own MFAServices
 * and, on failure, its own MFAErrorUtils from it.
 */
class MFAServicesUtils(private val mContext: Context) {
    /**
     * One dialog instance serves every method, so when two requests overlap, the first one to
     * finish dismisses the dialog for both.
     */
    private val mProgressBar: ProgressBarDialog

    init {
        mProgressBar = ProgressBarDialog(mContext, null)
    }

    /**
     * The value reported to updated is the isEnabled argument passed in here, not anything read
     * from the server; the response string is ignored.
     */
    fun doUpdateMFASettings(type: String?, isEnabled: Boolean, callback: IsMFASettingsUpdatedCallbacks) {
        mProgressBar.showProgressDialog()
        MFAServices(mContext).updateMFASettings(
                type,
                isEnabled,
                object : UpdateMFASettingsCallbacks {
                    override fun onSuccess(response: String) {
                        mProgressBar.dismissProgressDialog()
                        callback.updated(isEnabled)
                    }

                    override fun onFailure(error: VolleyError) {
                        mProgressBar.dismissProgressDialog()
                        val errorMessage = MFAErrorUtils(mContext).processErrorCode(error)
                        // A status code is forwarded only when Volley attached an HTTP response,
                        // for example failed(message, 403); errors that have no response object
                        // reach the caller with a null code.
                        if (error.networkResponse != null) callback.failed(errorMessage, error.networkResponse.statusCode)
                        else callback.failed(errorMessage, null)
                    }
                })
    }

    // MFA counts as configured when the user has an MFA type set or has any registered device.
    fun isMFAConfigured(callback: IsMFAConfigured) {
        mProgressBar.showProgressDialog()

        // Both flags start false and are overwritten inside the nested callbacks before they are
        // read, so the initial values never decide the outcome.
        var isUserMFATypeNull = false
        var isMFADevicesEmpty = false

        val service = MFAServices(mContext)

        // The two requests run one after the other: devices are fetched only after the user lookup
        // succeeds. The dialog stays up across both requests and is dismissed once, by whichever
        // branch ends the chain.
        service.getUserById(object : GetUserCallbacks {
            override fun onSuccess(user: User) {
                // A null type and an empty string both count as having no MFA type.
                isUserMFATypeNull = user.mfaType.isNullOrEmpty()
                service.getMFADevices(object : GetMFADevicesCallbacks {
                    override fun onSuccess(devices: MFADevices) {
                        mProgressBar.dismissProgressDialog()
                        // Worked cases: type "" with one SMS device and no OTP devices gives
                        // configured; type null with both lists empty gives not configured; type
                        // set with both lists empty still gives configured.
                        isMFADevicesEmpty = devices.smsDevicesList!!.isEmpty() && devices.otpDevicesList!!.isEmpty()

                        if (isUserMFATypeNull && isMFADevicesEmpty) {
                            callback.mfaNotConfigured()
                        } else {
                            callback.mfaConfigured(user, devices)
                        }
                    }

                    // A device-list failure is reported the same way as a user-lookup failure, so
                    // the caller cannot tell which of the two requests failed.
                    override fun onFailure(error: VolleyError) {
                        mProgressBar.dismissProgressDialog()
                        val errorMessage = MFAErrorUtils(mContext).processErrorCode(error)
                        callback.onFailure(errorMessage)
                    }
                })
            }

            override fun onFailure(error: VolleyError) {
                mProgressBar.dismissProgressDialog()
                val errorMessage = MFAErrorUtils(mContext).processErrorCode(error)
                callback.onFailure(errorMessage)
            }
        })
    }

    /**
     * Registers the phone number as a new SMS device. The MFASmsDevice handed to added carries the
     * id that doSendVerificationCode later needs.
     */
    fun doGetSmsPhoneId(phoneNumber: String, callback: IsSMSDeviceAddedCallbacks) {
        mProgressBar.showProgressDialog()
        MFAServices(mContext).addMFASmsDevice(phoneNumber, object : AddSMSDeviceCallbacks {
            override fun onSuccess(smsDevice: MFASmsDevice) {
                mProgressBar.dismissProgressDialog()
                callback.added(smsDevice)
            }

            override fun onFailure(error: VolleyError) {
                mProgressBar.dismissProgressDialog()
                val errorMessage = MFAErrorUtils(mContext).processErrorCode(error)
                callback.failed(errorMessage)
            }
        })
    }

    /**
     * Asks the server to text a code to a device that is already registered; the device id is sent
     * as its string form.
     */
    fun doSendVerificationCode(smsDevice: MFASmsDevice, callback: IsVerificationCodeForDeviceSentCallbacks) {
        mProgressBar.showProgressDialog()
        MFAServices(mContext).sendVerificationCodeForMFASmsDevice(smsDevice.id.toString(), object : GetVerificationCodeForDeviceCallbacks {
            override fun onSuccess(response: String) {
                mProgressBar.dismissProgressDialog()
                callback.sent()
            }

            override fun onFailure(error: VolleyError) {
                mProgressBar.dismissProgressDialog()
                val errorMessage = MFAErrorUtils(mContext).processErrorCode(error)
                callback.failed(errorMessage)
            }
        })
    }

    /**
     * Creates an OTP device under the given name and passes the resulting MFAOtpDevice to the
     * caller unchanged.
     */
    fun doAddMFAOTPDevice(name: String, callback: IsOTPDeviceAddedCallbacks) {
        mProgressBar.showProgressDialog()
        MFAServices(mContext).addMFAOtpDevice(name, object : AddOTPDeviceCallbacks {
            override fun onSuccess(otpDevice: MFAOtpDevice) {
                mProgressBar.dismissProgressDialog()
                callback.added(otpDevice)
            }

            override fun onFailure(error: VolleyError) {
                mProgressBar.dismissProgressDialog()
                val errorMessage = MFAErrorUtils(mContext).processErrorCode(error)
                callback.failed(errorMessage)
            }
        })
    }

    /**
     * Removes an OTP device by its id string; success carries no payload.
     */
    fun doDeleteMFAOTPDevice(deviceId: String, callback: ISMFAOTPDeviceDeletedCallbacks) {
        mProgressBar.showProgressDialog()
        MFAServices(mContext).removeMFAOtpDevice(deviceId, object : DeleteOTPDeviceCallbacks {
            override fun onSuccess() {
                mProgressBar.dismissProgressDialog()
                callback.deleted()
            }

            override fun onFailure(error: VolleyError) {
                mProgressBar.dismissProgressDialog()
                val errorMessage = MFAErrorUtils(mContext).processErrorCode(error)
                callback.failed(errorMessage)
            }
        })
    }

    /**
     * Same flow as the OTP deletion, but it targets the SMS device endpoint through
     * removeMFASmsDevice.
     */
    fun doDeleteMFASMSDevice(deviceId: String, callback: ISMFASMSDeviceDeletedCallbacks) {
        mProgressBar.showProgressDialog()
        MFAServices(mContext).removeMFASmsDevice(deviceId, object : DeleteSMSDeviceCallbacks {
            override fun onSuccess() {
                mProgressBar.dismissProgressDialog()
                callback.deleted()
            }

            override fun onFailure(error: VolleyError) {
                mProgressBar.dismissProgressDialog()
                val errorMessage = MFAErrorUtils(mContext).processErrorCode(error)
                callback.failed(errorMessage)
            }
        })
    }

    /**
     * Sends the user-entered code together with the OTP device id; the server's response body is
     * discarded and only verified is signalled.
     */
    fun doVerifyOtpDevice(code: String, deviceId: String, callback: IsOTPDeviceVerifiedCallbacks) {
        mProgressBar.showProgressDialog()
        MFAServices(mContext).verifyMFAOtpDevice(code, deviceId, object : VerifyOtpDeviceCallbacks {
            override fun onSuccess(response: String) {
                mProgressBar.dismissProgressDialog()
                callback.verified()
            }

            override fun onFailure(error: VolleyError) {
                mProgressBar.dismissProgressDialog()
                val errorMessage = MFAErrorUtils(mContext).processErrorCode(error)
                callback.failed(errorMessage)
            }
        })
    }

    /**
     * numberId is the SMS device id, passed along with the code to verifyMFASmsDevice.
     */
    fun doVerifySmsNumber(code: String, numberId: String, callback: IsSMSDeviceVerifiedCallbacks) {
        mProgressBar.showProgressDialog()
        MFAServices(mContext).verifyMFASmsDevice(code, numberId, object : VerifySmsDeviceCallbacks {
            override fun onSuccess(response: String) {
                mProgressBar.dismissProgressDialog()
                callback.verified()
            }

            override fun onFailure(error: VolleyError) {
                mProgressBar.dismissProgressDialog()
                val errorMessage = MFAErrorUtils(mContext).processErrorCode(error)
                callback.failed(errorMessage)
            }
        })
    }

    /**
     * The bypass code array is forwarded as received. Because the dialog is dismissed first, a
     * JSONException thrown by the caller's onSuccess does not leave the dialog showing.
     */
    fun doGenerateMFABypassCodes(callback: ISMFABypassCodesGeneratedCallbacks) {
        mProgressBar.showProgressDialog()
        MFAServices(mContext).generateMFABypassCodes(object : GenerateMFABypassCodesCallbacks {
            @Throws(JSONException::class)
            override fun onSuccess(bypassCodes: JSONArray) {
                mProgressBar.dismissProgressDialog()
                callback.onSuccess(bypassCodes)
            }

            override fun onFailure(error: VolleyError) {
                mProgressBar.dismissProgressDialog()
                val errorMessage = MFAErrorUtils(mContext).processErrorCode(error)
                callback.failed(errorMessage)
            }
        })
    }

    /**
     * Unlike most other methods here, failure is reported through onFailure rather than failed.
     */
    fun doRemoveMFAFromAccount(callback: IsMFARemovedFromAccountCallbacks) {
        mProgressBar.showProgressDialog()
        MFAServices(mContext).removeMFAFromAccount(object : RemoveMFAFromAccountCallbacks {
            override fun onSuccess() {
                mProgressBar.dismissProgressDialog()
                callback.removed()
            }

            override fun onFailure(error: VolleyError) {
                mProgressBar.dismissProgressDialog()
                val errorMessage = MFAErrorUtils(mContext).processErrorCode(error)
                callback.onFailure(errorMessage)
            }
        })
    }


    /**
     * Raw result of the user lookup; only the chained check in isMFAConfigured consumes it.
     */
    interface GetUserCallbacks {
        fun onSuccess(user: User)

        fun onFailure(error: VolleyError)
    }

    /**
     * Raw device list; its SMS and OTP lists are both dereferenced in isMFAConfigured.
     */
    interface GetMFADevicesCallbacks {
        fun onSuccess(devices: MFADevices)

        fun onFailure(error: VolleyError)
    }

    /**
     * For each isMFAConfigured call, exactly one of these three methods is invoked, unless an
     * exception escapes the callbacks first.
     */
    interface IsMFAConfigured {
        fun mfaConfigured(user: User, devices: MFADevices)

        fun mfaNotConfigured()

        fun onFailure(error: String)
    }

    interface UnlockPhonePinCallbacks {
        fun onSuccess()

        fun onFailure()
    }

    /**
     * Caller-facing result of adding an SMS device; the error is already a display message.
     */
    interface IsSMSDeviceAddedCallbacks {
        fun added(smsDevice: MFASmsDevice)

        fun failed(error: String)
    }

    interface AddSMSDeviceCallbacks {
        fun onSuccess(smsDevice: MFASmsDevice)

        fun onFailure(error: VolleyError)
    }

    interface IsOTPDeviceAddedCallbacks {
        fun added(otpDevice: MFAOtpDevice)

        fun failed(error: String)
    }

    interface AddOTPDeviceCallbacks {
        fun onSuccess(otpDevice: MFAOtpDevice)

        fun onFailure(error: VolleyError)
    }

    /**
     * Caller-facing signal that a verification code was sent; it carries no data.
     */
    interface IsVerificationCodeForDeviceSentCallbacks {
        fun sent()

        fun failed(error: String)
    }

    interface GetVerificationCodeForDeviceCallbacks {
        fun onSuccess(response: String)

        fun onFailure(error: VolleyError)
    }

    interface IsSMSDeviceVerifiedCallbacks {
        fun verified()

        fun failed(error: String)
    }

    interface VerifySmsDeviceCallbacks {
        fun onSuccess(response: String)

        fun onFailure(error: VolleyError)
    }

    interface IsOTPDeviceVerifiedCallbacks {
        fun verified()

        fun failed(error: String)
    }

    interface VerifyOtpDeviceCallbacks {
        fun onSuccess(response: String)

        fun onFailure(error: VolleyError)
    }

    /**
     * statusCode is nullable because the error might not include an HTTP response.
     */
    interface IsMFASettingsUpdatedCallbacks {
        fun updated(isEnabled: Boolean)
        fun failed(error: String, statusCode: Int?)
    }

    /**
     * Raw result of the settings update; the response string is not used by doUpdateMFASettings.
     */
    interface UpdateMFASettingsCallbacks {
        fun onSuccess(response: String)
        fun onFailure(error: VolleyError)
    }

    interface ISMFASMSDeviceDeletedCallbacks {
        fun deleted()

        fun failed(error: String)
    }

    interface DeleteSMSDeviceCallbacks {
        fun onSuccess()

        fun onFailure(error: VolleyError)
    }

    interface ISMFAOTPDeviceDeletedCallbacks {
        fun deleted()

        fun failed(error: String)
    }

    interface DeleteOTPDeviceCallbacks {
        fun onSuccess()

        fun onFailure(error: VolleyError)
    }

    /**
     * JSONException is declared so that callers written in Java must handle it when they parse the
     * array.
     */
    interface ISMFABypassCodesGeneratedCallbacks {
        @Throws(JSONException::class)
        fun onSuccess(bypassCodes: JSONArray)

        fun failed(error: String)
    }

    /**
     * Raw bypass code result from MFAServices, declared with the same exception as the
     * caller-facing interface.
     */
    interface GenerateMFABypassCodesCallbacks {
        @Throws(JSONException::class)
        fun onSuccess(bypassCodes: JSONArray)

        fun onFailure(error: VolleyError)
    }

    /**
     * Caller-facing result of removing MFA from the account, reported as removed or as a message
     * string.
     */
    interface IsMFARemovedFromAccountCallbacks {
        fun removed()

        fun onFailure(error: String)
    }

    /**
     * Raw result of removing MFA from the account; success carries no payload.
     */
    interface RemoveMFAFromAccountCallbacks {
        fun onSuccess()

        fun onFailure(error: VolleyError)
    }
}
