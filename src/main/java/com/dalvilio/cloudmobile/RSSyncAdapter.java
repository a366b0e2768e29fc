/*
 * Base class for the app's sync adapters. It holds the context, account manager, local broadcaster
 * and network client shared by subclasses. Its static helpers keep per-account sync status in
 * SharedPreferences: setSynced writes a flag and a timestamp, and hasSynced, hasAttemptedSync and
 * hasRecentlyAttemptedSynced read them back. Each reader first calls checkDbVersioning, which
 * wipes versioned sync preferences when the stored schema version no longer matches
 * DbHelper.DB_VERSION. A schema reset therefore also forgets that any data was synced.
 */
package com.dalvilio.cloudmobile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalvilio.cloudmobile.network.NetworkClient;
import com.dalvilio.cloudmobile.utils.Utils;

public abstract class RSSyncAdapter extends AbstractThreadedSyncAdapter {

    public static final String SERVERS_SYNC_PREFS_PREFIX = "serversSync:";

    public static final String BROADCAST_AUTH_FAILED =
            "com.dalvilio.cloudmobile.authFailed";

    public static final String BROADCAST_ROLES_CHANGED =
            "com.dalvilio.cloudmobile.rolesChanged";

    public static final String KEY_ACCOUNT = "account";

    public static final String KEY_NUM_INSERTED = "num_inserted";

    public static final String KEY_SYNCED = "synced";

    public static final String KEY_ATTEMPTED_SYNC_TIME = "syncedTime";

    public static boolean sDbVersionChecked;

    public final Context mContext;

    public final AccountManager accountManager;

    public LocalBroadcastManager mLocalBroadcaster;

    public NetworkClient mNetworkClient;

    public RSSyncAdapter(Context context, NetworkClient client) {
        // Passing true as autoInitialize makes the base class handle initialize-sync requests
        // itself by marking the account syncable.
        super(context, true);

        mContext = context;
        accountManager = AccountManager.get(context);
        mLocalBroadcaster = LocalBroadcastManager.getInstance(context);
        mNetworkClient = client;
    }

    //Reset any local sync preferences when db version changes
    public static void checkDbVersioning(Context context, String prefKeyName) {

        // The flag is static and shared by every prefs name. After the first call in a process,
        // later calls return at once, even when they pass a different name.
        if (!sDbVersionChecked) {
            SharedPreferences syncPrefs = context.getSharedPreferences(prefKeyName, Context.MODE_PRIVATE);
            //clear all prefs in servers account sync prefs if db version is different
            final String dbVersionKey = getDbVersionKey();
            // A default of 0 means a file with no stored version always counts as stale. For
            // example, stored 37 against DB_VERSION 38 triggers a clear and stores 38.
            int version = syncPrefs.getInt(dbVersionKey, 0);
            if (version != DbHelper.DB_VERSION) {
                // SharedPreferences.Editor applies clear() before the puts, whatever order they
                // are called in, so the new version key survives the clear.
                syncPrefs.edit().clear().putInt(dbVersionKey, DbHelper.DB_VERSION)
                            .apply();

                AccountManager manager = AccountManager.get(context);
                //clear all preferences for each user. only serversSync:* preferences are versioned
                for (Account account : manager.getAccountsByType("com.dalvilio.cloudmobile")) {
                    context.getSharedPreferences(getSyncPreferencesName(SERVERS_SYNC_PREFS_PREFIX, account.name), Context.MODE_PRIVATE)
                                .edit().clear().putInt(dbVersionKey, DbHelper.DB_VERSION).apply();
                }
            }

            sDbVersionChecked = true;
        }

    }

    public static String getSyncPreferencesName(String prefix, String accountName) {
        return Utils.validatedString(prefix) + Utils.validatedString(accountName);
    }

    public static String getDbVersionKey() {
        return "dbVersion";
    }

    public static boolean hasAttemptedSync(Context context, String accountName) {

        checkDbVersioning(context, accountName);
        // This checks only that the key is present, so it returns true after any setSynced call,
        // whether that sync succeeded or failed.
        return context.getSharedPreferences(accountName, Context.MODE_PRIVATE).contains(KEY_SYNCED);
    }

    public static boolean hasRecentlyAttemptedSynced(Context context, String accountName) {

        checkDbVersioning(context, accountName);

        SharedPreferences syncPrefs = context.getSharedPreferences(accountName, Context.MODE_PRIVATE);
        // If no attempt was ever recorded, 0 is used; the difference from the current time is then
        // huge, so the result is false.
        long referenceDate = syncPrefs.getLong(KEY_ATTEMPTED_SYNC_TIME, 0);

        final long expiry = 1000 * 60 * 5; // 5 minutes
        long currentTime = System.currentTimeMillis();

        // Example: an attempt 4 minutes ago gives 240000 < 300000, so the result is true; at 6
        // minutes it gives 360000, so the result is false.
        return currentTime - referenceDate < expiry;
    }

    public static boolean hasSynced(Context context, String accountName) {

        checkDbVersioning(context, Utils.validatedString(accountName));

        // Returns false both when no sync was ever recorded and when the last recorded sync was
        // marked as failed.
        return context.getSharedPreferences(accountName, Context.MODE_PRIVATE).getBoolean(KEY_SYNCED, false);
    }

    public static void setSynced(Context context, String accountName, boolean synced) {

        SharedPreferences syncPrefs = context.getSharedPreferences(accountName, Context.MODE_PRIVATE);
        // The timestamp is written on failures too, so the recent-attempt check also counts failed
        // attempts.
        syncPrefs.edit().putBoolean(KEY_SYNCED, synced)
                .putLong(KEY_ATTEMPTED_SYNC_TIME, System.currentTimeMillis())
                .apply();
    }
}
