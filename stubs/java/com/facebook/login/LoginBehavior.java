// Stand-in for the Facebook SDK's login behaviours (the SDK cannot run here).
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK,
    DEVICE_AUTH
}
