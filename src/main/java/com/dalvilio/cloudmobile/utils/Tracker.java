/*
 * Defines a flat set of string keys and nothing else: no methods, no instances and no mutable
 * state. Blank lines and comments group the keys into menu, account, login, account management,
 * behavior, server creation and server detail sets. No two fields share a value. Most values are
 * the field name in lowercase snake_case, and the exceptions are noted beside their groups.
 */
package com.dalvilio.cloudmobile.utils;

/**
 * Every field is a public static final String set from a literal, so each is a compile-time
 * constant. Callers get the value inlined when they compile, and a changed value reaches them only
 * once they are recompiled. The same property lets these fields serve as case labels in a switch
 * on a String.
 */
public class Tracker {
    
    /**
     * MENU's value "menu" is the leading text of every MENU_* value, MENU_ACCOUNTS included, so a
     * prefix match on it picks up the whole menu group.
     */
    public static final String MENU = "menu";
    public static final String MENU_CALL_SUPPORT = "menu_call_support";
    public static final String MENU_ABOUT = "menu_about";
    public static final String MENU_SERVERS = "menu_servers";

    // addAccount Messages
    public static final String MENU_ACCOUNTS = "menu_accounts";
    /**
     * Values here are the field name in lowercase. The account-management group below departs from
     * this once: ACCOUNTS_VIEW holds "account - view", with spaces and a hyphen, so it matches
     * neither "accounts_view" nor "account_view".
     */
    public static final String ACCOUNT_ADD_VIEW = "account_add_view";
    public static final String ACCOUNT_ADD_ATTEMPT = "account_add_attempt";
    // Authentication Messages
    public static final String LOGIN_VIEW = "login_view";
    public static final String LOGIN_USERNAME_FOCUS = "login_username_focus";
    public static final String LOGIN_PASSWORD_FOCUS = "login_password_focus";
    public static final String LOGIN_BUTTON = "login_button";
    public static final String LOGIN_INCORRECT_CREDENTIALS_ALERT = "login_incorrect_credentials_alert";
    
    // Account Management Messages
    public static final String ACCOUNTS_VIEW = "account - view";
    public static final String ACCOUNT_DELETE = "account_delete";
    public static final String ACCOUNT_SAVE = "account_save";
    public static final String ACCOUNT_SELECT = "account_select";

    // Behavioral Messages
    public static final String SERVERS_VIEW = "servers_view";
    public static final String SERVER_SELECTED = "server_selected";
    /**
     * The four ALARM_* keys and CHECK_STATUS use title-case words separated by spaces instead of
     * snake_case. The ALARM_* values all begin with "Alarm ", which a prefix test can use to match
     * all four.
     */
    public static final String ALARM_COUNT = "Alarm Count";
    public static final String ALARM_CRITICAL_COUNT = "Alarm Critical Count";
    public static final String ALARM_WARNING_COUNT = "Alarm Warning Count";
    public static final String ALARM_OK_COUNT = "Alarm OK Count";
    public static final String CHECK_STATUS = "Check Status";
    public static final String SERVER_REFRESH = "server_refresh";

    // Server CreateMessages
    public static final String SERVER_CREATE_VIEW = "server_create_view";
    public static final String SERVER_TYPE_VIEW = "server_type_view";
    public static final String SERVER_TYPE_SELECTED = "server_type_selected";
    public static final String SERVER_TYPE_BACK = "server_type_back";
    public static final String SERVER_SIZE_VIEW = "server_size_view";
    public static final String SERVER_SIZE_SELECTED = "server_size_selected";
    public static final String SERVER_REGION_VIEW = "server_region_view";
    public static final String SERVER_REGION_SELECTED = "server_region_selected";
    public static final String SERVER_REGION_BACK = "server_region_back";
    public static final String SERVER_IMAGE_OS_VIEW = "server_image_os_view";
    public static final String SERVER_IMAGE_OS_SELECTED = "server_image_os_selected";
    public static final String SERVER_IMAGE_TYPE_VIEW = "server_image_type_view";
    public static final String SERVER_IMAGE_TYPE_SELECTED = "server_image_type_selected";
    public static final String SERVER_IMAGE_VERSION_VIEW = "server_image_version_view";
    public static final String SERVER_IMAGE_VERSION_SELECTED = "server_image_version_selected";
    public static final String SERVER_CREATE_ATTEMPT = "server_create_attempt";
    public static final String SERVER_CREATE = "server_create";
    /**
     * These four hold single capitalized words ("Size", "Region", "ImageType", "ImageVersion")
     * rather than the server_create_* form their field names follow.
     */
    public static final String SERVER_CREATE_SIZE = "Size";
    public static final String SERVER_CREATE_REGION = "Region";
    public static final String SERVER_CREATE_IMAGE_TYPE = "ImageType";
    public static final String SERVER_CREATE_IMAGE_VERSION = "ImageVersion";

    // Server Detail Messages
    public static final String SERVER_DETAIL_VIEW = "server_detail_view";
    /**
     * Image and size changes each come as a pair: an *_ATTEMPT key and a bare key, whose values
     * differ only by the "_attempt" suffix.
     */
    public static final String SERVER_CHANGE_IMAGE_ATTEMPT = "server_change_image_attempt";
    public static final String SERVER_CHANGE_IMAGE = "server_change_image";
    public static final String SERVER_CHANGE_SIZE_ATTEMPT = "server_change_size_attempt";
    public static final String SERVER_CHANGE_SIZE = "server_change_size";
    public static final String SERVER_CHANGE_TYPE = "server_change_type";
    public static final String SERVER_START_SERVER = "server_start_server";
    public static final String SERVER_START_SERVER_CANCEL = "server_start_server_cancel";
    public static final String SERVER_STOP_SERVER = "server_stop_server";
    public static final String SERVER_STOP_SERVER_CANCEL = "server_stop_server_cancel";

    /**
     * SERVER_REBOOT_CANCEL maps to "server_reboot_cancel", without the "_server" part that the
     * start, stop and delete cancel values carry.
     */
    public static final String SERVER_HARD_REBOOT = "server_hard_reboot";
    public static final String SERVER_SOFT_REBOOT = "server_soft_reboot";
    public static final String SERVER_REBOOT_SERVER = "server_reboot_server";
    public static final String SERVER_REBOOT_SERVER_BACK = "server_reboot_server_back";
    public static final String SERVER_REBOOT_CANCEL = "server_reboot_cancel";
    public static final String SERVER_DELETE_SERVER = "server_delete_server";
    public static final String SERVER_DELETE_SERVER_CANCEL = "server_delete_server_cancel";
    public static final String SERVER_COPY_ROOT = "server_copy_root";

    public static final String SERVER_CHANGE_REGION = "server_change_region";
    public static final String SERVER_CHANGE_ROOT = "server_change_root";
    public static final String SERVER_DISMISS_ROOT = "server_dismiss_root";
    /**
     * This is the one value with an uppercase suffix, "server_copy_root_BACK". A case-sensitive
     * String comparison against "server_copy_root_back" will not match it.
     */
    public static final String SERVER_COPY_ROOT_BACK = "server_copy_root_BACK";
    public static final String SERVER_NETWORK_ACTIONS = "server_network_actions";
    public static final String SERVER_NETWORK_ACTIONS_BACK = "server_network_actions_back";
    public static final String SERVER_PING_RESULTS_VIEW = "server_ping_results_view";
    public static final String SERVER_IP_ACTION_PING_IP = "server_ip_action_ping_ip";
    public static final String SERVER_PING_RESULTS_BACK = "server_ping_results_back";
    public static final String SERVER_PING_CANCEL = "server_ping_cancel";
    public static final String SERVER_RESIZE_BACK = "server_resize_back"; 
    public static final String SERVER_RESIZE_CONFIRM = "server_resize_confirm";
    public static final String SERVER_RESIZE_CANCEL = "server_resize_cancel";

    public static final String SERVER_CHANGE_NAME = "server_change_name";
    public static final String SERVER_REBUILD_BACK = "server_rebuild_back";
    public static final String SERVER_REBUILD_CONFIRM = "server_rebuild_confirm";
    public static final String SERVER_REBUILD_CANCEL = "server_rebuild_cancel";
    public static final String SERVER_RENAME_SERVER = "server_rename_server";
    public static final String SERVER_RENAME_SERVER_BACK = "server_rename_server_back";
    public static final String SERVER_RENAME_SERVER_SAVE = "server_rename_server_save";
    public static final String SERVER_IP_ACTION_COPY_CLIPBOARD = "server_ip_action_copy_clipboard";
    public static final String SERVER_IP_ACTION_OPEN_BROWSER = "server_ip_action_open_browser";
    public static final String SERVER_IP_ACTION_CANCEL = "server_ip_action_cancel";
    public static final String SERVER_BOOT_SOURCE_SELECTED = "server_boot_source_selected";
    public static final String SERVER_CHANGE_BOOT_SOURCE = "server_change_boot_source";
    /**
     * The four verify-resize values share the prefix "server_verify_resize_", which keeps them
     * apart from the plain resize values above that start with "server_resize_".
     */
    public static final String SERVER_VERIFY_RESIZE_CONFIRM = "server_verify_resize_confirm";
    public static final String SERVER_VERIFY_RESIZE_REVERT = "server_verify_resize_revert";
    public static final String SERVER_VERIFY_RESIZE_CANCEL = "server_verify_resize_cancel";
    public static final String SERVER_VERIFY_RESIZE_BACK = "server_verify_resize_back";
    
    /**
     * "server_traceroute" is the leading text of every traceroute value below, so prefix matching
     * on it also catches the zone, cancel, back and results-view keys.
     */
    public static final String SERVER_TRACEROUTE = "server_traceroute";
    public static final String SERVER_TRACEROUTE_ZONE= "server_traceroute_zone";
    public static final String SERVER_TRACEROUTE_CANCEL = "server_traceroute_cancel";
    public static final String SERVER_TRACEROUTE_BACK = "server_traceroute_back"; 
    public static final String SERVER_TRACEROUTE_RESULTS_VIEW = "server_traceroute_results_view";
   
  
    
}
