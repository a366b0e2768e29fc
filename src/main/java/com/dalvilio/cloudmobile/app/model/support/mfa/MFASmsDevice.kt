package com.dalvilio.cloudmobile.app.model.support.mfa

import java.io.Serializable

/**
 * Pojo to handle SMS device data
 */
class MFASmsDevice : Serializable {
    //SMS Device Phone Number
    var number: String? = null
    // SMS Device is verified or not
    var isVerified = false
    //SMS Device ID
    var id: String? = null
}
