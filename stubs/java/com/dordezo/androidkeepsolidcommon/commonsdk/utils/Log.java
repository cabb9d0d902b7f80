// Stand-in for the sign-in SDK's logger: writes to android.util.Log.
package com.dordezo.androidkeepsolidcommon.commonsdk.utils;

public final class Log {

    private Log() {
    }

    public static void logException(String tag, Throwable e) {
        android.util.Log.w(tag, String.valueOf(e), e);
    }
}
