// Stand-in for the sign-in SDK's OAuth credentials: those of a social sign-in (never had here).
package com.dordezo.androidkeepsolidcommon.commonsdk.protocol.auth.social;

import com.dordezo.androidkeepsolidcommon.commonsdk.entities.TFASocialRelatedData;

public class OauthCredentials {

    private final String provider;
    private final String token;
    private TFASocialRelatedData socialData;

    public OauthCredentials(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    /** Keeps the two-factor data so that the next social call sends it along. */
    public void swapSocialData(TFASocialRelatedData socialData) {
        this.socialData = socialData;
    }
}
