/*
 * Turns a JSON reply into a User. The parse method reads the object stored under the USER key and
 * copies each field, found by the companion's key constants, onto a new User. Missing values come
 * back as defaults rather than errors.
 */
package com.dalvilio.cloudmobile.app.model.user.JsonTranslator

import com.dalvilio.cloudmobile.app.model.user.User
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException

class UserTranslator {

    companion object {
        /**
         * This is the key of the wrapper object; every other constant is a key read inside that
         * object. All of them are mutable JvmField vars, so code elsewhere can reassign them and
         * change what parse looks up.
         */
        @JvmField var USER: String = "user"
        @JvmField var MULTIFACTOR_ENABLED: String = "RAX-AUTH:multiFactorEnabled"
        @JvmField var CREATED: String = "created"
        @JvmField var DEFAULT_REGION: String = "RAX-AUTH:defaultRegion"
        @JvmField var ID: String = "id"
        @JvmField var DOMAIN_ID: String = "RAX-AUTH:domainId"
        @JvmField var UPDATED: String = "updated"
        @JvmField var ENABLED: String = "enabled"
        @JvmField var EMAIL: String = "email"
        @JvmField var USERNAME: String = "username"
        @JvmField var MFA_FACTOR_TYPE: String = "RAX-AUTH:factorType"
        @JvmField var CONTACT_ID: String = "RAX-AUTH:contactId"
        @JvmField var MFA_STATE: String = "RAX-AUTH:multiFactorState"
        @JvmField var MFA_ENFORCEMENT_LEVEL: String = "RAX-AUTH:userMultiFactorEnforcementLevel"
        @JvmField var PHONE_PIN: String = "RAX-AUTH:phonePin"
        @JvmField var PHONE_PIN_STATE: String = "RAX-AUTH:phonePinState"
    }
    @Throws(JSONException::class, ParseException::class)
    fun parse(json: JSONObject): User {
        // get throws JSONException when the wrapper key is absent, and the cast fails with
        // ClassCastException when it holds a non-object value. Inside with, the opt calls run on
        // that inner object, not on json.
        return with(json.get(USER) as JSONObject) {
            User().apply {
                // optBoolean returns false for a missing key, so an absent flag reads as disabled.
                this.isMultiFactorEnabled = optBoolean(MULTIFACTOR_ENABLED)
                // optString gives an empty string rather than null for a missing key, so every
                // string field below is non-null. Dates are kept as raw text and are not parsed
                // here.
                this.dateCreated = optString(CREATED)
                this.defaultRegion = optString(DEFAULT_REGION)
                this.userId = optString(ID)
                this.domainId = optString(DOMAIN_ID)
                this.dateUpdated = optString(UPDATED)
                this.isUserEnabled = optBoolean(ENABLED)
                this.email = optString(EMAIL)
                this.username = optString(USERNAME)
                this.mfaType = optString(MFA_FACTOR_TYPE)
                this.contactId = optString(CONTACT_ID)
                this.mfaState = optString(MFA_STATE)
                this.mfaEnforcementLevel = optString(MFA_ENFORCEMENT_LEVEL)
                this.phonePin = optString(PHONE_PIN)
                this.phonePinState = optString(PHONE_PIN_STATE)
            }
        }
    }

}
