// Stand-in for the sign-in SDK's response object: a response code and its message (for a
// successful request, the server's JSON reply).
package com.dordezo.androidkeepsolidcommon.commonsdk.protocol;

public class KSDefaultResponse {

    public static final int OK = 200;

    private final int responseCode;
    private final String responseMessage;

    public KSDefaultResponse(int responseCode) {
        this(responseCode, null);
    }

    public KSDefaultResponse(int responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public boolean isResultSuccessful() {
        return responseCode == OK;
    }

    @Override
    public String toString() {
        return "KSDefaultResponse(" + responseCode + ", " + responseMessage + ")";
    }
}
