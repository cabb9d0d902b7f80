// Stand-in for the sign-in SDK's checked exception: carries the failed response (code and text).
package com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions;

import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;

public class KSException extends Exception {

    private final KSDefaultResponse response;

    public KSException(KSDefaultResponse response) {
        super(response.getResponseMessage());
        this.response = response;
    }

    public KSDefaultResponse getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + response.getResponseCode() + "): " + getMessage();
    }
}
