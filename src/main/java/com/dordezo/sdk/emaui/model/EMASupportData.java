/*
 * Carries a user email and the last response code between Android components as a Parcelable. It
 * can also rebuild that code into a localized KSException through the supplied provider.
 */
package com.dordezo.sdk.emaui.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.api.transport.LocalizedResponseProvider;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;

public class EMASupportData implements Parcelable {

    private final String userEmail;
    /**
     * 0 stands for "no response recorded". getLastResponseAsException returns null for it.
     */
    private final int lastResponseCode;

    public EMASupportData(String userEmail, int lastResponseCode) {
        this.userEmail = userEmail;
        this.lastResponseCode = lastResponseCode;
    }

    public KSException getLastResponseAsException(LocalizedResponseProvider localizedProvider) {
        if (lastResponseCode == 0) {
            return null;
        } else {
            // Wraps the code in a KSDefaultResponse, localizes it through the provider, and
            // returns the exception without throwing it.
            return new KSException(localizedProvider.getLocalizedResponse(new KSDefaultResponse(lastResponseCode)));
        }
    }

    /**
     * Reads fields in the same order writeToParcel writes them: the string first, then the int.
     * Changing one order without the other breaks unparceling.
     */
    public EMASupportData(Parcel in) {
        userEmail = in.readString();
        lastResponseCode = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors, and the two fields are only a string and
        // an int.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userEmail);
        dest.writeInt(lastResponseCode);
    }

    public static final Creator<EMASupportData> CREATOR = new Creator<EMASupportData>() {
        @Override
        public EMASupportData createFromParcel(Parcel in) {
            return new EMASupportData(in);
        }

        @Override
        public EMASupportData[] newArray(int size) {
            return new EMASupportData[size];
        }
    };


    public int getLastResponseCode() {
        return lastResponseCode;
    }

    public String getUserEmail() {
        return userEmail;
    }
}
