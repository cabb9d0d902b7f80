/*
 * Loads the purchasable items, caches them, and starts purchases through a store-specific gateway
 * chosen at construction. loadPurchaseList fetches items from the repository for the gateway's
 * platform and lets the gateway validate them. It then drops entries with an empty id, tidies
 * their texts and replaces the shared purchases list. The lookup and buy methods read only that
 * list, so they find nothing until a load has succeeded.
 */
package app.purchase

import android.content.Context
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSPurchaseItem
import com.dordezo.keepsolidsmartdns.api.response.APIRecurringType
import com.dordezo.keepsolidsmartdns.api.response.SdnsPurchaseInfo
import api.bradaza.BradaZaRepository
import app.core.AppPreferences
import app.core.Logger
import app.core.OptionalValue
import app.core.Validators
import app.navigation.StoreManager
import app.navigation.StoreManager.StoreType
import billing.AmazonPurchaseStore
import billing.PlayBillingGateway
import billing.PurchaseGateway
import billing.WebPurchaseGateway
import com.dordezo.keepsolidsmartdns.scopes.base.BaseActivity
import io.reactivex.Single

class PurchaseManager(
    context: Context,
    private val preferencesManager: AppPreferences,
    private val apiManager: BradaZaRepository,
    buildInfoProvider: StoreManager
) {
    private val logTag = PurchaseManager::class.java.simpleName
    val purchases = ArrayList<SdnsPurchaseInfo>()
    /**
     * The gateway is fixed for this instance's lifetime; any store type other than the three
     * handled makes the constructor throw.
     */
    private val store: PurchaseGateway =
        when (buildInfoProvider.storeType) {
            StoreType.WebStore -> WebPurchaseGateway()
            StoreType.GooglePlay ->
                PlayBillingGateway(context, preferencesManager, apiManager)
            StoreType.Amazon -> AmazonPurchaseStore()
            else -> throw IllegalArgumentException("Unknown storeType")
        }

    fun loadPurchaseList(baseActivity: BaseActivity?): Single<ArrayList<SdnsPurchaseInfo>> {
        return apiManager.fetchPurchasesRx(
            store.getPlatform()
        )
            .flatMap {
                store.validatePurchases(
                    baseActivity,
                    it
                )
            }
            .map { list ->
                purchases.clear()
                // The cache is cleared and refilled only inside map, so a failed fetch or
                // validation leaves the previous list untouched.
                purchases.addAll(
                    with(list) filtering@{
                        return@filtering mapNotNull {
                            var purchaseInfo: SdnsPurchaseInfo? = null
                            // Entries with an empty id are turned into null here, and mapNotNull
                            // then drops them.
                            if (it.id.isEmpty()) {
                                Logger.info(logTag, "identifier or skuDetail is NULL")
                            } else {
                                // Matches of Validators.parenthesisRegex are removed from the
                                // title and text; a null title or text stays null.
                                purchaseInfo = it.copy(
                                    title = it.title?.replace(Validators.parenthesisRegex, ""),
                                    text = it.text?.replace(Validators.parenthesisRegex, "")
                                )
                            }
                            purchaseInfo
                        }
                    }
                )
                // The caller gets a copy, so changes to the returned list don't alter the cache.
                return@map ArrayList(purchases)
            }
    }

    // Finds the bundle that covers the given purchase's service with the same period.
    fun findMatchingPurchase(purchaseId: String): SdnsPurchaseInfo? {
        val purchase = purchases.find { it.id == purchaseId } ?: return null
        // Returns null if the id is unknown or the item is already a bundle. Example: a non-bundle
        // with service "Vpn", period type month and length 1 matches the first bundle listing
        // "vpn" with the same period type and length.
        if (purchase.mdBundle) {
            return null
        }
        return purchases.firstOrNull { purchaseInfo ->
            purchaseInfo.mdBundle &&
                    purchaseInfo.info.any { it.service.equals(purchase.service, true) } &&
                    purchaseInfo.periodType == purchase.periodType &&
                    purchaseInfo.periodLength == purchase.periodLength
        }
    }

    fun findLifetimePurchase(): SdnsPurchaseInfo? {
        return purchases.firstOrNull {
            // Returns the first cached bundle whose recurring period is INFINITY.
            it.mdBundle && it.getRecurringPeriod() == APIRecurringType.INFINITY
        }
    }

    fun clearPurchases() {
        purchases.clear()
    }

    fun restorePurchases(): Single<OptionalValue<Single<KSPurchaseItem>>> {
        // fromCallable delays store.restorePurchase() until the Single is subscribed.
        return Single.fromCallable { OptionalValue(store.restorePurchase()) }
    }

    fun buyPurchase(
        sku: String,
        baseActivity: BaseActivity,
        purchaseResultListener: PurchaseResultListener
    ) {
        val purchase = purchases.find { it.id == sku }
        if (purchase == null) {
            // An unknown sku reports code 4 with an empty message, and the gateway is never
            // called.
            purchaseResultListener.onError(
                4,
                ""
            )
            return
        }
        store.startPurchase(purchase, baseActivity, purchaseResultListener)
    }

    interface PurchaseResultListener {
        fun onError(code: Int, msg: String)
        fun onPurchased(purchaseId: String, ksPurchaseItem: KSPurchaseItem)
    }

    companion object
}
