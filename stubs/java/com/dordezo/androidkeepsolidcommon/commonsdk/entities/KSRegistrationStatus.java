// Stand-in for the sign-in SDK's registration status: 1 = no account, 2 = account with a password,
// 3 = account that signs in with a one-time code (a code has just been sent).
package com.dordezo.androidkeepsolidcommon.commonsdk.entities;

public class KSRegistrationStatus {

    private final int status;

    public KSRegistrationStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
