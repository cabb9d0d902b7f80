// Stand-in for the sign-in SDK's TokenRequestException: the URL rotator's host list token was not fetched.
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.rotator;

public class TokenRequestException extends Exception {
    public TokenRequestException(String message) {
        super(message);
    }
}
