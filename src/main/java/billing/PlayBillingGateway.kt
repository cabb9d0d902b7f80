/*
 * Implements the purchase gateway on the Google Play Billing Library, with one BillingClient
 * serving every call: it is connected at construction and reconnected whenever the service drops.
 * validatePurchases blocks an io thread while it asks the store for SKU details of the given
 * products, subs first and then inapp, and returns only those the store returned details for.
 * startPurchase stores the caller's listener and launches the flow. The store's answer comes back
 * through onPurchasesUpdated, which sends successful purchases through processPurchases to that
 * listener. restorePurchase blocks until the store returns owned subscriptions and packs the first
 * one into a receipt.
 */
package billing

import android.annotation.SuppressLint
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetailsParams
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSPurchaseItem
import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.api.response.APIPurchaseSDK
import com.dordezo.keepsolidsmartdns.api.response.SdnsPurchaseInfo
import api.bradaza.BradaZaRepository
import com.dordezo.keepsolidsmartdns.app.KSDNSApplication
import app.core.AppPreferences
import app.core.Logger
import app.core.toArrayList
import app.purchase.PurchaseManager
import com.dordezo.keepsolidsmartdns.scopes.base.BaseActivity
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.util.UUID

/**
 * PlayBillingGateway realization using Google Play Billing Library
 */
class PlayBillingGateway(
    context: Context,
    private val preferencesManager: AppPreferences,
    private val apiManager: BradaZaRepository
) : PurchaseGateway, PurchasesUpdatedListener {
    private val tag = PlayBillingGateway::class.java.simpleName
    /**
     * Last setup result written by onBillingSetupFinished, and -1 until setup reports.
     * validatePurchases rejects only the value 3, so calls made before setup finishes go ahead.
     */
    private var billingResponseCode = -1
    /**
     * Shared by startPurchase and the store callbacks. Each startPurchase replaces it, and
     * onPurchasesUpdated and processPurchases report to whichever listener is set at that moment.
     * While it is null, results are only logged.
     */
    var resultListener: PurchaseManager.PurchaseResultListener? = null
    /**
     * The builder registers this object as the purchases listener, so every purchase flow result
     * arrives in onPurchasesUpdated.
     */
    private val billingClient = BillingClient.newBuilder(context)
        .enablePendingPurchases()
        .setListener(this)
        .build()

    init {
        // Connecting from init means the setup result may still be pending when callers first use
        // the gateway.
        connectBillingClient()
    }

    @SuppressLint("CheckResult")
    override fun validatePurchases(baseActivity: BaseActivity?, apiPurchaseList: List<APIPurchaseSDK>): Single<ArrayList<SdnsPurchaseInfo>> {
        // The whole body runs on an io thread (subscribeOn below) because it blocks on monitor
        // waits until the store callbacks return.
        return Single.fromCallable {
            if (billingResponseCode == 3) {
                throw IllegalStateException(KSDNSApplication.instance.getString(R.string.GOOGLE_PLAY_SERVICE_ERROR))
            }

            // This query is started and not awaited. Owned purchases come back asynchronously
            // through processPurchases, where they are acknowledged or consumed and reported to
            // the current listener, separately from the list this call returns.
            queryOwnedPurchases()

            val inAppProducts = arrayListOf<APIPurchaseSDK>()
            val subsProducts = arrayListOf<APIPurchaseSDK>()
            // Split by isRecurring because each SKU query takes one product type: recurring items
            // are queried as subs, the rest as inapp.
            apiPurchaseList.forEach {
                if (it.isRecurring) {
                    subsProducts.add(it)
                } else {
                    inAppProducts.add(it)
                }
            }
            // Each SKU query notifies purchaseMutex from its callback when done
            val purchaseMutex = Object()
            val sdnsPurchaseList = arrayListOf<APIPurchaseSDK>()
            // Both query callbacks append to sdnsPurchaseList and notify the same monitor. Waiting
            // after each type keeps the subs results ahead of the inapp ones. Each query starts
            // while the monitor is held, so its callback cannot notify before the wait begins.
            synchronized(purchaseMutex) {
                querySkuDetails(purchaseMutex, subsProducts, "subs", apiPurchaseList, sdnsPurchaseList)
                // The wait is skipped for an empty list because querySkuDetails then starts no
                // query, and its notify happens before this point.
                if (subsProducts.isNotEmpty()) {
                    purchaseMutex.wait()
                }
            }
            synchronized(purchaseMutex) {
                querySkuDetails(purchaseMutex, inAppProducts, "inapp", apiPurchaseList, sdnsPurchaseList)
                if (inAppProducts.isNotEmpty()) {
                    purchaseMutex.wait()
                }
            }
            // Example: if the store returns details for 2 of 3 products with distinct identifiers,
            // sdnsPurchaseList holds those 2. Any entry that fromAPIPurchaseSDK maps to null is
            // dropped as well, so the result can be shorter still.
            val sdnsPurchaseInfoArray = arrayListOf<SdnsPurchaseInfo>()
            sdnsPurchaseList.forEach {
                SdnsPurchaseInfo.fromAPIPurchaseSDK(it)?.let { sdns -> sdnsPurchaseInfoArray.add(sdns) }
            }
            sdnsPurchaseInfoArray.toArrayList()
        }
                .subscribeOn(Schedulers.io())
    }

    override fun startPurchase(purchase: SdnsPurchaseInfo, baseActivity: BaseActivity, purchaseResultListener: PurchaseManager.PurchaseResultListener) {
        val skuDetails = purchase.skuDetails
        // Without SKU details from validatePurchases no flow can be launched. The listener then
        // gets code 4 with an empty message, and the stored listener is left unchanged.
        if (skuDetails == null) {
            purchaseResultListener.onError(4, "")
            return
        }

        // Kept in a field because the outcome arrives later in onPurchasesUpdated, not from
        // launchBillingFlow.
        this.resultListener = purchaseResultListener

        val billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build()

        billingClient.launchBillingFlow(baseActivity, billingFlowParams)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        Logger.debug(tag, "onPurchasesUpdated ${billingResult.responseCode}")
        Logger.debug(tag, "onPurchasesUpdated ${billingResult.debugMessage}")
        // Only code 0 processes the purchases. Code -1 reports the localized service error text, 1
        // is the cancelled flow with an empty message, and every other code is passed on as it is
        // with an empty message.
        when (billingResult.responseCode) {
            0 -> processPurchases(purchases)
            -1 -> {
                Logger.info(PlayBillingGateway::class.java.simpleName, "Subscription error -1. Code ${billingResult.responseCode}")
                resultListener?.onError(billingResult.responseCode, KSDNSApplication.instance.getString(R.string.GOOGLE_PLAY_SERVICE_ERROR))
            }
            1 -> {
                Logger.info(PlayBillingGateway::class.java.simpleName, "Subscription flow canceled")
                resultListener?.onError(billingResult.responseCode, "")
            }
            else -> {
                Logger.info(PlayBillingGateway::class.java.simpleName, "Subscription error. Code ${billingResult.responseCode}")
                resultListener?.onError(billingResult.responseCode, "")
            }
        }
    }

    private fun connectBillingClient() {
        Logger.info(tag, "billingClient.startConnection")
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Logger.info(tag, "billingClient onBillingSetupFinished code = ${billingResult.responseCode}")
                // Only the code is stored and nothing retries a failed setup; validatePurchases
                // reads this value later.
                billingResponseCode = billingResult.responseCode
            }

            override fun onBillingServiceDisconnected() {
                Logger.info(tag, "billingClient onBillingServiceDisconnected")
                // Each disconnect starts a fresh connection with a new state listener.
                connectBillingClient()
            }
        })
    }

    /**
     * Queries the store for one product type. In the callback, each returned detail is attached to
     * every apiPurchaseList entry whose identifier equals its sku, and that entry is appended to
     * resultList. Matching runs against the full list, not just purchaseInfos, so an entry is
     * added once per matching detail. The monitor is notified whether or not details came back,
     * which releases the caller's wait.
     */
    private fun querySkuDetails(purchaseMutex: Object,
                                purchaseInfos: ArrayList<APIPurchaseSDK>,
                                skuType: String,
                                apiPurchaseList: List<APIPurchaseSDK>,
                                resultList: ArrayList<APIPurchaseSDK>) {
        if (purchaseInfos.isNotEmpty()) {
            val skuList = arrayListOf<String>()
            purchaseInfos.forEach {
                // Items with a null or empty identifier are left out of the request, so they can
                // never be matched.
                if (!it.identifier.isNullOrEmpty()) {
                    skuList.add(it.identifier!!)
                }
            }

            val params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(skuType)
            Logger.debug(tag, "querySkuDetailsAsync $skuType ${billingClient.isReady}")
            skuList.forEach {
                Logger.debug(tag, "querySkuDetailsAsync $skuType skuList $it")
            }
            billingClient.querySkuDetailsAsync(params.build()) { billingResultInApp, skuDetailsList ->
                Logger.debug(tag, "querySkuDetailsAsync $skuType ${billingResultInApp.responseCode}")
                Logger.debug(tag, "querySkuDetailsAsync $skuType ${billingResultInApp.debugMessage}")
                Logger.debug(tag, "querySkuDetailsAsync $skuType $skuDetailsList")
                if (!skuDetailsList.isNullOrEmpty()) {
                    skuDetailsList.forEach {
                        apiPurchaseList.forEach { apiPurchase ->
                            if (apiPurchase.identifier == it.sku) {
                                apiPurchase.sideloadProviderInfo(it)
                                resultList.add(apiPurchase)
                            }
                        }
                    }
                }
                // Notifies even when the list is null or empty, so the waiting validatePurchases
                // thread wakes after every callback.
                synchronized(purchaseMutex) {
                    purchaseMutex.notifyAll()
                }
            }
        } else {
            synchronized(purchaseMutex) {
                purchaseMutex.notifyAll()
            }
        }
    }

    /**
     * Handles purchases from both the flow and queryOwnedPurchases. A purchase not yet
     * acknowledged is acknowledged, and one already acknowledged is consumed. Both calls are
     * asynchronous and their results are only logged, so onPurchased is sent right away whatever
     * they return. A null list does nothing.
     */
    private fun processPurchases(purchases: List<Purchase>?) {
        Logger.warning(tag, "processPurchases ${purchases?.size}")
        purchases?.let {
            purchases.forEach { purchase ->
                if (!purchase.isAcknowledged) {
                    val ackPurchaseRequest = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                    billingClient.acknowledgePurchase(ackPurchaseRequest) {
                        Logger.warning(tag, "acknowledgePurchase $it")
                    }
                } else {
                    val consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                                    .build()
                    billingClient.consumeAsync(consumeParams) { billingResultC, _ ->
                        Logger.warning(tag, "consumeAsync $billingResultC")
                    }
                }

                // The receipt holds the raw purchase JSON and its signature under fixed keys.
                // KSPurchaseItem pairs it with a fresh random UUID and the auto-renew flag, and
                // only the first product of the purchase is reported.
                val receiptJSON = JSONObject()
                receiptJSON.put("INAPP_PURCHASE_DATA", purchase.originalJson)
                receiptJSON.put("INAPP_DATA_SIGNATURE", purchase.signature)

                resultListener?.onPurchased(purchase.products.first(), KSPurchaseItem(receiptJSON.toString(), UUID.randomUUID().toString(), purchase.isAutoRenewing))
            }
        }
    }

    private fun queryOwnedPurchases() {
        // Both queries run concurrently with no waiting. Each callback's list goes straight to
        // processPurchases, whatever its BillingResult says.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build()) { _: BillingResult, list: List<Purchase> ->
            processPurchases(list)
        }
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build()) { _: BillingResult, list: List<Purchase> ->
            processPurchases(list)
        }
    }

    override fun restorePurchase(): Single<KSPurchaseItem> {
        // fromCallable has no scheduler here, so restorePurchaseItem blocks whichever thread
        // subscribes.
        return Single.fromCallable { restorePurchaseItem() }
    }

    /**
     * Only subscriptions are queried, and only the first returned purchase is used.
     */
    private fun restorePurchaseItem(): KSPurchaseItem {
        var subs: List<Purchase>? = null

        val purchasesUpdateMutex = Object()
        val receiptJSON = JSONObject()
        var autorenew = false
        // Blocks the calling thread until the subscription callback notifies. The query starts
        // while the monitor is held, so the callback cannot notify before the wait begins.
        synchronized(purchasesUpdateMutex) {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build()) { _: BillingResult, purchasesList: MutableList<Purchase> ->
                Logger.debug(tag, "restore queryPurchasesAsync SUBS purchasesList=$purchasesList")
                subs = purchasesList
                // JSONObject.put with a null value removes the key, so with no subscriptions the
                // receipt is {} and autorenew stays false.
                receiptJSON.put("INAPP_PURCHASE_DATA", purchasesList.firstOrNull()?.originalJson)
                receiptJSON.put("INAPP_DATA_SIGNATURE", purchasesList.firstOrNull()?.signature)
                autorenew = purchasesList.firstOrNull()?.isAutoRenewing?:false
                synchronized(purchasesUpdateMutex) { purchasesUpdateMutex.notifyAll() }
            }
            purchasesUpdateMutex.wait()
        }
        Logger.debug(tag, "restore subs=$subs")

        return KSPurchaseItem(receiptJSON.toString(), UUID.randomUUID().toString(), autorenew)
    }

    override fun getPlatform(): String {
        return "Android"
    }
}
