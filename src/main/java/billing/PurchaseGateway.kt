/*
 * Declares what every purchase backend supplies: turning server product lists into purchasable
 * items, launching a purchase with a result listener, restoring a purchase as a receipt, and
 * naming its platform.
 */
package billing

import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSPurchaseItem
import com.dordezo.keepsolidsmartdns.api.response.APIPurchaseSDK
import com.dordezo.keepsolidsmartdns.api.response.SdnsPurchaseInfo
import app.purchase.PurchaseManager
import com.dordezo.keepsolidsmartdns.scopes.base.BaseActivity
import io.reactivex.Single

interface PurchaseGateway {
    fun validatePurchases(baseActivity: BaseActivity?, apiPurchaseList: List<APIPurchaseSDK>): Single<ArrayList<SdnsPurchaseInfo>>
    fun startPurchase(purchase: SdnsPurchaseInfo, baseActivity: BaseActivity, purchaseResultListener: PurchaseManager.PurchaseResultListener)
    fun restorePurchase(): Single<KSPurchaseItem>
    fun getPlatform(): String
}
