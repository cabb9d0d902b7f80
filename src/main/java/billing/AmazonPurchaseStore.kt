/*
 * Connects the app's purchase flow to the Amazon in-app purchasing service. Construction registers
 * one shared listener and requests user data and purchase updates. startPurchase either opens a
 * purchase URL or puts a result callback on that listener and starts an Amazon purchase.
 * validatePurchases returns a Single that requests product data for the server's SKUs, then blocks
 * on a semaphore until the listener's product response fills purchaseInfos or six seconds pass.
 */
package billing

import android.net.Uri
import app.core.Logger
import app.purchase.PurchaseManager
import com.amazon.device.iap.PurchasingListener
import com.amazon.device.iap.PurchasingService
import com.amazon.device.iap.model.FulfillmentResult
import com.amazon.device.iap.model.Product
import com.amazon.device.iap.model.ProductDataResponse
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.UserDataResponse
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSPurchaseItem
import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.api.response.APIPurchaseSDK
import com.dordezo.keepsolidsmartdns.api.response.SdnsPurchaseInfo
import com.dordezo.keepsolidsmartdns.app.KSDNSApplication
import com.dordezo.keepsolidsmartdns.scopes.base.BaseActivity
import io.reactivex.Single
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

class AmazonPurchaseStore : PurchaseGateway {

    /**
     * One listener instance is shared by purchases and product lookups, and its mutable fields
     * carry Amazon's responses back to this class.
     */
    private val purchasingListener =
        AmazonPurchasingListener()

    private val logTag = AmazonPurchaseStore::class.java.simpleName

    init {
        // Registration comes before the requests below so their responses are delivered to
        // purchasingListener.
        PurchasingService.registerListener(
            KSDNSApplication.getInstance(),
            purchasingListener
        )

        PurchasingService.getUserData()
        PurchasingService.getPurchaseUpdates(true)
    }

    override fun getPlatform(): String {
        return "Amazon"
    }

    override fun restorePurchase(): Single<KSPurchaseItem> {
        TODO("Not yet implemented")
    }

    override fun startPurchase(purchase: SdnsPurchaseInfo,
                               baseActivity: BaseActivity,
                               purchaseResultListener: PurchaseManager.PurchaseResultListener)
    {
        // A non-empty URL opens that URI through the activity's router, and no Amazon request or
        // callback is set up.
        if(!purchase.url.isNullOrEmpty()) {
            baseActivity.getBaseRouter().openUri(Uri.parse(purchase.url), baseActivity.getString(R.string.S_PURCHASES_SCREEN_TITLE))
        } else {
            // On success the item is non-null, because onPurchaseResponse assigns purchaseItem
            // before it reports true; a failure reports code 4 with an empty message.
            val callback = object : PurchaseCallback(purchase.isRecurring){
                override fun onResult(success: Boolean, item: KSPurchaseItem?) {
                    if (success) {
                        purchaseResultListener.onPurchased(purchase.id, item!!)
                    } else {
                        purchaseResultListener.onError(4, "")
                    }
                }
            }

            // Only one callback is held, so the latest startPurchase receives whichever purchase
            // response arrives next.
            purchasingListener.callback = callback

            PurchasingService.getUserData()
            PurchasingService.getPurchaseUpdates(true)

            try {
                PurchasingService.purchase(purchase.id)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    override fun validatePurchases(baseActivity: BaseActivity?,
                                   apiPurchaseList: List<APIPurchaseSDK>
    ): Single<ArrayList<SdnsPurchaseInfo>> {

        // fromCallable defers the blocking lookup until subscription, so the wait runs on the
        // caller's chosen scheduler.
        return Single.fromCallable {collectPurchaseInfos(apiPurchaseList, this)}
    }

    /**
     * Holds per-purchase state: whether the product recurs, whether the response was FAILED or
     * ALREADY_PURCHASED, and the item built from a successful receipt.
     */
    abstract inner class PurchaseCallback(val isSubscription: Boolean) {

        var failed: Boolean = false
        var purchaseItem: KSPurchaseItem? = null

        abstract fun onResult(success: Boolean, item: KSPurchaseItem?)
    }

    inner class AmazonPurchasingListener : PurchasingListener {

        /**
         * Set just before product data is requested and cleared once released, so a response with
         * no waiter releases nothing.
         */
        var responseSemaphore: Semaphore? = null
        var purchaseInfos: MutableList<SdnsPurchaseInfo> = mutableListOf()

        var callback: PurchaseCallback? = null

        override fun onProductDataResponse(productDataResponse: ProductDataResponse) {
            Logger.debug(logTag, "onProductDataResponse: ")

            try {
                val productData: Map<String, Product> = productDataResponse.productData

                // A new list is assigned rather than the old one cleared, so a list already read
                // by an earlier lookup stays unchanged.
                purchaseInfos = mutableListOf()

                for (entry in productData.entries) {
                    val p = entry.value
                    // Only the SKU is copied, under the key identifier, and products for which
                    // fromJSONObject returns null are dropped.
                    val obj = JSONObject()
                    obj.put("identifier", p.sku)
                    SdnsPurchaseInfo.fromJSONObject(obj)?.let { purchaseInfos.add(it) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Wakes up the thread waiting for the product data
            responseSemaphore?.release()
            responseSemaphore = null
        }

        override fun onPurchaseResponse(purchaseResponse: PurchaseResponse) {
            Logger.debug(logTag, "onPurchaseResponse: ")

            try {
                // With no callback set this throws, and the catch then calls onResult through a
                // null-safe call, which does nothing.
                callback!!.failed =
                    purchaseResponse.requestStatus == PurchaseResponse.RequestStatus.FAILED
                            || purchaseResponse.requestStatus == PurchaseResponse.RequestStatus.ALREADY_PURCHASED
                // Any status other than SUCCESSFUL, or a missing receipt, reports failure with the
                // callback's current item, which is null unless set earlier.
                if (purchaseResponse.requestStatus != PurchaseResponse.RequestStatus.SUCCESSFUL
                    || purchaseResponse.receipt == null
                ) {
                    callback?.onResult(false, callback?.purchaseItem)
                    return
                }
                // The random UUID becomes the item's receipt id, while Amazon's own receiptId is
                // used only for the fulfillment call.
                val receiptId = UUID.randomUUID().toString()
                // The receipt JSON gains the request id, user id and marketplace, so the
                // serialized string carries this user context.
                val jsonReceipt = purchaseResponse.receipt.toJSON()
                jsonReceipt.put("requestId", purchaseResponse.requestId)
                jsonReceipt.put("userId", purchaseResponse.userData.userId)
                jsonReceipt.put("marketplace", purchaseResponse.userData.marketplace)
                val receipt = jsonReceipt.toString()
                callback!!.purchaseItem =
                    KSPurchaseItem(receipt, receiptId, callback!!.isSubscription)

                PurchasingService.notifyFulfillment(
                    purchaseResponse.receipt.receiptId,
                    FulfillmentResult.FULFILLED
                )
                callback?.onResult(true, callback?.purchaseItem)
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.onResult(false, callback?.purchaseItem)
            }
        }

        /**
         * Only the first receipt is logged; nothing from updates is stored.
         */
        override fun onPurchaseUpdatesResponse(purchaseUpdatesResponse: PurchaseUpdatesResponse) {
            Logger.debug(logTag, "onPurchaseUpdatesResponse: " + purchaseUpdatesResponse.receipts.firstOrNull())
        }

        override fun onUserDataResponse(userDataResponse: UserDataResponse) {
            Logger.debug(logTag, "onUserDataResponse: ")
        }
    }

    private companion object {

        private fun collectPurchaseInfos(
            apiPurchaseList: List<APIPurchaseSDK>,
            store: AmazonPurchaseStore
        ): ArrayList<SdnsPurchaseInfo> {
            // The HashSet drops duplicate identifiers, and a null identifier is added as the
            // literal string "null".
            val skus = HashSet<String?>()
            for (purchase in apiPurchaseList) {
                if (purchase.identifier == null) {
                    skus.add("null")
                } else {
                    skus.add(purchase.identifier)
                }
            }

            val semaphore = Semaphore(1)
            store.purchasingListener.responseSemaphore = semaphore

            // Waits up to 6 seconds for onProductDataResponse to release the semaphore
            try {
                // The only permit is taken first so that tryAcquire blocks until
                // onProductDataResponse releases it; a response after 2 s returns at 2 s, while no
                // response returns after 6 s.
                semaphore.acquire()
                PurchasingService.getProductData(skus)
                semaphore.tryAcquire(6, TimeUnit.SECONDS)
            } catch (e: InterruptedException) {
                // Interruption or a rejected SKU set releases the permit, and the method carries
                // on with whatever purchaseInfos holds.
                semaphore.release()
            } catch (e: IllegalArgumentException) {
                semaphore.release()
            }

            // After a timeout this can still be the empty initial list or the list from an earlier
            // lookup.
            val inAppPurchases: List<SdnsPurchaseInfo> = store.purchasingListener.purchaseInfos

            Logger.verbose(
                store.logTag, "getPurchaseDetails inAppPurchases.size="
                        + inAppPurchases.size + " items was loaded"
            )

            val result = ArrayList<SdnsPurchaseInfo>()

            // Falls back to the server list when the store returned no products
            if(inAppPurchases.isEmpty()){
                // Server entries for which fromAPIPurchaseSDK returns null are skipped.
                val newPurchases = apiPurchaseList.mapNotNull { SdnsPurchaseInfo.fromAPIPurchaseSDK(it) }
                result.addAll(newPurchases)
            } else {
                result.addAll(inAppPurchases)
            }

            return result
        }
    }

}
