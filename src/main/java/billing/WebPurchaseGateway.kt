/*
 * Implements the purchase gateway for web checkout. Products are wrapped without any store query,
 * and a purchase opens the item's URL in the app's router instead of a billing flow.
 */
package billing

import android.net.Uri
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSPurchaseItem
import com.dordezo.keepsolidsmartdns.R
import com.dordezo.keepsolidsmartdns.api.response.APIPurchaseSDK
import com.dordezo.keepsolidsmartdns.api.response.SdnsPurchaseInfo
import app.purchase.PurchaseManager
import com.dordezo.keepsolidsmartdns.scopes.base.BaseActivity
import io.reactivex.Single

class WebPurchaseGateway : PurchaseGateway {

    override fun validatePurchases(baseActivity: BaseActivity?, apiPurchaseList: List<APIPurchaseSDK>): Single<ArrayList<SdnsPurchaseInfo>> {
        val sdnsPurchaseInfoArray = arrayListOf<SdnsPurchaseInfo>()
        // Every item is kept unless fromAPIPurchaseSDK returns null for it.
        apiPurchaseList.forEach {
            SdnsPurchaseInfo.fromAPIPurchaseSDK(it)?.let { sdns -> sdnsPurchaseInfoArray.add(sdns) }
        }
        return Single.just(ArrayList(sdnsPurchaseInfoArray))
    }

    override fun startPurchase(purchase: SdnsPurchaseInfo, baseActivity: BaseActivity, purchaseResultListener: PurchaseManager.PurchaseResultListener) {
        val paramUrl = purchase.url
        paramUrl?.let { url ->
            if (url.isNotEmpty()) {
                val hashPosition = if (url.contains("#")) url.indexOf("#") else url.length
                val formatSymbol = if (url.contains("?")) "&" else "?"
                // Inserts form=nonavigate as a query parameter before any fragment. For example,
                // pay?id=1#top becomes pay?id=1&form=nonavigate#top, and pay becomes
                // pay?form=nonavigate.
                val webViewUrl = url.substring(0, hashPosition) + formatSymbol + "form=nonavigate" + url.substring(hashPosition, url.length)
                baseActivity.getBaseRouter().openUri(Uri.parse(webViewUrl), baseActivity.getString(R.string.S_PURCHASES_SCREEN_TITLE))
                return
            }
        }
        // Reached when the url is null or empty. This is the only place the listener is called;
        // opening the page reports nothing to it.
        purchaseResultListener.onError(4, "")
    }

    override fun restorePurchase(): Single<KSPurchaseItem> {
        TODO("Not yet implemented")
    }

    override fun getPlatform(): String {
        return "web"
    }
}
