// Stand-in for the sign-in SDK's purchase manager: sends a store receipt to the stand-in server for
// validation (action validate_purchase, with the access token).
package com.dordezo.androidkeepsolidcommon.commonsdk.api;

import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException;
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSPurchaseItem;
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSRequest;

public class KSPurchaseManager {

    private final KSFacade facade;

    KSPurchaseManager(KSFacade facade) {
        this.facade = facade;
    }

    /** True when the server accepted the receipt; a rejected receipt is a KSException (3100). */
    public boolean validatePurchaseItem(KSPurchaseItem item, String purchaseType) throws KSException {
        KSRequest request = new KSRequest("validate_purchase");
        request.setUseAccessToken(true);
        request.putParameterObject("receipt", item.getReceipt());
        request.putParameterObject("purchase_id", item.getId());
        request.putParameterObject("autorenew", item.isAutoRenew() ? "1" : "0");
        request.putParameterObject("purchase_type", purchaseType);
        return facade.getRequestTransport().execute(request).get("valid").getAsBoolean();
    }
}
