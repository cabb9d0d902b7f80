// Stand-in for the sign-in SDK's purchase item: a store receipt (JSON text), an id and whether the
// purchase renews itself.
package com.dordezo.androidkeepsolidcommon.commonsdk.entities;

public class KSPurchaseItem {

    private final String receipt;
    private final String id;
    private final boolean autoRenew;

    public KSPurchaseItem(String receipt, String id, boolean autoRenew) {
        this.receipt = receipt;
        this.id = id;
        this.autoRenew = autoRenew;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getId() {
        return id;
    }

    public boolean isAutoRenew() {
        return autoRenew;
    }
}
