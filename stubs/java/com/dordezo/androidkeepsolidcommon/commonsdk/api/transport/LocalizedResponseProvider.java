// Stand-in for the sign-in SDK's message provider interface: gives a response its display text.
package com.dordezo.androidkeepsolidcommon.commonsdk.api.transport;

import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;

public interface LocalizedResponseProvider {
    KSDefaultResponse getLocalizedResponse(KSDefaultResponse response);
}
