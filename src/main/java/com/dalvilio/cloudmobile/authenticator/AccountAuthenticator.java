/*
 * getAuthToken first takes the cached token from AccountManager. When there is none and a password
 * is saved, it decrypts the password with SecurityUtils, logs in again through AuthenticatorClient
 * on a lazily built Volley queue and caches the new token. Any failure, like adding or updating an
 * account, yields a bundle whose KEY_INTENT opens LoginActivityV2, built by loginIntent.
 */
package com.dalvilio.cloudmobile.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dalvilio.cloudmobile.Constants;
import com.dalvilio.cloudmobile.RackspaceCloudApplication;
import com.dalvilio.cloudmobile.RemoveAccountDataService;
import com.dalvilio.cloudmobile.app.features.login.LoginActivityV2;
import com.dalvilio.cloudmobile.app.utils.security.SecurityUtils;
import com.dalvilio.cloudmobile.network.OkHttpStack;

/**
 * The account authenticator of the account type "com.dalvilio.cloudmobile": it owns the accounts the
 * login stores. A token that was invalidated is renewed with the account's saved password; an
 * account without one (or a refused password) is sent to the login screen. An account being removed
 * has its stored data cleared, and the screens using it are told.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * SupportManageAccountFragment lists accounts by this same literal.
     */
    public static final String ACCOUNT_TYPE = "com.dalvilio.cloudmobile";

    private final Context mContext;
    // Built on the first renewal and reused by later ones.
    private RequestQueue mRequestQueue;

    public AccountAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * addLogin decides whether the login screen shows a cancel button. The response travels in the
     * intent, so the login activity can deliver its result to the AccountManager caller.
     */
    private Bundle loginIntent(AccountAuthenticatorResponse response, boolean addLogin) {
        Intent intent = new Intent(mContext, LoginActivityV2.class);
        intent.putExtra(LoginActivityV2.Companion.getPARAM_SHOW_CANCEL(), addLogin);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        // Only adding an account passes true; the token and credential paths pass false.
        return loginIntent(response, true);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        AccountManager accountManager = AccountManager.get(mContext);
        // peekAuthToken makes no network call and returns null when no token is cached or it was
        // invalidated.
        String authToken = accountManager.peekAuthToken(account, authTokenType);
        String password = accountManager.getPassword(account);
        // A new login is tried only when both hold: no cached token and a saved password.
        if (authToken == null && password != null) {
            RackspaceCloudApplication app = (RackspaceCloudApplication) mContext.getApplicationContext();
            if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(mContext, new OkHttpStack());
            AuthenticatorClient client = new AuthenticatorClient(mRequestQueue,
                    app.getObjectMapper());
            // The saved password is SecurityUtils ciphertext, so decrypt needs SecurityUtils.init
            // to have run. The stored "displayName" user data goes along with the call.
            Bundle result = client.authenticate(mContext, account.name, SecurityUtils.decrypt(password),
                    accountManager.getUserData(account, "displayName"), AuthenticatorClient.TYPE_USERNAME_PASSWORD, null);
            // A null result or a result without a token leaves authToken null, which leads to the
            // login intent below.
            authToken = result == null ? null : result.getString(AuthenticatorClient.KEY_AUTHTOKEN);
            if (authToken != null) {
                // Caching the token lets the next call return it from peekAuthToken without a
                // login.
                accountManager.setAuthToken(account, authTokenType, authToken);
            }
        }
        // E.g. an account with no saved password, or a refused one, gets the login screen without
        // a cancel button.
        if (authToken == null) {
            return loginIntent(response, false);
        }
        Bundle bundle = new Bundle();
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        bundle.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // The label is the token type string itself.
        return authTokenType;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return loginIntent(response, false);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account)
            throws NetworkErrorException {
        // The data cleanup and the broadcast start before the reply; the inherited reply allows
        // the removal.
        mContext.startService(new Intent(mContext, RemoveAccountDataService.class).putExtra(Constants.EXTRA_ACCOUNT, account));
        mContext.sendBroadcast(new Intent(Constants.ACTION_ACCOUNT_REMOVED).putExtra(Constants.EXTRA_ACCOUNT, account));
        return super.getAccountRemovalAllowed(response, account);
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle bundle = new Bundle();
        // Every feature query is answered no, so a lookup that requires features matches none of
        // these accounts.
        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return bundle;
    }
}
