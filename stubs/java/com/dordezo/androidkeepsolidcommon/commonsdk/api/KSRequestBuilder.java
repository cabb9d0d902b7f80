// Stand-in for the sign-in SDK's request builder: both kinds of request go to the stand-in server's
// sdk/<action>; neither sends the access token unless setUseAccessToken(true) is called.
package com.dordezo.androidkeepsolidcommon.commonsdk.api;

import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSRequest;

public class KSRequestBuilder {

    /** A request to the app's server actions (purchases_by_services, getbanner, ...). */
    public KSRequest buildDordeZoAPIRequest(String action) {
        return new KSRequest(action);
    }

    /** A request to the sign-in service (confirmaccount_new, ...). */
    public KSRequest buildAuthRequest(String action) {
        return new KSRequest(action);
    }
}
