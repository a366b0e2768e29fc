/*
 * Exposes this app's account authenticator to the system account framework. The authenticator is
 * built once per service instance in onCreate, and each bind returns its binder.
 */
package com.dalvilio.cloudmobile.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the AccountAuthenticator of the account type "com.dalvilio.cloudmobile".
 */
public class AccountAuthenticatorService extends Service {
    private AccountAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new AccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
