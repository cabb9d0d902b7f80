/*
 * Bound account-authenticator service: onCreate builds an AccountAuthenticator with this service
 * as its context, and onBind returns that authenticator's binder to the system.
 */
package com.dordezo.sdk.emaui.utils.accounts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import authenticator.AccountAuthenticator;

public class AuthenticatorService extends Service {

    public AccountAuthenticator authenticator;

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        authenticator = new AccountAuthenticator(this);
    }
}
