package com.dalvilio.cloudmobile.app.model.user

import java.io.Serializable

/**
 * Pojo to handle the user Object
 */
class User : Serializable {
    // User id
    var userId: String? = null
    // Email address
    var email: String? = null
    // UserName
    var username: String? = null
    // Domain Id
    var domainId: String? = null
    // Default Region
    var defaultRegion: String? = null
    // User account is enabled
    var isUserEnabled: Boolean = true
    // Phone pin state
    var phonePinState: String? = null
    // Phone pin
    var phonePin: String? = null
    // Date created
    var dateCreated: String? = null
    // Date updated
    var dateUpdated: String? = null
    // Type
    var mfaType: String? = null
    // Enforcement level
    var mfaEnforcementLevel: String? = null
    // Is multi factor enabled
    var isMultiFactorEnabled: Boolean = false
    // MFA state
    var mfaState: String? = null
    // Contact ID
    var contactId: String? = null
}
