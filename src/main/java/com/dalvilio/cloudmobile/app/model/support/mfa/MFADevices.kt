package com.dalvilio.cloudmobile.app.model.support.mfa

import java.io.Serializable

/**
 * Pojo to hold SMS and OTP lists
 */
class MFADevices : Serializable {
    // sms device list
    var smsDevicesList: MutableList<MFASmsDevice>? = ArrayList()
    //otp device list
    var otpDevicesList: MutableList<MFAOtpDevice>? = ArrayList()
}
