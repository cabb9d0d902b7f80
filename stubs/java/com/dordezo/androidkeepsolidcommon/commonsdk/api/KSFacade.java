// Stand-in for the sign-in SDK's entry point: a thin client of the stand-in server (see
// KSRequestTransport). It keeps the session (access token, refresh token, user info) in memory and,
// once prepared, in KSPreferencesManager so that it survives a restart.
package com.dordezo.androidkeepsolidcommon.commonsdk.api;

import android.content.Context;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.KSRequestTransport;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountUserInfo;
import com.dordezo.androidkeepsolidcommon.commonsdk.utils.KSPreferencesManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.UUID;

public class KSFacade {

    private static final String KEY_ACCESS_TOKEN = "KS_SDK_ACCESS_TOKEN";
    private static final String KEY_REFRESH_TOKEN = "KS_SDK_REFRESH_TOKEN";
    private static final String KEY_USER_INFO = "KS_SDK_USER_INFO";
    private static final String KEY_DEVICE_ID = "KS_SDK_DEVICE_ID";
    private static final Gson GSON = new Gson();
    private static final KSFacade INSTANCE = new KSFacade();

    private final KSAuthorizer authorizer = new KSAuthorizer(this);
    private final KSAccountManager accountManager = new KSAccountManager(this);
    private final KSRequestBuilder requestBuilder = new KSRequestBuilder();
    private final KSRequestTransport requestTransport = new KSRequestTransport(this);
    private final KSPurchaseManager purchaseManager = new KSPurchaseManager(this);

    private Context context;
    private String accessToken;
    private String refreshToken;
    private KSAccountUserInfo userInfo;
    private String deviceId;

    public static KSFacade getInstance() {
        return INSTANCE;
    }

    /** Keeps the application context and reloads the stored session. */
    public synchronized void prepare(Context context, String applicationId, String secret, String version) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        deviceId = null;
        KSPreferencesManager prefs = KSPreferencesManager.getInstance();
        accessToken = prefs.getPreference(KEY_ACCESS_TOKEN);
        refreshToken = prefs.getPreference(KEY_REFRESH_TOKEN);
        String json = prefs.getPreference(KEY_USER_INFO);
        userInfo = json == null ? null : GSON.fromJson(json, KSAccountUserInfo.class);
    }

    public synchronized boolean isPrepared() {
        return context != null;
    }

    /** The prepared application context, or null. */
    public synchronized Context getContext() {
        return context;
    }

    /** The current access token, or null when signed out. */
    public synchronized String getAccessToken() {
        return accessToken;
    }

    public KSAuthorizer getAuthorizer() {
        return authorizer;
    }

    public KSAccountManager getAccountManager() {
        return accountManager;
    }

    public KSRequestBuilder getRequestBuilder() {
        return requestBuilder;
    }

    public KSRequestTransport getRequestTransport() {
        return requestTransport;
    }

    public KSPurchaseManager getPurchaseManager() {
        return purchaseManager;
    }

    // ---- session, used by the SDK classes ----

    public synchronized String getRefreshToken() {
        return refreshToken;
    }

    /** The last user info the server sent, or null. */
    public synchronized KSAccountUserInfo getCachedUserInfo() {
        return userInfo;
    }

    /** Takes "access_token", "refresh_token" and "user" from a server reply, where present. */
    public synchronized void applySession(JsonObject reply) {
        if (reply.has("access_token")) {
            accessToken = reply.get("access_token").getAsString();
        }
        if (reply.has("refresh_token")) {
            refreshToken = reply.get("refresh_token").getAsString();
        }
        if (reply.has("user") && reply.get("user").isJsonObject()) {
            userInfo = GSON.fromJson(reply.get("user"), KSAccountUserInfo.class);
        }
        persist();
    }

    public synchronized void clearSession() {
        accessToken = null;
        refreshToken = null;
        userInfo = null;
        persist();
    }

    /** A random id of this installation; it keys the guest (temporary) login. */
    public synchronized String getDeviceId() {
        if (deviceId == null && context != null) {
            deviceId = KSPreferencesManager.getInstance().getPreference(KEY_DEVICE_ID);
        }
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            if (context != null) {
                KSPreferencesManager.getInstance().savePreference(KEY_DEVICE_ID, deviceId);
            }
        }
        return deviceId;
    }

    private void persist() {
        if (context == null) {
            return; // not prepared: memory only
        }
        KSPreferencesManager prefs = KSPreferencesManager.getInstance();
        prefs.savePreference(KEY_ACCESS_TOKEN, accessToken);
        prefs.savePreference(KEY_REFRESH_TOKEN, refreshToken);
        prefs.savePreference(KEY_USER_INFO, userInfo == null ? null : GSON.toJson(userInfo));
    }
}
