// Stand-in for the sign-in SDK's two-factor exception: code 603 (a code is needed) or 607 (blocked),
// with the account's two-factor method states.
package com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions;

import com.dordezo.androidkeepsolidcommon.commonsdk.entities.TFASocialRelatedData;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.TFAStatuses;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse;

public class KSTFAException extends KSException {

    private final TFAStatuses tfaStatuses;
    private final int recoveryKeysLeft;
    private final TFASocialRelatedData socialRelatedData;

    public KSTFAException(KSDefaultResponse response, TFAStatuses tfaStatuses, int recoveryKeysLeft,
                          TFASocialRelatedData socialRelatedData) {
        super(response);
        this.tfaStatuses = tfaStatuses;
        this.recoveryKeysLeft = recoveryKeysLeft;
        this.socialRelatedData = socialRelatedData;
    }

    public TFAStatuses getTfaStatuses() {
        return tfaStatuses;
    }

    public int getRecoveryKeysLeft() {
        return recoveryKeysLeft;
    }

    /** Null unless the sign-in came from a social account (never, in this stand-in). */
    public TFASocialRelatedData getSocialRelatedData() {
        return socialRelatedData;
    }
}
