package com.dalvilio.cloudmobile.app.model.support.mfa

import java.io.Serializable

/**
 * Pojo to handle OTP device data
 */
class MFAOtpDevice : Serializable {
    // OTP Device Name
    var name: String? = null
    // OTP Device is verified or not
    var isVerified = false
    // OTP Device ID
    var id: String? = null
    // OTP Device key Uri
    var keyUri: String? = null
    //OTP Device QR Code
    var qrCode: String? = null
}
