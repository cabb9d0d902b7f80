/*
 * Combines a store product's billing details with purchase metadata from the API into one value,
 * built either from a JSON object or from an already parsed API record. The companion factories
 * parse JSON with Gson and then build an instance only when an identifier and SKU details are
 * present. Currency and cost come from the SKU details. The period type and length drive the
 * yearly price, the recurring category and the localized billing label, which is derived from that
 * category.
 */
package com.dordezo.keepsolidsmartdns.api.response

import com.android.billingclient.api.SkuDetails
import com.dordezo.keepsolidsmartdns.R
import app.core.GsonProvider
import app.core.LocalizedText
import app.core.Validators
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Currency
import org.json.JSONObject

data class SdnsPurchaseInfo(
    val id: String,
    val service: String,
    val title: String?,
    val text: String?,
    val url: String?,
    val periodType: APIPurchasePeriodTypeSDK?,
    val periodLength: Int?,
    val skuDetails: SkuDetails,
    val services: APIPurchaseServicesSDK?,
    val priority: Int,
    val mdBundle: Boolean,
    val isRecurring: Boolean,
    val info: ArrayList<APIPurchaseInfoSDK>
) {
    /**
     * Built from the SKU's ISO currency code; Currency.getInstance throws if the code is unknown.
     */
    val currency: Currency = Currency.getInstance(skuDetails.priceCurrencyCode)

    // Price amount is reported in micros (millionths of the currency unit)
    val cost: BigDecimal =
        BigDecimal(skuDetails.priceAmountMicros).divide(BigDecimal(1000000.0))

    /**
     * Scales the one-period cost to a year: MONTH multiplies by 12, DAY by 365, and any other or
     * null type by 1. periodLength is not used, so a monthly cost of 4.99 gives 59.88.
     */
    fun fullPrice(): Double {
        val multiplyBy = when (periodType) {
            APIPurchasePeriodTypeSDK.MONTH -> {
                12
            }
            APIPurchasePeriodTypeSDK.DAY -> {
                365
            }
            else -> 1
        }
        return cost.toDouble() * multiplyBy
    }

    fun getRecurringPeriod(): APIRecurringType? {
        return when {
            // MONTHLY and YEARLY need isRecurring and a length of exactly 1.
            isRecurring && periodType == APIPurchasePeriodTypeSDK.MONTH && periodLength == 1 -> APIRecurringType.MONTHLY
            periodType == APIPurchasePeriodTypeSDK.YEAR && isRecurring && periodLength == 1 -> APIRecurringType.YEARLY
            // YEAR with length 100 counts as INFINITY even when isRecurring is false; every other
            // combination yields null.
            periodType == APIPurchasePeriodTypeSDK.YEAR && periodLength == 100 -> APIRecurringType.INFINITY
            else -> null
        }
    }

    /**
     * Returns null whenever getRecurringPeriod finds no category.
     */
    fun getPeriodString(): String? {
        return when (getRecurringPeriod()) {
            APIRecurringType.MONTHLY -> LocalizedText.getString(R.string.SUBSCRIPTION_BILLED_MONTHLY)
            APIRecurringType.YEARLY -> LocalizedText.getString(R.string.SUBSCRIPTION_BILLED_YEARLY)
            APIRecurringType.INFINITY -> LocalizedText.getString(R.string.BILLED_ONCE)
            else -> null
        }
    }

    companion object {
        /**
         * Gson fills APIPurchaseSDK from the JSON text; the result can still be null through
         * fromAPIPurchaseSDK.
         */
        fun fromJSONObject(jsonObject: JSONObject): SdnsPurchaseInfo? {
            val gson = GsonProvider.createGson()
            val response = gson.fromJson(jsonObject.toString(), APIPurchaseSDK::class.java)
            return fromAPIPurchaseSDK(response)
        }

        fun fromAPIPurchaseSDK(purchaseInfo: APIPurchaseSDK): SdnsPurchaseInfo? {
            // The two !! assertions below depend on this check. Missing optional values fall back
            // to priority 0, mdBundle false and an empty info list. Matches of
            // Validators.parenthesisRegex are removed from name and description.
            return if (!purchaseInfo.identifier.isNullOrEmpty() && purchaseInfo.skuDetails != null) {
                SdnsPurchaseInfo(
                    id = purchaseInfo.identifier!!,
                    service = purchaseInfo.service,
                    title = purchaseInfo.name?.replace(Validators.parenthesisRegex, ""),
                    text = purchaseInfo.description?.replace(Validators.parenthesisRegex, ""),
                    url = purchaseInfo.url,
                    periodType = purchaseInfo.periodType,
                    periodLength = purchaseInfo.periodLength,
                    skuDetails = purchaseInfo.skuDetails!!,
                    services = purchaseInfo.services,
                    priority = purchaseInfo.priority ?: 0,
                    mdBundle = purchaseInfo.mdBundle ?: false,
                    isRecurring = purchaseInfo.isRecurring,
                    info = purchaseInfo.info ?: arrayListOf()
                )
            } else {
                // A missing identifier or missing SKU details gives null rather than an exception.
                null
            }
        }
    }
}
