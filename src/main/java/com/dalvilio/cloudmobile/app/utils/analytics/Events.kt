/*
 * Defines the app's analytics event names as compile-time string constants, grouped by area:
 * login, support and account settings, tickets, monitoring, notifications, servers, splash screen,
 * dedicated infrastructure and onboarding. Each value follows an "Area.Action" form, where the
 * text before the first dot names the area and the rest names what happened. The class holds no
 * state and no behavior. Callers pass these strings on, so the string value, not the constant
 * name, is the data that leaves this file.
 */
package com.dalvilio.cloudmobile.app.utils.analytics

/**
 * Has no instance members; everything is reached through the class name, as in
 * Events.EVENT_USER_LOGOUT.
 */
class Events {
    /**
     * Each member is a const val, so Kotlin inlines the string at every use site and exposes it to
     * Java as a static final field of Events. A changed value reaches a caller only once that
     * caller is recompiled.
     */
    companion object {
        /**
         * The first login event covers entry of the email or username; the next pair records the
         * outcome of typing credentials by hand.
         */
        const val EVENT_LOGIN_EMAIL_USERNAME = "Login.Email Username"
        const val EVENT_LOGIN_MANUAL_LOGIN_FAILED = "Login.Manual Login Failed"
        const val EVENT_LOGIN_MANUAL_LOGIN_SUCCESS = "Login.Manual Login Success"
        /**
         * There is one MFA display event per challenge type (OTP, SMS, EOTP), and a resend event
         * exists only for the SMS variant.
         */
        const val EVENT_LOGIN_MFA_OTP_DISPLAYED = "Login.MFA OTP Displayed"
        const val EVENT_LOGIN_MFA_SMS_DISPLAYED = "Login.MFA SMS Displayed"
        const val EVENT_LOGIN_MFA_EOTP_DISPLAYED = "Login.MFA EOTP Displayed"
        const val EVENT_LOGIN_MFA_SMS_PIN_RESEND_CLICKED = "Login.MFA SMS Pin Resend Clicked"
        /**
         * Adding or removing a saved account, and the outcome of logging in with one, have their
         * own values, which keeps saved-account logins distinguishable from the manual login pair
         * above.
         */
        const val EVENT_LOGIN_ACCOUNT_ADDED = "Login.Account Added"
        const val EVENT_LOGIN_ACCOUNT_REMOVED = "Login.Account Removed"
        const val EVENT_LOGIN_SAVED_ACCOUNT_LOGIN_SUCCESS = "Login.Saved Account Login Success"
        const val EVENT_LOGIN_SAVED_ACCOUNT_LOGIN_FAILED = "Login.Saved Account Login Failed"
        /**
         * Show and hide form a pair for toggling whether the support phone pin is visible.
         */
        const val EVENT_SUPPORT_PHONE_PIN_SHOW = "Support.Phone Pin Show"
        const val EVENT_SUPPORT_PHONE_PIN_HIDE = "Support.Phone Pin Hide"
        /**
         * Canceled, success and failed are three separate end states of the same change-pin flow.
         */
        const val EVENT_SUPPORT_CHANGE_PHONE_PIN_CANCELED = "Support.Change Pin Canceled"
        const val EVENT_SUPPORT_CHANGE_PHONE_PIN_SUCCESS = "Support.Change Pin Success"
        const val EVENT_SUPPORT_CHANGE_PHONE_PIN_FAILED = "Support.Change Pin Failed"
        const val EVENT_SUPPORT_SHOW_MANAGE_ACCOUNT = "Support.Manage Account Displayed"
        /**
         * MFASettings events record changes to an existing setup: disabling MFA, deleting a
         * registered device of each kind, or switching the active method.
         */
        const val EVENT_SUPPORT_MFA_SETTINGS_MULTIFACTOR_DISABLED = "Support.MFASettings MFA Disabled"
        const val EVENT_SUPPORT_MFA_SETTINGS_MOBILE_PASSCODE_DEVICE_DELETED = "Support.MFASettings Mobile Passcode Device Deleted"
        const val EVENT_SUPPORT_MFA_SETTINGS_SMS_DEVICE_DELETED = "Support.MFASettings SMS Device Deleted"
        const val EVENT_SUPPORT_MFA_SETTINGS_MULTIFACTOR_SWITCHED_TO_OTP = "Support.MFASettings MFA Switched to OTP"
        const val EVENT_SUPPORT_MFA_SETTINGS_MULTIFACTOR_SWITCHED_TO_SMS = "Support.MFASettings MFA Switched to SMS"
        const val EVENT_SUPPORT_MFA_SETTINGS_RACKSPACE_MOBILE_DEVICE_DELETED = "Support.MFASettings Rackspace Mobile Deleted"
        /**
         * MFAConfig events cover the setup flow, from adding an SMS number or device through
         * enabling MFA with a chosen method. The no-apps event marks the case where no third-party
         * authenticator is installed.
         */
        const val EVENT_SUPPORT_MFA_CONFIG_SMS_NUMBER_ADDED = "Support.MFAConfig SMS Number Added"
        const val EVENT_SUPPORT_MFA_CONFIG_DELETED_EXISTING_SMS_DEVICE = "Support.MFAConfig Existing SMS number Delete"
        /**
         * These three values contain a second dot, so the text after "Support." has its own
         * sub-level. Anything that parses these names must not assume exactly one dot.
         */
        const val EVENT_SUPPORT_MFA_CONFIG_OTHER_3RD_PARTY_AUTHY = "Support.MFAConfig Other 3rd Party.Authy"
        const val EVENT_SUPPORT_MFA_CONFIG_OTHER_3RD_PARTY_DUO = "Support.MFAConfig Other 3rd Party.Duo"
        const val EVENT_SUPPORT_MFA_CONFIG_OTHER_3RD_PARTY_GOOGLE_AUTH = "Support.MFAConfig Other 3rd Party.Google Auth"
        const val EVENT_SUPPORT_MFA_CONFIG_3RD_PARTY_APP_ADDED = "Support.MFAConfig 3rd Party App Added"
        /**
         * The three "Enabled" events, one per MFA method, mark the last step of setup, while the
         * "Added" events mark registering the number, device or app.
         */
        const val EVENT_SUPPORT_MFA_CONFIG_RACKSPACE_ENABLED = "Support.MFAConfig MFA With Rackspace Mobile Enabled"
        const val EVENT_SUPPORT_MFA_CONFIG_3RD_PARTY_APP_ENABLED = "Support.MFAConfig MFA With 3rd Party App Enabled"
        const val EVENT_SUPPORT_MFA_CONFIG_SMS_ENABLED = "Support.MFAConfig MFA With SMS Enabled"
        const val EVENT_SUPPORT_MFA_CONFIG_RACKSPACE_MOBILE_ADDED = "Support.MFAConfig Rackspace Mobile Added"
        const val EVENT_SUPPORT_MFA_CONFIG_NO_3RD_PARTY_APPS_INSTALLED = "Support.MFAConfig No 3rd Party Apps Installed"

        /**
         * Display events for the support area and each of its sub-screens, one per screen.
         */
        const val EVENT_SUPPORT_DISPLAYED = "Support.Displayed"
        const val EVENT_SUPPORT_ACCOUNT_SETTINGS_DISPLAYED = "Support.Account Settings Displayed"
        const val EVENT_SUPPORT_MFA_SETTINGS_DISPLAYED = "Support.MFA Settings Displayed"
        const val EVENT_SUPPORT_SYSTEM_STATUS_DISPLAYED = "Support.System Status Displayed"
        const val EVENT_SUPPORT_ABOUT_RACKSPACE_DISPLAYED = "Support.About Rackspace Displayed"
        const val EVENT_SUPPORT_CALL_RACKSPACE_DISPLAYED = "Support.Call Rackspace Displayed"
        const val EVENT_SUPPORT_GIVE_FEEDBACK_DISPLAYED = "Support.Give Feedback Displayed"
        const val EVENT_SUPPORT_CHANGE_PIN_DISPLAYED = "Support.Change Pin Displayed"
        const val EVENT_SUPPORT_CHANGE_PWD_DISPLAYED = "Support.Change Pwd Displayed"
        const val EVENT_SUPPORT_MFA_CONFIG_DISPLAYED = "Support.MFA Config Displayed"
        /**
         * Switching accounts and adding or forgetting a login are actions rather than displays,
         * but they still share the Support prefix.
         */
        const val EVENT_SUPPORT_SWITCH_ACCOUNT = "Support.Switch Account"
        const val EVENT_SUPPORT_ADD_LOGIN = "Support.Add Login"
        const val EVENT_SUPPORT_FORGET_LOGIN = "Support.Forget Login"
        /**
         * This constant name lacks the SUPPORT prefix, but its value still falls under the Support
         * area.
         */
        const val EVENT_USER_LOGOUT = "Support.User Logout"

        /**
         * These are the success and failure outcomes for the change-password screen, whose display
         * event appears above.
         */
        const val EVENT_SUPPORT_CHANGE_PWD_SUCCESS = "Support.Change Pwd Success"
        const val EVENT_SUPPORT_CHANGE_PWD_FAILED = "Support.Change Pwd Failed"

        const val EVENT_SUPPORT_CALL_SUPPORT_SELECTED = "Support.Call Support Selected"

        /**
         * The ticket list has a display event, then exactly one of the loading success or loading
         * failure events.
         */
        const val EVENT_TICKETS_DISPLAYED = "Tickets.Displayed"
        const val EVENT_TICKETS_LOADING_SUCCESS = "Tickets.Loading Success"
        const val EVENT_TICKETS_LOADING_FAILED = "Tickets.Loading Failed"
        /**
         * Opening the filters, typing a text filter and applying filters are three separate
         * values, so viewing the filter panel is counted apart from using it.
         */
        const val EVENT_TICKETS_FILTER_VIEWED = "Tickets.Filters Viewed"
        const val EVENT_TICKETS_FILTER_BY_TEXT = "Tickets.Filter By Text"
        const val EVENT_TICKETS_FILTER_APPLIED = "Tickets.Filters Applied"
        const val EVENT_TICKETS_DETAILS_DISPLAYED = "Tickets.Details Displayed"
        /**
         * The new-ticket form records one event for each field the user picks, from account
         * through attachment.
         */
        const val EVENT_TICKETS_ADD_NEW_CLICKED = "Tickets.Add New Clicked"
        const val EVENT_TICKETS_ADD_NEW_ACCOUNT_SELECTED = "Tickets.Add New Account Selected"
        const val EVENT_TICKETS_ADD_NEW_DEVICE_SELECTED = "Tickets.Add New Device Selected"
        const val EVENT_TICKETS_ADD_NEW_PRODUCT_SELECTED = "Tickets.Add New Product Selected"
        const val EVENT_TICKETS_ADD_NEW_SEVERITY_SELECTED = "Tickets.Add New Severity Selected"
        const val EVENT_TICKETS_ADD_NEW_CATEGORY_SELECTED = "Tickets.Add New Category Selected"
        const val EVENT_TICKETS_ADD_NEW_ATTACHMENT_SELECTED = "Tickets.Add New Attachment Selected"
        /**
         * These constant names say CREATE_NEW, while their values reuse "Add New". Form steps and
         * outcomes therefore share one prefix in the recorded name.
         */
        const val EVENT_TICKETS_CREATE_NEW_FAILED = "Tickets.Add New Failed"
        const val EVENT_TICKETS_CREATE_NEW_SUCCESS = "Tickets.Add New Success"
        const val EVENT_TICKETS_CREATE_NEW_DISCARDED = "Tickets.Add New Discarded"
        const val EVENT_TICKETS_FAVORITED = "Tickets.Favorite Clicked"
        const val EVENT_TICKETS_DEVICES_CLICKED = "Tickets.Devices Clicked"
        /**
         * Close and update each have a Clicked event plus a Success and a Failed outcome.
         */
        const val EVENT_TICKETS_CLOSE_CLICKED = "Tickets.Close Clicked"
        const val EVENT_TICKETS_UPDATE_CLICKED = "Tickets.Update Clicked"
        const val EVENT_TICKETS_CLOSE_SUCCESS = "Tickets.Close Success"
        const val EVENT_TICKETS_CLOSE_FAILED = "Tickets.Close Failed"
        const val EVENT_TICKETS_UPDATE_SUCCESS = "Tickets.Update Success"
        const val EVENT_TICKETS_UPDATE_FAILED = "Tickets.Update Failed"
        const val EVENT_TICKETS_CLOSE_NPS_SELECTED = "Tickets.Close NPS Selected"

        /**
         * Monitoring follows the same display-and-load pattern as tickets, then has one details
         * event per level: entity, entity check and entity alarm.
         */
        const val EVENT_MONITORING_DISPLAYED = "Monitoring.Displayed"
        const val EVENT_MONITORING_LOADING_SUCCESS = "Monitoring.Loading Success"
        const val EVENT_MONITORING_LOADING_FAILED = "Monitoring.Loading Failed"
        const val EVENT_MONITORING_ENTITY_DETAILS_DISPLAYED = "Monitoring.Entity Details Displayed"
        const val EVENT_MONITORING_ENTITY_CHECK_DETAILS_DISPLAYED = "Monitoring.Entity Check Details Displayed"
        const val EVENT_MONITORING_ENTITY_ALARM_DETAILS_DISPLAYED = "Monitoring.Entity Alarm Details Displayed"

        /**
         * Notifications reuse the tickets pattern: display, the three filter events, the load
         * outcome and a details view.
         */
        const val EVENT_NOTIFICATIONS_DISPLAYED = "Notifications.Displayed"
        const val EVENT_NOTIFICATIONS_FILTER_VIEWED = "Notifications.Filters Viewed"
        const val EVENT_NOTIFICATIONS_FILTER_APPLIED = "Notifications.Filters Applied"
        const val EVENT_NOTIFICATIONS_FILTER_BY_TEXT = "Notifications.Filter By Text"
        const val EVENT_NOTIFICATIONS_LOADING_SUCCESS = "Notifications.Loading Success"
        const val EVENT_NOTIFICATIONS_LOADING_FAILED = "Notifications.Loading Failed"
        const val EVENT_NOTIFICATIONS_DETAILS_DISPLAYED = "Notifications.Details Displayed"

        /**
         * The server list has a display event and a load outcome, followed by the create-server
         * flow with one event per chosen field.
         */
        const val EVENT_SERVERS_DISPLAYED = "Servers.Displayed"
        const val EVENT_SERVERS_LOADING_FAILED = "Servers.Loading Failed"
        const val EVENT_SERVERS_LOADING_SUCCESS = "Servers.Loading Success"
        const val EVENT_SERVERS_DETAILS_DISPLAYED = "Servers.Details Displayed"
        const val EVENT_SERVERS_ADD_NEW_CLICKED = "Servers.Add New Clicked"
        const val EVENT_SERVERS_ADD_NEW_REGION_SELECTED = "Servers.Add New Region Selected"
        const val EVENT_SERVERS_ADD_NEW_OS_SELECTED = "Servers.Add New OS Selected"
        const val EVENT_SERVERS_ADD_NEW_OS_VERSION_SELECTED = "Servers.Add New OS Version Selected"
        const val EVENT_SERVERS_ADD_NEW_FLAVOR_SELECTED = "Servers.Add New Flavor Selected"
        const val EVENT_SERVERS_ADD_NEW_NAME_SELECTED = "Servers.Add New Name Selected"
        /**
         * These are the outcomes of the create-server flow; as with tickets, the values use the
         * "Add New" prefix.
         */
        const val EVENT_SERVERS_CREATE_NEW_FAILED = "Servers.Add New Failed"
        const val EVENT_SERVERS_CREATE_NEW_SUCCESS = "Servers.Add New Success"
        const val EVENT_SERVERS_CREATE_NEW_DISCARDED = "Servers.Add New Discarded"
        /**
         * This event is recorded from a server's details rather than from the Monitoring area, so
         * its value starts with Servers.
         */
        const val EVENT_SERVERS_MONITORING_DETAILS_CLICKED = "Servers.Monitoring Details Clicked"
        /**
         * Each server action has a Clicked event plus a Success and a Failed outcome. Ping has
         * only Clicked, and start and stop share one Clicked constant with a separate outcome pair
         * for each.
         */
        const val EVENT_SERVERS_CHANGE_ROOT_PWD_CLICKED = "Servers.Change Root Pwd Clicked"
        const val EVENT_SERVERS_CHANGE_ROOT_PWD_SUCCESS = "Servers.Change Root Pwd Success"
        const val EVENT_SERVERS_CHANGE_ROOT_PWD_FAILED = "Servers.Change Root Pwd Failed"
        const val EVENT_SERVERS_DELETE_CLICKED = "Servers.Delete Clicked"
        const val EVENT_SERVERS_DELETE_SUCCESS = "Servers.Delete Success"
        const val EVENT_SERVERS_DELETE_FAILED = "Servers.Delete Failed"
        const val EVENT_SERVERS_RENAME_CLICKED = "Servers.Rename Clicked"
        const val EVENT_SERVERS_RENAME_SUCCESS = "Servers.Rename Success"
        const val EVENT_SERVERS_RENAME_FAILED = "Servers.Rename Failed"
        const val EVENT_SERVERS_PING_CLICKED = "Servers.Ping Clicked"
        const val EVENT_SERVERS_REBOOT_CLICKED = "Servers.Reboot Clicked"
        const val EVENT_SERVERS_REBOOT_SUCCESS = "Servers.Reboot Success"
        const val EVENT_SERVERS_REBOOT_FAILED = "Servers.Reboot Failed"
        const val EVENT_SERVERS_START_STOP_CLICKED = "Servers.Start Clicked"
        const val EVENT_SERVERS_STOP_SUCCESS = "Servers.Stop Success"
        const val EVENT_SERVERS_STOP_FAILED = "Servers.Stop Failed"
        const val EVENT_SERVERS_START_SUCCESS = "Servers.Start Success"
        const val EVENT_SERVERS_START_FAILED = "Servers.Start Failed"
        /**
         * The image type and server type selections belong to the create flow above, even though
         * they appear after the action events.
         */
        const val EVENT_SERVERS_ADD_NEW_IMAGE_TYPE_SELECTED = "Servers.Add New Image Type Selected"
        const val EVENT_SERVERS_ADD_NEW_SERVER_TYPE_SELECTED = "Servers.Add New Server Type Selected"

        /**
         * The forced-upgrade screen has a display event and a click event.
         */
        const val EVENT_SPLASH_SCREEN_FORCED_UPGRADE_DISPLAYED = "SplashScreen.Forced Upgrade Displayed"
        const val EVENT_SPLASH_SCREEN_FORCED_UPGRADE_CLICKED = "SplashScreen.Forced Upgrade Clicked"

        // Dedicated Infrastructure Events
        const val EVENT_DEDICATED_WEBVIEW_ERROR = "Dedicated.WebView Error"
        /**
         * WebView failures are split into a general error and an HTTP error. The two display
         * values after them add a second dot level under Dedicated.
         */
        const val EVENT_DEDICATED_WEBVIEW_HTTP_ERROR = "Dedicated.WebView HTTP Error"
        const val EVENT_DEDICATED_DEVICES_DISPLAYED = "Dedicated.Devices.Displayed"
        const val EVENT_DEDICATED_TICKETS_DISPLAYED = "Dedicated.Tickets.Displayed"

        // On Boarding Events
        const val EVENT_ONBOARDING_NEW_INSTALL = "OnBoarding.New Install"
        /**
         * The two onboarding choices, saving an account or skipping that step, have separate
         * values.
         */
        const val EVENT_ONBOARDING_SAVE_ACCOUNT_CLICKED = "OnBoarding.Save Account Clicked"
        const val EVENT_ONBOARDING_SKIP_SAVE_ACCOUNT_CLICKED = "OnBoarding.Skip Save Account Clicked"
    }
}
