/*
 * Fetches an account's auth-token bundle from AccountManager for the fixed token type
 * "com.dalvilio.cloudmobile" and waits for the result. getAuthBundle always routes to the overload
 * that takes an options bundle. The other method sends the same account, token type and notify
 * flag through the older, deprecated overload.
 */
package com.dalvilio.cloudmobile.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.TargetApi;
import android.os.Bundle;

import java.io.IOException;

/**
 * Compatibility classes for Android features that are available on certain framework versions.
 *
 */
public class Compatibility {

    /**
     * Retrieve the auth bundle using the current framework API.
     */
    public static Bundle getAuthBundle(final AccountManager am,
            final Account account) throws OperationCanceledException,
            AuthenticatorException, IOException {
        return getAuthBundleCurrent(am, account);
    }

    @TargetApi(14)
    public static Bundle getAuthBundleCurrent(final AccountManager am, final Account account)
            throws OperationCanceledException, AuthenticatorException, IOException {
        // Get the authenticator bundle
        final AccountManagerFuture<Bundle> future = am
                .getAuthToken(account, "com.dalvilio.cloudmobile", null, true, null,
                        null);
        // getResult blocks the calling thread until the authenticator answers, and rethrows
        // cancellation, authenticator or I/O failures, so call it off the main thread.
        return future.getResult();
    }

    /**
     * Same request through the overload without an options bundle; both versions pass true for
     * notifying on auth failure.
     */
    public static Bundle getAuthBundleDeprecated(final AccountManager am, final Account account)
            throws OperationCanceledException, AuthenticatorException, IOException {

        // Get the authenticator bundle
        @SuppressWarnings("deprecation")
        final AccountManagerFuture<Bundle> future = am
                .getAuthToken(account, "com.dalvilio.cloudmobile", true, null,
                        null);
        return future.getResult();
    }

}
