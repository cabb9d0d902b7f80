// Stand-in for the sign-in SDK's social provider answer: the OAuth credentials and the user's email.
package com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social;

public class KSSocialAuthResponse {

    private final OauthCredentials oauthcredentials;
    private final String userEmail;

    public KSSocialAuthResponse(OauthCredentials oauthcredentials, String userEmail) {
        this.oauthcredentials = oauthcredentials;
        this.userEmail = userEmail;
    }

    public OauthCredentials getOauthcredentials() {
        return oauthcredentials;
    }

    public String getUserEmail() {
        return userEmail;
    }
}
