// Stand-in for the sign-in SDK's developer-API switch: this build never uses the developer API.
package com.dordezo.androidkeepsolidcommon.commonsdk.utils;

public final class SXDevAppInfoManager {

    private SXDevAppInfoManager() {
    }

    public static boolean isDevApi() {
        return false;
    }
}
