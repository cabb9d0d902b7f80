// Stand-in for the sign-in SDK's "host list token could not be fetched" exception (URL rotator).
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.rotator;

public class TokenRequestException extends Exception {
    public TokenRequestException(String message) {
        super(message);
    }
}
