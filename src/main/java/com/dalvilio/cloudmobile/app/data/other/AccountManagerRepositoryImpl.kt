/*
 * Persists the result of a sign-in into the Android account store and reads saved accounts back. A
 * login response arrives as a Bundle. The account is created or updated from its username. Then
 * its auth token, endpoints, identity fields and role-derived flags are written as per-account
 * user data, and a sync of the servers provider may be requested. Passwords pass through
 * SecurityUtils: they are encrypted on write and decrypted on read. Embedded OTP state is a seed
 * and a device id held as user data. It is pruned against the server's device list, or during
 * login when authenticatedBy holds exactly one entry.
 */
package com.dalvilio.cloudmobile.app.data.other

import android.accounts.Account
import android.accounts.AccountManager
import android.content.ContentResolver
import android.os.Bundle

import com.dalvilio.cloudmobile.Constants
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.model.support.mfa.MFADevices
import com.dalvilio.cloudmobile.app.utils.security.SecurityUtils

import java.util.Date

/**
 * Adapts AccountManager to AccountManagerRepository. Every account this class reads or writes uses
 * the account type "com.dalvilio.cloudmobile". Account-typed parameters are declared as Any and
 * cast, so passing anything but an Account throws.
 */
class AccountManagerRepositoryImpl(val accountManager: AccountManager) :
    AccountManagerRepository {

    override fun getSavedAccounts(): Array<Any> {
        // The returned array is still an Account array at runtime, so storing a non-Account
        // element into it throws ArrayStoreException.
        return accountManager.getAccountsByType("com.dalvilio.cloudmobile") as Array<Any>
    }

    override fun getUserData(account: Any?, key: String): String? {
        return accountManager.getUserData(account as Account, key)
    }

    override fun getUserPassword(account: Any?): String? {

        // Returns null when the account has no stored password, as for one added with
        // saveCredentialsEnabled off. Otherwise the password is read a second time and decrypted.
        return if (accountManager.getPassword(account as Account) != null) {
            SecurityUtils.decrypt(accountManager.getPassword(account))
        } else
            null
    }

    /**
     * Counts only accounts of this app's type, not every account on the device.
     */
    override fun hasSavedAccounts() = getSavedAccounts().isNotEmpty()

    /**
     * Clears the local embedded OTP seed and device id unless some device in the server list has
     * an id equal to the stored embeddedOtpDID. A null or empty list always clears both. For
     * example, stored id d1 with devices [d2] clears, while [d1, d2] keeps.
     */
    override fun removeLocalEOtpIfRequired(response: Any?, devices: MFADevices) {
        val bundle = response as Bundle
        val username = bundle.getString("username")
        val devicesList = devices.otpDevicesList?.toList()
        val embeddedDID = accountManager.getUserData(Account(username, "com.dalvilio.cloudmobile"),
                "embeddedOtpDID")
        var removeEmbeddedOtpBoolean = true
        if (!devicesList.isNullOrEmpty()) {
            for (device in devicesList) {
                if (device.id == embeddedDID) {
                    removeEmbeddedOtpBoolean = false
                }
            }
        }
        if (removeEmbeddedOtpBoolean) {
            accountManager.setUserData(Account(username, "com.dalvilio.cloudmobile"),
                    "embeddedOtpSeed", null)
            accountManager.setUserData(Account(username, "com.dalvilio.cloudmobile"),
                    "embeddedOtpDID", null)
        }
    }

    override fun removeSavedAccount(account: Any) {
        // Passes no callback or handler, so this returns without waiting for the removal to
        // finish.
        accountManager.removeAccount(account as Account, null, null)
    }

    /**
     * Writes a login response into the account store, then reports through callback whether the
     * embedded OTP may be used, together with the stored userType. The callback runs once on every
     * path, after all user data has been written.
     */
    override fun setLoginResponseUserData(response: Any?, saveCredentialsEnabled: Boolean,
            callback: AccountManagerRepository.SaveUserAccount) {


        val bundle = response as Bundle
        val username = bundle.getString("username")
        val account = Account(username, "com.dalvilio.cloudmobile")

        // Failures while creating the account or setting its password are only printed. The writes
        // after the catch still run against the same Account.
        try {
            RackspaceCloudApplication.setCurrentAccount(account)
            // Put into the bundle before addAccountExplicitly, so a newly created account receives
            // the date in its initial user data.
            bundle.putString("date", Date().toString())

            if (saveCredentialsEnabled) {
                // An existing account (addAccountExplicitly ignores it) gets the password it just
                // signed in with, e.g. after a password change.
                val oldPass = getUserPassword(account)
                if (oldPass == null) {
                    // addAccountExplicitly returns false when the account cannot be added, for
                    // instance when it already exists; the password is then set directly instead.
                    if (!accountManager.addAccountExplicitly(account,
                            SecurityUtils.encrypt(bundle.getString(
                                    "PASSWORD").toByteArray()),
                            bundle)) {
                        accountManager.setPassword(account,
                                SecurityUtils.encrypt(bundle.getString("PASSWORD").toByteArray()))
                    }
                } else {
                    accountManager.setPassword(account,
                            SecurityUtils.encrypt(bundle.getString("PASSWORD").toByteArray()))
                }
            } else {

                // No password is stored here, so a later getUserPassword for this account returns
                // null.
                accountManager.addAccountExplicitly(account, null, bundle)

            }

            // These writes run whether or not the account was just created, so an existing account
            // also gets the fresh values.
            accountManager.setUserData(account, "displayName",
                    bundle.getString("displayName"))

            accountManager.setUserData(account, "date", Date().toString())
            accountManager.setUserData(account, "API_MODE", "true")

            ContentResolver.setIsSyncable(account,
                    "com.dalvilio.cloudmobile.serversprovider", 1)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        val authToken = bundle.getString("authtoken")

        // The token is stored under a token type equal to the account type.
        accountManager.setAuthToken(account, "com.dalvilio.cloudmobile", authToken)

        @Suppress("UNCHECKED_CAST")
        val endpointsMap = bundle.getSerializable("endpointsMap") as HashMap<String, String>

        // Each endpoint entry becomes its own user data key, so endpoint names share one key space
        // with the fixed keys written below.
        for ((key, value) in endpointsMap) {
            accountManager.setUserData(account, key, value)
        }



        accountManager.setUserData(account, "tenantId", bundle.getString("tenantId"))
        accountManager.setUserData(account, "userId", bundle.getString("userId"))
        accountManager.setUserData(account, "username", bundle.getString("username"))


        accountManager.setUserData(account, "phonePin", bundle.getString("phonePin"))
        accountManager.setUserData(account, "accountNumber", bundle.getString("accountNumber"))


        val rolesArrayList = bundle.getStringArrayList("rolesArrayList")

        // The ticketing and identity role keys are only ever set here, never cleared, so a value
        // from an earlier login survives if the role is later removed.
        if (rolesArrayList.contains("ticketing:admin")) {
            accountManager.setUserData(account, "userTicketingRole",
                    "ticketing:admin")
        }

        if (rolesArrayList.contains("identity:user-admin")) {
            accountManager.setUserData(account, "userIdentityRole",
                    "identity:user-admin")
        }

        when {
            // The first matching role wins, in this order. For example, roles [azure,
            // dedicated:default] store 2, and a list with none of the five roles stores 1.
            rolesArrayList.contains("dedicated:default") ->
                accountManager.setUserData(account, "userType",
                        2.toString())
            rolesArrayList.contains("fanatical_aws") ->
                accountManager.setUserData(account, "userType",
                        3.toString())
            rolesArrayList.contains("managed_gcp") ->
                accountManager.setUserData(account, "userType",
                        4.toString())
            rolesArrayList.contains("azure") ->
                accountManager.setUserData(account, "userType",
                        5.toString())
            rolesArrayList.contains("vmc") ->
                accountManager.setUserData(account, "userType",
                        6.toString())
            else ->
                accountManager.setUserData(account, "userType",
                        1.toString())
        }

        // A flag gets true when its role is present and null otherwise, so a role dropped since an
        // earlier login no longer reads as true.
        accountManager.setUserData(account,
                Constants.getRoleKey("identity:user-admin"),
                if (rolesArrayList.contains("identity:user-admin"))
                    "true" else null)
        accountManager.setUserData(account,
                Constants.getRoleKey("rax_managed"),
                if (rolesArrayList.contains("rax_managed"))
                    "true" else null)

        // Product roles are stored exactly as Constants.getProductRole returns them; the sync
        // check below compares the same values.
        accountManager.setUserData(account,
                Constants.getRoleKey("monitoring"),
                Constants.getProductRole(rolesArrayList, "monitoring"))

        accountManager.setUserData(account,
                Constants.getRoleKey("nova"),
                Constants.getProductRole(rolesArrayList, "nova"))

        accountManager.setUserData(account,
                Constants.getRoleKey("legacyCompute"),
                Constants.getProductRole(rolesArrayList, "legacyCompute"))

        accountManager.setUserData(account, "defaultRegion",
                bundle.getString("defaultRegion"))

        val rolesArrayListString = bundle.getStringArrayList("rolesArrayList")

        // Each role followed by ", "; the trailing separator is dropped below
        val rolesBuilder = rolesArrayListString.joinToString(postfix = ", ") { it }

        // For example, [a, b] joins to "a, b, " and is stored as "a, b". An empty list joins to ",
        // " and is stored as an empty string.
        accountManager.setUserData(account,
                "rolesArrayList", rolesBuilder.dropLast(2))

        val settingsBundle = Bundle()

        // Manual and expedited make the sync run now, ahead of queued syncs and regardless of the
        // automatic-sync setting. Do-not-retry stops it from being rescheduled after a soft
        // failure.
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true)
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true)
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true)

        // Sync is requested unless both the nova and legacyCompute roles equal noAccess, ignoring
        // case. A null role counts as access, because comparing with null yields false.
        if (!"noAccess".equals(Constants.getProductRole(rolesArrayListString,
                        "nova"), true) ||
                !"noAccess".equals(Constants.getProductRole(rolesArrayListString,
                        "legacyCompute"), true)) {

            ContentResolver.requestSync(account, "com.dalvilio.cloudmobile.serversprovider",
                    settingsBundle)
        }

        val authenticatedBy = bundle.getStringArrayList("authenticatedBy")
        // A missing authenticatedBy list becomes an empty string, and dropLast(2) leaves it empty.
        val aByString = authenticatedBy?.joinToString(postfix = ", ") { it } ?: ""

        accountManager.setUserData(account, "authenticatedBy",
                aByString.dropLast(2))

        val eOTPDID = accountManager.getUserData(account, "embeddedOtpDID")
        val eOTPSeed = accountManager.getUserData(account, "embeddedOtpSeed")


        // With either OTP value missing, the embedded OTP cannot be used, and nothing is cleared.
        if ((eOTPDID == null) || (eOTPSeed == null)) {
            callback.doCheckMFADevices(false,
                    accountManager.getUserData(account, "userType"))

        } else {
            // Exactly one authentication method clears the stored seed and device id and reports
            // false. Two or more, or a null list, report true and keep them.
            if (authenticatedBy != null && authenticatedBy.size == 1) {
                accountManager.setUserData(account, "embeddedOtpSeed", null)
                accountManager.setUserData(account, "embeddedOtpDID", null)
                callback.doCheckMFADevices(false,
                        accountManager.getUserData(account, "userType"))

            } else {
                callback.doCheckMFADevices(true,
                        accountManager.getUserData(account, "userType"))
            }
        }

    }

    /**
     * Writes the same account data as setLoginResponseUserData, but invokes no callback and leaves
     * embedded OTP state untouched. It also stores the password only when addAccountExplicitly
     * creates the account.
     */
    fun setLoginResponseUserIdentityData(response: Any?, saveCredentialsEnabled: Boolean) {


        val bundle = response as Bundle
        val username = bundle.getString("username")
        val account = Account(username, "com.dalvilio.cloudmobile")

        try {
            RackspaceCloudApplication.setCurrentAccount(account)
            bundle.putString("date", Date().toString())

            if (saveCredentialsEnabled) {
                val oldPass = getUserPassword(account)
                if (oldPass == null) {
                    accountManager.addAccountExplicitly(account,
                            SecurityUtils.encrypt(bundle.getString("PASSWORD").toByteArray()),
                            bundle)
                } else {
                    // The decrypted old password is re-encrypted and passed in. No setPassword
                    // follows, so an existing account keeps its stored password unchanged.
                    accountManager.addAccountExplicitly(account,
                            SecurityUtils.encrypt(oldPass.toByteArray()),
                            bundle)
                }
            } else {

                // Without saved credentials, an existing account keeps whatever password it
                // already has.
                accountManager.addAccountExplicitly(account, null, bundle)

            }
            accountManager.setUserData(account, "displayName",
                    bundle.getString("displayName"))

            accountManager.setUserData(account, "date", Date().toString())
            accountManager.setUserData(account, "API_MODE", "true")

            ContentResolver.setIsSyncable(account,
                    "com.dalvilio.cloudmobile.serversprovider", 1)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        val authToken = bundle.getString("authtoken")

        accountManager.setAuthToken(account, "com.dalvilio.cloudmobile", authToken)

        @Suppress("UNCHECKED_CAST")
        val endpointsMap = bundle.getSerializable("endpointsMap") as HashMap<String, String>

        for ((key, value) in endpointsMap) {
            accountManager.setUserData(account, key, value)
        }

        accountManager.setUserData(account, "tenantId", bundle.getString("tenantId"))
        accountManager.setUserData(account, "userId", bundle.getString("userId"))
        accountManager.setUserData(account, "username", bundle.getString("username"))
        accountManager.setUserData(account, "phonePin", bundle.getString("phonePin"))
        accountManager.setUserData(account, "accountNumber", bundle.getString("accountNumber"))
        // As in setLoginResponseUserData, the role list decides userType, the flag keys and the
        // product roles, with the first matching role winning.
        val rolesArrayList = bundle.getStringArrayList("rolesArrayList")

        if (rolesArrayList.contains("ticketing:admin")) {
            accountManager.setUserData(account, "userTicketingRole",
                    "ticketing:admin")
        }
        if (rolesArrayList.contains("identity:user-admin")) {
            accountManager.setUserData(account, "userIdentityRole",
                    "identity:user-admin")
        }

        when {
            rolesArrayList.contains("dedicated:default") ->
                accountManager.setUserData(account, "userType",
                        2.toString())
            rolesArrayList.contains("fanatical_aws") ->
                accountManager.setUserData(account, "userType",
                        3.toString())
            rolesArrayList.contains("managed_gcp") ->
                accountManager.setUserData(account, "userType",
                        4.toString())
            rolesArrayList.contains("azure") ->
                accountManager.setUserData(account,
                        "userType",
                        5.toString())
            rolesArrayList.contains("vmc") ->
                accountManager.setUserData(account,
                        "userType",
                        6.toString())
            else ->
                accountManager.setUserData(account,
                        "userType",
                        1.toString())
        }

        accountManager.setUserData(account,
                Constants.getRoleKey("identity:user-admin"),
                if (rolesArrayList.contains("identity:user-admin"))
                    "true" else null)
        accountManager.setUserData(account,
                Constants.getRoleKey("rax_managed"),
                if (rolesArrayList.contains("rax_managed"))
                    "true" else null)

        accountManager.setUserData(account,
                Constants.getRoleKey("monitoring"),
                Constants.getProductRole(rolesArrayList, "monitoring"))

        accountManager.setUserData(account,
                Constants.getRoleKey("nova"),
                Constants.getProductRole(rolesArrayList, "nova"))

        accountManager.setUserData(account,
                Constants.getRoleKey("legacyCompute"),
                Constants.getProductRole(rolesArrayList, "legacyCompute"))


        accountManager.setUserData(account, "defaultRegion",
                bundle.getString("defaultRegion"))

        val rolesArrayListString = bundle.getStringArrayList("rolesArrayList")

        // Each role followed by ", "; the trailing separator is dropped below
        val rolesBuilder = rolesArrayListString.joinToString(postfix = ", ") { it }

        accountManager.setUserData(account,
                "rolesArrayList", rolesBuilder.dropLast(2))

        val settingsBundle = Bundle()

        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true)
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true)
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true)

        // Sync runs unless both compute roles equal noAccess, ignoring case. A null role counts as
        // access.
        if (!"noAccess".equals(Constants.getProductRole(rolesArrayListString,
                        "nova"), true) ||
                !"noAccess".equals(Constants.getProductRole(rolesArrayListString,
                        "legacyCompute"), true)) {

            ContentResolver.requestSync(account, "com.dalvilio.cloudmobile.serversprovider",
                    settingsBundle)
        }

        val authenticatedBy = bundle.getStringArrayList("authenticatedBy")
        // A null list becomes an empty string before dropLast(2), so nothing is thrown and the
        // stored value is empty.
        val aByString = authenticatedBy?.joinToString(postfix = ", ") { it } ?: ""

        accountManager.setUserData(account, "authenticatedBy",
                aByString.dropLast(2))
    }

    /**
     * The value is non-null, so this method only sets keys and cannot clear one the way the role
     * flags are cleared.
     */
    override fun setUserData(account: Any?, key: String, value: String) {
        accountManager.setUserData(account as Account, key, value)
    }
}
