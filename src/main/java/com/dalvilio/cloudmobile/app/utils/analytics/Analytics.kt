/*
 * Sends custom analytics events to New Relic. logEvent copies the caller's attributes into a fresh
 * map and, for post-login events, adds account attributes read from AccountManager user data for
 * the application's current account. Those account attributes are built once and cached on the
 * application object, so later events reuse the same map until that field is reset. Every event is
 * recorded under the one event type EVENT_TYPE_NAME.
 */
package com.dalvilio.cloudmobile.app.utils.analytics

import android.accounts.Account
import android.accounts.AccountManager

import com.newrelic.agent.android.NewRelic
import com.dalvilio.cloudmobile.RackspaceCloudApplication

class Analytics {

    companion object {
        const val EVENT_TYPE_NAME                       : String    = "RackspaceMobile"

        const val EVENT_ATTRIBUTE_TICKET_ID             : String    = "ticketId"
        const val EVENT_ATTRIBUTE_TICKET_CATEGORY       : String    = "ticketCategory"
        const val EVENT_ATTRIBUTE_TICKET_STATUS         : String    = "ticketStatus"
        const val EVENT_ATTRIBUTE_TICKET_SEVERITY       : String    = "ticketSeverity"
        const val EVENT_ATTRIBUTE_TICKET_DEVICE         : String    = "ticketDevice"
        const val EVENT_ATTRIBUTE_TICKET_FILTER         : String    = "ticketFilter"
        const val EVENT_ATTRIBUTE_TICKET_PRODUCT        : String    = "ticketProduct"
        const val EVENT_ATTRIBUTE_CHECK_STATUS          : String    = "checkStatus"
        const val EVENT_ATTRIBUTE_ALARM_STATUS          : String    = "alarmStatus"
        const val EVENT_ATTRIBUTE_ENTITY_STATUS         : String    = "entityStatus"
        const val EVENT_ATTRIBUTE_NOTIFICATION_ID       : String    = "notificationId"
        const val EVENT_ATTRIBUTE_WEBVIEW_ERROR_DESC    : String    = "errorDesc"
        const val EVENT_ATTRIBUTE_WEBVIEW_ERROR_CODE    : String    = "errorCode"
        const val EVENT_ATTRIBUTE_LOGIN_FAILED_REASON   : String    = "loginFailedReason"
        const val EVENT_ATTRIBUTE_SERVER_TYPE           : String    = "serverType"
        const val EVENT_ATTRIBUTE_SERVER_IMAGE_TYPE     : String    = "serverImageType"
        const val EVENT_ATTRIBUTE_SERVER_IMAGE_OS       : String    = "serverImageOS"
        const val EVENT_ATTRIBUTE_SERVER_IMAGE_VERSION  : String    = "serverImageVersion"
        const val EVENT_ATTRIBUTE_SERVER_FLAVOR_ID      : String    = "serverFlavorId"
        const val EVENT_ATTRIBUTE_SERVER_ID             : String    = "serverId"
        const val EVENT_ATTRIBUTE_SERVER_NAME           : String    = "serverName"
        const val EVENT_ATTRIBUTE_SERVER_REGION         : String    = "serverRegion"

        const val EVENT_ATTRIBUTE_DEFAULT_AUTHENTICATEDBY   : String    = "authenticatedBy"
        const val EVENT_ATTRIBUTE_DEFAULT_REGION            : String    = "defaultRegion"
        const val EVENT_ATTRIBUTE_DEFAULT_USER_ROLES        : String    = "userRoles"
        const val EVENT_ATTRIBUTE_ACCOUNT_TYPE              : String    = "accountType"
        const val EVENT_ATTRIBUTE_TENANT_ID                 : String    = "tenantId"
        const val EVENT_ATTRIBUTE_USER_ID                   : String    = "userId"

        /**
         * Takes Any but casts it to RackspaceCloudApplication, so any other object throws
         * ClassCastException. Returns the cached map if there is one, otherwise builds and caches
         * a new one, or returns null when there is no current account.
         */
        private fun getDefaultAttributes(mApplication: Any) : HashMap<String, Any?>? {
            var attributeMap = HashMap<String, Any?>()

            // A cached map is returned without rereading user data, so account changes after the
            // first build are not seen here.
            if ((mApplication as RackspaceCloudApplication).analyticsObject != null) {
                // Already the default attributes are built don't repeat
                return (mApplication.analyticsObject as HashMap<String, Any?>)
            }

            val mAccount: Account? = mApplication.currentAccount
            if (mAccount != null) {
                val am = AccountManager.get(mApplication)

                // getUserData returns null for a missing key, and that null is stored under the
                // key rather than left out.
                attributeMap[EVENT_ATTRIBUTE_TENANT_ID] = am.getUserData(mAccount, "tenantId")

                // A null userType adds no accountType, and a code outside "1" to "6", such as "7",
                // also leaves accountType absent.
                am.getUserData(mAccount, "userType")?.let {
                    when (it) {
                        "1" -> attributeMap[EVENT_ATTRIBUTE_ACCOUNT_TYPE] = "Cloud"
                        "2" -> attributeMap[EVENT_ATTRIBUTE_ACCOUNT_TYPE] = "Dedicated"
                        "3" -> attributeMap[EVENT_ATTRIBUTE_ACCOUNT_TYPE] = "Faws"
                        "4" -> attributeMap[EVENT_ATTRIBUTE_ACCOUNT_TYPE] = "Gcp"
                        "5" -> attributeMap[EVENT_ATTRIBUTE_ACCOUNT_TYPE] = "Azure"
                        "6" -> attributeMap[EVENT_ATTRIBUTE_ACCOUNT_TYPE] = "VMWare"
                    }
                }

                attributeMap[EVENT_ATTRIBUTE_USER_ID] = am.getUserData(mAccount, "userId")
                attributeMap[EVENT_ATTRIBUTE_DEFAULT_REGION] = am.getUserData(mAccount, "defaultRegion")
                attributeMap[EVENT_ATTRIBUTE_DEFAULT_AUTHENTICATEDBY] = am.getUserData(mAccount, "authenticatedBy")
                // Roles are stored as the raw user-data string, not parsed into a list.
                attributeMap[EVENT_ATTRIBUTE_DEFAULT_USER_ROLES] = am.getUserData(mAccount, "rolesArrayList")

                //Cache the above attributes for reuse
                mApplication.analyticsObject = attributeMap
                return attributeMap
            }
            // Nothing is cached on this path, so the next call tries again, for example once an
            // account has been set.
            return null
        }

        fun logEvent(mApplication: Any?, eventName: String, attributes: Map<String, Any?>? = HashMap<String, Any?>(),
                     isPostLogin: Boolean = true) {
            // A fresh map keeps the cached defaults from being changed by per-event attributes,
            // and it lets a null attributes argument act as empty.
            val attributeMap = HashMap<String, Any?>()
            attributes?.let { attributeMap.putAll(it) }

            // Pre-login events, or a null application, get only the caller's attributes.
            if (isPostLogin && mApplication != null) {
                // Defaults are added after the caller's attributes, so they win on shared keys. A
                // caller's userId "x" is replaced by the account's userId, even if that value is
                // null.
                getDefaultAttributes(mApplication)?.let {
                    attributeMap.putAll(it)
                }
            }
            NewRelic.recordCustomEvent(EVENT_TYPE_NAME, eventName, attributeMap)
        }
    }
}
