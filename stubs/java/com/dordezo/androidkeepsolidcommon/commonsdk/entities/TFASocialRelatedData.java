// Stand-in for the sign-in SDK's social two-factor data: the login behind a social sign-in.
package com.dordezo.androidkeepsolidcommon.commonsdk.entities;

public class TFASocialRelatedData {

    private final String login;

    public TFASocialRelatedData(String login) {
        this.login = login;
    }

    public String getLogin() {
        return login;
    }
}
