/*
 * Serves the framework's account authenticator callbacks. Only getAuthToken looks anything up: it
 * reads the token AccountManager has cached for the account and type. It returns either that token
 * with the account's name and type, or an error bundle when nothing is cached. Account addition,
 * credential checks and updates return null, editing properties throws, and feature queries answer
 * false.
 */
package authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;

/**
 * Answers the system account manager for the accounts this app shares with the maker's other apps.
 * Accounts are added by the apps themselves, not through the system settings, so adding one or
 * asking for credentials here gives nothing; a token is the one stored for the account.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Used only to obtain AccountManager on each token request.
     */
    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options) {
        // Returns null without calling response, for any account type or options.
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                     Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) throws NetworkErrorException {
        Bundle result = new Bundle();
        // peekAuthToken reads the cached token without starting any authentication flow, and gives
        // null when none is stored.
        String token = AccountManager.get(context).peekAuthToken(account, authTokenType);
        if (token == null) {
            // With no cached token the reply is an error bundle, not an exception, and account
            // name and type are left out.
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_AUTHENTICATION);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "No token stored for this account");
            return result;
        }
        // These three keys form the success reply, for example name, type and the cached token
        // string.
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // The label is the token type string itself, with no lookup or translation.
        return authTokenType;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                              String[] features) throws NetworkErrorException {
        Bundle result = new Bundle();
        // Answers false for any requested features, including an empty array.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
