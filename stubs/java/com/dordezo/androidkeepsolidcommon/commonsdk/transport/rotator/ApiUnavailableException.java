// Stand-in for the sign-in SDK's ApiUnavailableException: an API host failed the URL rotator check.
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.rotator;

public class ApiUnavailableException extends Exception {
    public ApiUnavailableException(String message) {
        super(message);
    }
}
