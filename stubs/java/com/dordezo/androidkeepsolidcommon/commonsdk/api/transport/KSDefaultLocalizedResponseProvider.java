// Stand-in for the sign-in SDK's default message provider: English text for each response code.
package com.dordezo.androidkeepsolidcommon.commonsdk.api.transport;

import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;

import java.util.HashMap;
import java.util.Map;

public class KSDefaultLocalizedResponseProvider implements LocalizedResponseProvider {

    private static final KSDefaultLocalizedResponseProvider INSTANCE = new KSDefaultLocalizedResponseProvider();
    private static final Map<Integer, String> TEXTS = new HashMap<>();

    static {
        TEXTS.put(200, "Done.");
        TEXTS.put(302, "No account was found for this email.");
        // A format pattern: callers put the login in.
        TEXTS.put(303, "The password for %s is wrong.");
        TEXTS.put(307, "The code is not valid.");
        TEXTS.put(310, "An account with this email already exists.");
        TEXTS.put(311, "Please confirm your email first.");
        TEXTS.put(323, "This account signs in with a one-time code, not with a password.");
        TEXTS.put(401, "The session has expired.");
        TEXTS.put(403, "No account is linked to this social profile.");
        TEXTS.put(404, "Not found.");
        TEXTS.put(503, "The service is unavailable. Please try again later.");
        TEXTS.put(603, "Enter your two-factor authentication code.");
        TEXTS.put(604, "The two-factor authentication code is wrong.");
        TEXTS.put(605, "This two-factor authentication method is not available.");
        TEXTS.put(606, "The backup code is wrong.");
        TEXTS.put(607, "Too many wrong codes. Two-factor sign-in is blocked for a while.");
        TEXTS.put(1000, "The server sent an unexpected reply.");
        TEXTS.put(1001, "Signing in with a social account is not available.");
        TEXTS.put(2500, "Your session has expired. Please sign in again.");
        TEXTS.put(3100, "The purchase could not be validated.");
        TEXTS.put(-1998, "Cancelled.");
    }

    public static KSDefaultLocalizedResponseProvider getInstance() {
        return INSTANCE;
    }

    /** The text of a known code; null for an unknown one. */
    public static String textFor(int code) {
        return TEXTS.get(code);
    }

    @Override
    public KSDefaultResponse getLocalizedResponse(KSDefaultResponse response) {
        int code = response.getResponseCode();
        String text = TEXTS.get(code);
        if (text == null) {
            text = response.getResponseMessage() != null ? response.getResponseMessage() : "Unknown error (" + code + ").";
        }
        return new KSDefaultResponse(code, text);
    }
}
