// Stand-in for the sign-in SDK's "API host not available" exception used by the URL rotator checks.
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.rotator;

public class ApiUnavailableException extends Exception {
    public ApiUnavailableException(String message) {
        super(message);
    }
}
