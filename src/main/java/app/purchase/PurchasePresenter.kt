/*
 * Presenter contract for the purchase screen: loading, selecting and restoring purchases, plus
 * reporting the lifetime status and the current purchase.
 */
package app.purchase

import app.base.Presenter
import com.dordezo.keepsolidsmartdns.api.response.SdnsPurchaseInfo

interface PurchasePresenter: Presenter<PurchaseView> {

    fun loadPurchases()

    fun refreshStatus()

    fun isLifetime(): Boolean

    fun getCurrentPurchase(): SdnsPurchaseInfo?

    fun selectPurchase(purchaseId: String)

}
