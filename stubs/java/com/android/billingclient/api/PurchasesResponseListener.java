// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served in a
// usable version and needs the Play Store app. See BillingClient for what the stand-in does.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
