/*
 * Builds a purchase offer from a server JSON object. Missing fields fall back to defaults. The
 * constructor reads the server price, and a later sideloadProviderInfo call can swap in the
 * store's price, currency and SkuDetails, so the price fields change after construction.
 * recurringPeriod maps the period type, length and recurring flag to a billing cycle.
 */
package com.dordezo.keepsolidsmartdns.api.response

import com.android.billingclient.api.SkuDetails
import org.json.JSONObject

class PurchaseInfo(jsonObject: JSONObject) {

    val id: Int

    val identifier: String?
    val name: String
    val description: String
    var cost: Double
        private set
    val url: String?
    val periodType: APIPurchasePeriodTypeSDK
    val periodLength: Int

    val isSuite: Boolean
    val count: Int
    val isRecurring: Boolean
    val mdBundle: Boolean?

    var priceType: String
        private set

    var skuDetails: SkuDetails? = null
        private set

    init {
        id =  jsonObject.optInt("id", -1)
        identifier = jsonObject.optString("identifier", null)
        name = jsonObject.optString("name", "")
        description = jsonObject.optString("description", "")

        // A cost of zero or less, including the -1.0 default for a missing key, is not scaled. For
        // example, 1999 becomes 19.99.
        var cost = jsonObject.optDouble("cost", -1.0).toDouble()

        // the server sends the cost in cents
        if (cost > 0) cost /= 100.0

        this.cost = cost

        url = jsonObject.optString("url", null)

        val period_type = jsonObject.optString("period_type")
        periodType = APIPurchasePeriodTypeSDK.parse(period_type)


        periodLength = jsonObject.optInt("period", -1)

        // The has check comes first because getBoolean throws on a missing key.
        isSuite = jsonObject.has("suite") && jsonObject.getBoolean("suite")

        count = jsonObject.optInt("count", 1)
        isRecurring = jsonObject.optBoolean("recurring")
        // The price starts as USD and is replaced only when sideloadProviderInfo accepts matching
        // store details.
        priceType = "USD"

        mdBundle = jsonObject.optBoolean("md_bundle")
    }

    /**
     * Examples: MONTH, recurring, 1 gives MONTHLY. YEAR, recurring, 1 gives YEARLY. YEAR with
     * length 100 gives INFINITY whether or not it recurs. Every other combination gives null.
     */
    val recurringPeriod: APIRecurringType?
        get() {
            if (isRecurring && periodType == APIPurchasePeriodTypeSDK.MONTH && periodLength == 1)
                return APIRecurringType.MONTHLY

            if (periodType == APIPurchasePeriodTypeSDK.YEAR) {

                if (isRecurring && periodLength == 1)
                    return APIRecurringType.YEARLY
                else {
                    // a 100-year period stands for a lifetime purchase
                    if (periodLength == 100)
                        return APIRecurringType.INFINITY
                }
            }

            return null

        }

    /**
     * The store price replaces the server price. For example, 4990000 micros becomes 4.99.
     */
    fun sideloadProviderInfo(skuDetails: SkuDetails) {
        // Details whose SKU differs from identifier leave the price, currency and skuDetails
        // unchanged.
        if (skuDetails.sku != identifier) return

        priceType = skuDetails.priceCurrencyCode
        // the store price is given in micros
        cost = skuDetails.priceAmountMicros / 1000000.0

        this.skuDetails = skuDetails
    }
}
