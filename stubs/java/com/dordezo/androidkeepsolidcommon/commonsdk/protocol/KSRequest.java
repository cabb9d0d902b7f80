// Stand-in for the sign-in SDK's request: an action name, its parameters and whether the access
// token goes with it. Sent by KSRequestTransport as POST <base>sdk/<action> (form-urlencoded).
package com.dordezo.androidkeepsolidcommon.commonsdk.protocol;

import java.util.LinkedHashMap;
import java.util.Map;

public class KSRequest {

    private final String action;
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private boolean useAccessToken;

    public KSRequest(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    /** Values are sent as text (a JSONObject as its JSON); null removes the parameter. */
    public void putParameterObject(String key, Object value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, String.valueOf(value));
        }
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public boolean getUseAccessToken() {
        return useAccessToken;
    }

    public void setUseAccessToken(boolean useAccessToken) {
        this.useAccessToken = useAccessToken;
    }
}
