// Stand-in for the sign-in SDK's cross-app account: an android.accounts.Account of the maker's
// account type, with the id of the app that created it and its sign-in type.
package com.dordezo.androidkeepsolidcommon.commonsdk.entities;

import android.accounts.Account;

public class KSIDAccount {

    private final Account account;
    private final int creatorId;
    private final int authType;

    public KSIDAccount(Account account, int creatorId, int authType) {
        this.account = account;
        this.creatorId = creatorId;
        this.authType = authType;
    }

    public Account getAccount() {
        return account;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public int getAuthType() {
        return authType;
    }
}
