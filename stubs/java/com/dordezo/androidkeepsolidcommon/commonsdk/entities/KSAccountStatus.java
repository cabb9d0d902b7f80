// Stand-in for the sign-in SDK's account status entity (Gson-serialisable): the subscription's
// expiration and the server's time, both in seconds.
package com.dordezo.androidkeepsolidcommon.commonsdk.entities;

import com.google.gson.annotations.SerializedName;

public class KSAccountStatus {

    @SerializedName("expiration")
    private long expiration;
    @SerializedName("today_timestamp")
    private long todayTimestamp;
}
