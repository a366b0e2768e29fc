/*
 * Gathers the app's shared string keys, user-type codes, role names and regions, plus small
 * helpers built on them. Account data is kept as AccountManager user data under the KEY_ names,
 * and the getters here read it back for a given account. Role strings are combined as
 * "service:role" to form the entries of SUPPORTED_ROLES and to evaluate a user's role list in
 * getProductRole. The stored per-service role uses a "role:" key from getRoleKey, and endpoint
 * lookups use "endpoint:" keys from getEndpointKey, optionally scoped to a region.
 */
package com.dalvilio.cloudmobile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.SparseArray;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;

public class Constants {
    
    // Intent extras
    public static final String EXTRA_ACCOUNT = "com.dalvilio.cloudmobile.Account";
    
    public static final String EXTRA_SERVER_DETAILS_BACK = "com.dalvilio.cloudmobile.ServerDetails.Back";
    public static final String EXTRA_FROM_MONITORING = "com.dalvilio.cloudmobile.FromMonitoring";
    public static final String LOGOUT_INTENT_ACTION = "com.dalvilio.cloudmobile.LOGOUT";

    public static final String SERVICE_NAME_COMPUTE = "cloudServers";
    public static final String SERVICE_NAME_COMPUTE_OPEN_STACK = "cloudServersOpenStack";
    public static final String SERVICE_NAME_RAX_MONITOR = "cloudMonitoring";
    public static final String SERVICE_NAME_CLOUD_IMAGES = "cloudImages";
    public static final String SERVICE_NAME_CLOUD_BLOCK_STORAGE = "cloudBlockStorage";
    
    // Account data keys
    public static final String KEY_BUILD_REGION = "buildRegion";
    /**
     * Each KEY_ value is a user-data key on the Android account, so renaming one makes data
     * already saved under the old key unreadable.
     */
    public static final String KEY_DEFAULT_REGION = "defaultRegion";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_TENANT_ID = "tenantId";
    public static final String KEY_TENANT_NAME = "tenantName";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_ACCOUNT_NUMBER = "accountNumber";
    public static final String KEY_USER_EMAIL = "email";
    public static final String KEY_USER_TYPE = "userType";
    public static final String KEY_USER_PHONE_PIN = "phonePin";
    public static final String KEY_USER_IDENTITY_ROLE = "userIdentityRole";
    public static final String KEY_USER_TICKETING_ROLE = "userTicketingRole";
    public static final String KEY_USER_CT_TICKETING_ENDPOINT = "ctTicketingUrl";
    public static final String KEY_DEDICATED_USER_HAS_TICKET_ROLE = "dedicatedUserHasTicketRole";
    public static final String KEY_API_MODE = "API_MODE";
    public static final String KEY_EMBEDDED_OTP_SEED = "embeddedOtpSeed";
    public static final String KEY_EMBEDDED_OTP_DID = "embeddedOtpDID";
    public static final String KEY_DISPLAY_NAME = "displayName";
    public static final String KEY_DATE = "date";
    public static final String IDENTITY_BOOLEAN = "isFederation";
    public static final String NAME_EMAIL = "userNameEmail";
    public static final String IDENTITY_NAME_EMAIL = "identityNameEmail";
    public static final String MAPPING_NAME_EMAIL = "mappingNameEmail";

    // User Type Names
    public static final String CLOUD_USER_TYPE_NAME = "Cloud";
    public static final String AZURE_USER_TYPE_NAME = "Azure";
    public static final String DEDICATED_USER_TYPE_NAME = "Dedicated";
    public static final String FAWS_USER_TYPE_NAME = "Faws";
    public static final String GCP_USER_TYPE_NAME = "Gcp";
    public static final String VMWARE_USER_TYPE_NAME = "VMWare";

    // User Types
    public static final int CLOUD_USER_TYPE = 1;
    /**
     * These int codes are separate from the *_USER_TYPE_NAME strings above; nothing here maps one
     * to the other.
     */
    public static final int DEDICATED_USER_TYPE = 2;
    public static final int FAWS_USER_TYPE = 3;
    public static final int GCP_USER_TYPE = 4;
    public static final int AZURE_USER_TYPE = 5;
    public static final int VMWARE_USER_TYPE = 6;

    // User Roles
    public static final String ROLE_PREFIX = "role:";
    /**
     * Combined with a service name, and optionally a region, by getEndpointKey.
     */
    public static final String ENDPOINT_PREFIX = "endpoint:";
    public static final String ROLE_NOVA = "nova";
    public static final String ROLE_LEGACY = "legacyCompute";
    public static final String ROLE_MONITORING = "monitoring";
    public static final String ROLE_VMWARE = "vmc";
    public static final String ROLE_AZURE = "azure";
    public static final String ROLE_FAWS = "fanatical_aws";
    public static final String ROLE_GCP = "managed_gcp";
    public static final String ROLE_RAX_MANAGED = "rax_managed";
    public static final String ROLE_IDENTITY = "identity";
    /**
     * Checked as a whole string in getProductRole and grants admin for every service.
     */
    public static final String ROLE_IDENTITY_USER_ADMIN = "identity:user-admin";
    public static final String ROLE_NO_ACCESS = "noAccess";
    public static final String ROLE_DEDICATED = "dedicated:default";
    public static final String ROLE_DEDICATED_CT_TICKETING = "dedicatedCtTicketingRole";
    public static final String ADMIN = "admin";
    public static final String OBSERVER = "observer";
    public static final String SUBMIT = "submit";

    public static final String ROLE_CREATOR = "creator";
    /**
     * Has the same value as ADMIN, and ROLE_OBSERVER matches OBSERVER, so getProductRole can mix
     * the two sets of names freely.
     */
    public static final String ROLE_ADMIN = "admin";
    public static final String ROLE_OBSERVER = "observer";
    public static final String ROLE_DEFAULT = "default";

    // Ticket Roles
    public static final String DEVICE_ADMIN = "device-admin";
    public static final String TICKET_ADMIN = "ticket-admin";
    
    // Account categories
    public static final String CLOUD_ACCOUNTS_CATEGORY = "CLOUD";
    public static final String DEDICATED_ACCOUNTS_CATEGORY = "DEDICATED";

    /**
     * The code and short name of each region are both lookup keys, so each must be unique across
     * constants.
     */
    public enum Region {
        DFW(1, "DFW", "Dallas", true),
        ORD(2, "ORD", "Chicago", false),
        LON(3, "LON", "London", false),
        SYD(4, "SYD", "Sydney", false),
        IAD(5, "IAD", "Northern Virginia", true),
        HKG(6, "HKG", "Hong Kong", false);

        public int code;
        /**
         * Declaring a field called name is legal in an enum because the built-in name() is a
         * method; getName returns this field, which matches the constant's identifier for every
         * region here.
         */
        public String name;
        public String fullName;
        public boolean allowsOnMetal;

        /**
         * Filled once when the enum class initialises and shared by all callers; nothing here
         * removes entries.
         */
        public static SparseArray<Region> codeMap = new SparseArray<>();
        public static HashMap<String, Region> nameMap = new HashMap<>();

        static {
            // The maps are filled here and not in the constructor, because Java forbids enum
            // constructors from reading non-constant static fields; this block runs after all six
            // constants and both maps exist.
            for (Region r : EnumSet.allOf(Region.class)) {
                codeMap.put(r.getCode(), r);
                nameMap.put(r.getName(), r);
            }
        }

        Region(int code, String name, String fullName, boolean allowsOnMetal) {
            this.code = code;
            this.name = name;
            this.fullName = fullName;
            this.allowsOnMetal = allowsOnMetal;
        }

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getFullName() {
            return fullName;
        }

        public boolean getAllowsOnMetal() {
            return allowsOnMetal;
        }

        /**
         * Returns null for any code without a region, such as 0 or 7.
         */
        public static Region getByCode(int code) {
            return codeMap.get(code);
        }

        /**
         * Exact, case-sensitive match: "DFW" gives DFW, while "dfw", an unknown name or null gives
         * null.
         */
        public static Region getByName(String region) {
            return nameMap.get(region);
        }
    }

    public static final String PROVIDER_DISTINCT = "distinct";
    public static final String DEDICATEDUSERPERMISSION = "";
    
    /**
     * Each entry is a full role string; for example, ROLE_NOVA + ":" + ROLE_ADMIN yields
     * "nova:admin".
     */
    public static final String[] SUPPORTED_ROLES = {
        ROLE_IDENTITY_USER_ADMIN,
        ROLE_ADMIN,
        ROLE_OBSERVER,
        ROLE_NOVA + ":" + ROLE_ADMIN,
        ROLE_NOVA + ":" + ROLE_CREATOR,
        ROLE_NOVA + ":" + ROLE_OBSERVER,
        ROLE_LEGACY + ":" + ROLE_ADMIN,
        ROLE_LEGACY + ":" + ROLE_OBSERVER,
        ROLE_MONITORING + ":" + ROLE_ADMIN,
        ROLE_MONITORING + ":" + ROLE_CREATOR,
        ROLE_MONITORING + ":" + ROLE_OBSERVER,
        ROLE_IDENTITY + ":" + ROLE_DEFAULT 
    };

    // Account types
    public static final String ACCOUNT_TYPE = "com.dalvilio.cloudmobile";
    public static final String AUTHTOKEN_TYPE = "com.dalvilio.cloudmobile";

    // Fragment names
    public static final String NAME_LOGGING_OUT_DIALOG = "loggingOutFragment";
    public static final String NAME_SERVER_LIST = "serverListFragment";
    public static final String NAME_SERVER_DETAILS = "serverDetailsFragment";
    public static final String NAME_SERVER_CREATE = "serverCreateFragment";
    public static final String ACCOUNT_CHANGE_PASSWORD = "changePassword";

    public static final String MULTI_FACTOR_AUTH_TYPE_SMS = "SMS";
    public static final String MULTI_FACTOR_AUTH_TYPE_OTP = "OTP";

    public static final String ACTION_ACCOUNT_REMOVED = "com.dalvilio.cloudmobile.AccountRemoved";

    /**
     * Returns the key to look up the endpoint for a given service, scoped to
     * the given region when one is supplied.
     */
    public static String getEndpointKey(String serviceName, String buildRegion) {
        // With a region, ("cloudServersOpenStack", "DFW") gives
        // "endpoint:cloudServersOpenStack:DFW"; with null it gives
        // "endpoint:cloudServersOpenStack".
        if (buildRegion != null) {
            return ENDPOINT_PREFIX + serviceName + ":" + buildRegion;
        }
        else {
            return ENDPOINT_PREFIX + serviceName;
        }
    }

    public static String getUserId(Context context, Account account) {
        // A null account yields null without touching AccountManager; otherwise the value saved
        // under KEY_USER_ID is returned, or null if none was saved.
        return account != null ? AccountManager.get(context).getUserData(account, KEY_USER_ID) : null;
    }

    public static String getTenantId(Context context, Account account) {
        return account != null ? AccountManager.get(context).getUserData(account, KEY_TENANT_ID) : null;
    }

    public static String getTenantName(Context context, Account account) {
        return account != null ? AccountManager.get(context).getUserData(account, KEY_TENANT_NAME) : null;
    }

    public static String getKeyUserEmail(Context context, Account account) {
        return account != null ? AccountManager.get(context).getUserData(account, KEY_USER_EMAIL) : null;
    }
    
    /**
     * Checks run from highest to lowest privilege, so the first match wins. Roles ["observer",
     * "nova:admin"] with service "nova" give "admin", and ["nova:creator"] gives "creator". An
     * empty list gives "noAccess". Creator has no service-free form, unlike admin and observer,
     * and a null list throws NullPointerException.
     */
    public static String getProductRole(ArrayList<String> roles, String serviceName) {
        if (roles.contains(ROLE_IDENTITY_USER_ADMIN) || roles.contains(ADMIN) || roles.contains(serviceName + ":" + ADMIN)) {
            return ADMIN;
        } 
        else if (roles.contains(serviceName + ":" + ROLE_CREATOR)) {
            return ROLE_CREATOR;
        } 
        else if (roles.contains(OBSERVER) || roles.contains(serviceName + ":" + OBSERVER)) {
            return OBSERVER;
        } 
        else {
            return ROLE_NO_ACCESS;
        }
    }
    
    public static String getProductRole(Context context, Account account, String serviceName) {
        // Reads the role stored for the service under "role:" + serviceName, e.g. "role:nova"; the
        // result is null when nothing was stored.
        return AccountManager.get(context).getUserData(account, getRoleKey(serviceName));
    }

    public static String getRoleKey(String serviceName) {
        return ROLE_PREFIX + serviceName;
    }

    public static String encodeUrl(String url) throws UnsupportedEncodingException {
        // Uses form encoding, so spaces become '+' and reserved characters are percent-escaped: "a
        // b/c" becomes "a+b%2Fc". The checked exception comes from the charset-by-name overload.
        return URLEncoder.encode(url, "utf-8");
    }

    public static String decodeUrl(String url) throws UnsupportedEncodingException {
        // Reverses encodeUrl, turning '+' back into a space and decoding %XX sequences as UTF-8.
        return URLDecoder.decode(url, "utf-8");
    }

    public enum RequestedPermissions {
        READ_EXTERNAL_STORAGE(0x0),
        WRITE_EXTERNAL_STORAGE(0x1);

        public int mValue;

        /**
         * The stored value equals each constant's ordinal here, and getValue returns it unchanged.
         */
        RequestedPermissions(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
