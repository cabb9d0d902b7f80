// Stand-in for the sign-in SDK's user info entity, as the stand-in server sends it under "user".
// Gson-serialisable (the app stores it), Parcelable and Serializable (it travels in results).
package com.dordezo.androidkeepsolidcommon.commonsdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KSAccountUserInfo implements Parcelable, Serializable {

    @SerializedName("login")
    private String userName;
    @SerializedName("confirmed")
    private boolean confirmed;
    @SerializedName("need_confirmation")
    private boolean needConfirmation;
    @SerializedName("temporary")
    private boolean temporary;
    @SerializedName("autologin_url")
    private String autologinUrl;

    public KSAccountUserInfo() {
    }

    protected KSAccountUserInfo(Parcel in) {
        userName = in.readString();
        confirmed = in.readInt() != 0;
        needConfirmation = in.readInt() != 0;
        temporary = in.readInt() != 0;
        autologinUrl = in.readString();
    }

    public String getUserName() {
        return userName;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public boolean isNeedConfirmation() {
        return needConfirmation;
    }

    public String getAutologinUrl() {
        return autologinUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeInt(confirmed ? 1 : 0);
        dest.writeInt(needConfirmation ? 1 : 0);
        dest.writeInt(temporary ? 1 : 0);
        dest.writeString(autologinUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KSAccountUserInfo> CREATOR = new Creator<KSAccountUserInfo>() {
        @Override
        public KSAccountUserInfo createFromParcel(Parcel in) {
            return new KSAccountUserInfo(in);
        }

        @Override
        public KSAccountUserInfo[] newArray(int size) {
            return new KSAccountUserInfo[size];
        }
    };

    @Override
    public String toString() {
        return "KSAccountUserInfo(" + userName + ", confirmed=" + confirmed + ", needConfirmation="
                + needConfirmation + ", temporary=" + temporary + ")";
    }
}
