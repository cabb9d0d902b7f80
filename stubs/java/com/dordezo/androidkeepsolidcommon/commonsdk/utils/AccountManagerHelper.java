// Stand-in for the sign-in SDK's cross-app account reader: the android.accounts.AccountManager
// accounts of the maker's account type (none on a normal device or under Robolectric until a test
// adds some). The user data keys "creator_id" and "auth_type" give the creator app and sign-in type.
package com.dordezo.androidkeepsolidcommon.commonsdk.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSIDAccount;

import java.util.ArrayList;

public final class AccountManagerHelper {

    public static final String ACCOUNT_TYPE = "com.dordezo.ksid";
    /** Auth token type whose token authorizeXauth sends. */
    public static final String XAUTH_TOKEN_TYPE = "xauth";

    private AccountManagerHelper() {
    }

    public static ArrayList<KSIDAccount> getAccountsByType(Context context) {
        ArrayList<KSIDAccount> result = new ArrayList<>();
        try {
            AccountManager manager = AccountManager.get(context);
            for (Account account : manager.getAccountsByType(ACCOUNT_TYPE)) {
                result.add(new KSIDAccount(account,
                        parse(manager.getUserData(account, "creator_id")),
                        parse(manager.getUserData(account, "auth_type"))));
            }
        } catch (SecurityException e) {
            Log.logException("AccountManagerHelper", e);
        }
        return result;
    }

    /** The cross-app token stored for the account of this name, or null. */
    public static String peekXauthToken(Context context, String accountName) {
        try {
            AccountManager manager = AccountManager.get(context);
            for (Account account : manager.getAccountsByType(ACCOUNT_TYPE)) {
                if (account.name.equals(accountName)) {
                    return manager.peekAuthToken(account, XAUTH_TOKEN_TYPE);
                }
            }
        } catch (SecurityException e) {
            Log.logException("AccountManagerHelper", e);
        }
        return null;
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
