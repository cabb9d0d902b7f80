// Stand-in for the sign-in SDK's string helper: a string resource of the given Context.
package com.dordezo.androidkeepsolidcommon.commonsdk.utils.stringutils;

import android.content.Context;

public final class StringUtils {

    private StringUtils() {
    }

    public static String getStringById(Context context, int resId) {
        return context.getString(resId);
    }
}
