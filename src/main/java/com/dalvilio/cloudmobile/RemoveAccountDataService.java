/*
 * Background worker that wipes an account's cached data. It clears the account's serversSync
 * preferences, cancels syncs for the servers provider authority, and then deletes that owner's
 * servers, images and flavors rows through the content resolver. If the intent carries no account,
 * nothing happens.
 */
package com.dalvilio.cloudmobile;

import android.accounts.Account;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.dalvilio.cloudmobile.servers.ServersConstants;

public class RemoveAccountDataService extends IntentService {

    public static final String SERVERS_DELETE_SELECTION = "servers_owner=?";
    public static final String IMAGES_DELETE_SELECTION = "images_owner=?";
    public static final String FLAVORS_DELETE_SELECTION = "flavors_owner=?";

    public static final String SERVERS_SYNC_PREFS_PREFIX = "serversSync:";

    public static final String EXTRA_LOG_OUT = "log_out";

    public RemoveAccountDataService() {
        // The platform creates a declared service through a no-argument constructor; the name
        // becomes the IntentService worker thread's name.
        this(RemoveAccountDataService.class.getSimpleName());
    }

    public RemoveAccountDataService(String name) {
        super(name);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Account account = intent.getParcelableExtra("com.dalvilio.cloudmobile.Account");
        if (account != null) {
            // Clearing this file also removes its dbVersion key, so the sync status helpers treat
            // the account as never synced.
            getSharedPreferences(SERVERS_SYNC_PREFS_PREFIX + account.name, Context.MODE_PRIVATE)
                                    .edit().clear().apply();
            ContentResolver contentResolver = getContentResolver();
            //stop any pending syncing
            ContentResolver.cancelSync(account, "com.dalvilio.cloudmobile.serversprovider");
            String[] selectionArgs = new String[] { account.name };

            // The owner name is bound to the "?" placeholder instead of being put into the SQL
            // text.
            contentResolver.delete(ServersConstants.SERVERS_URI, SERVERS_DELETE_SELECTION, selectionArgs);
            contentResolver.delete(ServersConstants.IMAGES_URI, IMAGES_DELETE_SELECTION, selectionArgs);
            contentResolver.delete(ServersConstants.FLAVORS_URI, FLAVORS_DELETE_SELECTION, selectionArgs);
        }
    }
}
