package com.dalvilio.cloudmobile.app.model.support.mfa

/**
 * MFA State: active or locked
 */
enum class MFAState {
    /**
     * A user has exactly one of these two states.
     */
    ACTIVE, // user has active mfa state
    LOCKED  // user is locked
}
