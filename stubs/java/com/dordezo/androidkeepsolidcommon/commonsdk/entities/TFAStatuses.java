// Stand-in for the sign-in SDK's two-factor method states (Parcelable: it is a navigation argument).
// Method ids: 1 SMS, 2 authenticator app, 3 e-mail code, 10 backup code.
package com.dordezo.androidkeepsolidcommon.commonsdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TFAStatuses implements Parcelable {

    private final LinkedHashMap<Integer, MethodState> stateMapping = new LinkedHashMap<>();

    public TFAStatuses() {
    }

    /** From the server's {"methods":[{"type","active","enabled","activated_in"}]}. */
    public static TFAStatuses fromJson(JsonObject tfa) {
        TFAStatuses statuses = new TFAStatuses();
        if (tfa != null && tfa.has("methods")) {
            for (JsonElement e : tfa.getAsJsonArray("methods")) {
                JsonObject m = e.getAsJsonObject();
                statuses.stateMapping.put(m.get("type").getAsInt(), new MethodState(
                        m.get("active").getAsBoolean(), m.get("enabled").getAsBoolean(),
                        m.get("activated_in").getAsInt()));
            }
        }
        return statuses;
    }

    public Map<Integer, MethodState> getStateMapping() {
        return stateMapping;
    }

    /** Enabled for the account and usable now. */
    public boolean isMethodAvailable(int type) {
        MethodState state = stateMapping.get(type);
        return state != null && state.isEnabled() && state.isActive();
    }

    /** The methods enabled for the account, in the server's order. */
    public List<Integer> getMethodsActive() {
        List<Integer> result = new ArrayList<>();
        for (Map.Entry<Integer, MethodState> e : stateMapping.entrySet()) {
            if (e.getValue().isEnabled()) {
                result.add(e.getKey());
            }
        }
        return result;
    }

    public static class MethodState {
        private final boolean active;
        private final boolean enabled;
        private final int activatedInSeconds;

        public MethodState(boolean active, boolean enabled, int activatedInSeconds) {
            this.active = active;
            this.enabled = enabled;
            this.activatedInSeconds = activatedInSeconds;
        }

        /** False while the method is blocked after wrong codes. */
        public boolean isActive() {
            return active;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /** Seconds until a blocked method can be used again. */
        public int getActivatedInSeconds() {
            return activatedInSeconds;
        }
    }

    protected TFAStatuses(Parcel in) {
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            stateMapping.put(in.readInt(), new MethodState(in.readInt() != 0, in.readInt() != 0, in.readInt()));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(stateMapping.size());
        for (Map.Entry<Integer, MethodState> e : stateMapping.entrySet()) {
            dest.writeInt(e.getKey());
            dest.writeInt(e.getValue().active ? 1 : 0);
            dest.writeInt(e.getValue().enabled ? 1 : 0);
            dest.writeInt(e.getValue().activatedInSeconds);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TFAStatuses> CREATOR = new Creator<TFAStatuses>() {
        @Override
        public TFAStatuses createFromParcel(Parcel in) {
            return new TFAStatuses(in);
        }

        @Override
        public TFAStatuses[] newArray(int size) {
            return new TFAStatuses[size];
        }
    };
}
