package com.dalvilio.cloudmobile.app.model.support.mfa

/**
 * MFA Enforcement level
 */
enum class MFAEnforcementLevel {
    REQUIRED, //user required
    OPTIONAL, //user optional
    /**
     * DEFAULT defers to the account's setting rather than the user's own.
     */
    DEFAULT   //account default
}
