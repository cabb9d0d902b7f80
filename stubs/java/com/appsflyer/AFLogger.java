// Stand-in for the AppsFlyer attribution SDK's log levels (see AppsFlyerLib).
package com.appsflyer;

public class AFLogger {

    public enum LogLevel {
        DEBUG
    }
}
