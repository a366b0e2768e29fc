package com.dalvilio.cloudmobile.app.model.support.mfa

/**
 * MFA Type to handle SMS and OTP
 */
enum class MFAType {
    //Short Message Service
    SMS,
    //One-Time Password
    OTP
}
