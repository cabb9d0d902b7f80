// Stand-in for the sign-in SDK's account manager: reads the signed-in account's user info and
// status from the stand-in server (actions accountinfo, accountstatus).
package com.dordezo.androidkeepsolidcommon.commonsdk.api;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountStatus;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountUserInfo;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class KSAccountManager {

    private static final Gson GSON = new Gson();
    private final KSFacade facade;

    KSAccountManager(KSFacade facade) {
        this.facade = facade;
    }

    /** Fresh user info from the server while signed in (blocking); null when signed out. */
    public KSAccountUserInfo getUserInfo() throws KSException {
        if (facade.getAccessToken() == null) {
            return facade.getCachedUserInfo();
        }
        facade.applySession(send("accountinfo"));
        return facade.getCachedUserInfo();
    }

    /** The signed-in account's status from the server (blocking). */
    public KSAccountStatus getStatus() throws KSException {
        return GSON.fromJson(send("accountstatus").get("status"), KSAccountStatus.class);
    }

    private JsonObject send(String action) throws KSException {
        KSRequest request = new KSRequest(action);
        request.setUseAccessToken(true);
        return facade.getRequestTransport().execute(request);
    }
}
