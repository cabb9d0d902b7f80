/*
 * Carries the outcome of an auth flow as a Parcelable. The public constructor fixes six values.
 * userCanceled, marketingMailingAccepted and fastLogin start false and, like
 * guestMergeRegistration, can be changed through setters before the result is handed on.
 * writeToParcel and the Parcel constructor handle all nine fields in one fixed order, and CREATOR
 * is the entry Android uses to rebuild the object on the receiving side.
 */
package com.dordezo.sdk.emaui.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSAccountUserInfo;

/**
 * The outcome of an auth flow, returned to the caller under "ema_auth_result".
 */
public class EMAResult implements Parcelable {

    private final boolean authSuccess;
    private final int authType;
    private final boolean authorizedAfterRegistration;
    private boolean guestMergeRegistration;
    private final KSAccountUserInfo ksAccountUserInfo;
    private final boolean guestLogin;
    /**
     * Not in the public constructor: this field and the two below stay false until their setters
     * run.
     */
    private boolean userCanceled;
    private boolean marketingMailingAccepted;
    private boolean fastLogin;

    public EMAResult(boolean authSuccess, int authType, boolean authorizedAfterRegistration,
                     boolean guestMergeRegistration, KSAccountUserInfo ksAccountUserInfo,
                     boolean guestLogin) {
        this.authSuccess = authSuccess;
        this.authType = authType;
        this.authorizedAfterRegistration = authorizedAfterRegistration;
        this.guestMergeRegistration = guestMergeRegistration;
        this.ksAccountUserInfo = ksAccountUserInfo;
        this.guestLogin = guestLogin;
    }

    /**
     * Must read in exactly the order writeToParcel writes; if the two ever differ, every later
     * field takes another field's value.
     */
    protected EMAResult(Parcel in) {
        // A boolean travels as one byte: any nonzero byte reads as true, so the 1 written for true
        // comes back true and the 0 comes back false.
        authSuccess = in.readByte() != 0;
        authType = in.readInt();
        authorizedAfterRegistration = in.readByte() != 0;
        guestMergeRegistration = in.readByte() != 0;
        // Passes the user info class's own loader so the nested Parcelable can be resolved; a null
        // written by writeParcelable comes back as null.
        ksAccountUserInfo = in.readParcelable(KSAccountUserInfo.class.getClassLoader());
        guestLogin = in.readByte() != 0;
        userCanceled = in.readByte() != 0;
        marketingMailingAccepted = in.readByte() != 0;
        fastLogin = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (authSuccess ? 1 : 0));
        dest.writeInt(authType);
        dest.writeByte((byte) (authorizedAfterRegistration ? 1 : 0));
        dest.writeByte((byte) (guestMergeRegistration ? 1 : 0));
        // The flags given to this object are passed on unchanged to the nested user info.
        dest.writeParcelable(ksAccountUserInfo, flags);
        dest.writeByte((byte) (guestLogin ? 1 : 0));
        dest.writeByte((byte) (userCanceled ? 1 : 0));
        dest.writeByte((byte) (marketingMailingAccepted ? 1 : 0));
        dest.writeByte((byte) (fastLogin ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild results; newArray serves reads of typed
     * arrays.
     */
    public static final Creator<EMAResult> CREATOR = new Creator<EMAResult>() {
        @Override
        public EMAResult createFromParcel(Parcel in) {
            return new EMAResult(in);
        }

        @Override
        public EMAResult[] newArray(int size) {
            return new EMAResult[size];
        }
    };

    public boolean isAuthSuccess() {
        return authSuccess;
    }

    public int getAuthType() {
        return authType;
    }

    public boolean isAuthorizedAfterRegistration() {
        return authorizedAfterRegistration;
    }

    public boolean isGuestMergeRegistration() {
        return guestMergeRegistration;
    }

    public void setGuestMergeRegistration(boolean guestMergeRegistration) {
        this.guestMergeRegistration = guestMergeRegistration;
    }

    public KSAccountUserInfo getKsAccountUserInfo() {
        return ksAccountUserInfo;
    }

    public boolean isGuestLogin() {
        return guestLogin;
    }

    public boolean isUserCanceled() {
        return userCanceled;
    }

    public void setUserCanceled(boolean userCanceled) {
        this.userCanceled = userCanceled;
    }

    public boolean isMarketingMailingAccepted() {
        return marketingMailingAccepted;
    }

    public void setMarketingMailingAccepted(boolean marketingMailingAccepted) {
        this.marketingMailingAccepted = marketingMailingAccepted;
    }

    public boolean isFastLogin() {
        return fastLogin;
    }

    public void setFastLogin(boolean fastLogin) {
        this.fastLogin = fastLogin;
    }
}
