/*
 * Describes one purchasable product, first filled in by Gson and then enriched with Google Play
 * billing details. The no-argument constructor is for deserialisation. The two-argument
 * constructor builds a product from only an identifier and a recurring flag. When the SKU matches,
 * sideloadProviderInfo overwrites the name, description, currency and cost with the store's values
 * and keeps the SkuDetails for a later purchase flow.
 */
package com.dordezo.keepsolidsmartdns.api.response

import com.android.billingclient.api.SkuDetails
import com.google.gson.annotations.SerializedName

/**
 * APIPurchase gson loaded data model
 */
class APIPurchaseSDK {
    constructor()

    constructor(identifier: String, recurring: Boolean) {
        this.identifier = identifier
        isRecurring = recurring
    }

    @SerializedName("services")
    val services: APIPurchaseServicesSDK? = null

    /**
     * Gson or sideloadProviderInfo writes this value; the private setter stops any other code from
     * changing it.
     */
    @SerializedName("cost")
    var cost: Double = 0.toDouble()
        private set

    @SerializedName("service")
    val service: String = ""

    @SerializedName("identifier")
    var identifier: String? = null
        private set

    @SerializedName("name")
    var name: String? = null
        private set

    @SerializedName("url")
    val url: String? = null

    @SerializedName("id")
    val id: Int = 0

    @SerializedName("suite")
    val isSuite: Boolean = false

    @SerializedName("description")
    var description: String? = null
        private set

    @SerializedName("period")
    val periodLength: Int = 0

    @SerializedName("period_type")
    val periodType: APIPurchasePeriodTypeSDK? = null

    @SerializedName("priority")
    val priority: Int? = null

    @SerializedName("count")
    val count: Int = 0

    @SerializedName("recurring")
    var isRecurring: Boolean = false
        private set

    @SerializedName("")
    var priceType: String? = null
        private set

    @SerializedName("md_bundle")
    val mdBundle: Boolean? = null

    @SerializedName("info")
    val info: ArrayList<APIPurchaseInfoSDK>? = null

    @SerializedName("price_type")
    var skuDetails: SkuDetails? = null

    fun sideloadProviderInfo(skuDetails: SkuDetails) {
        // Skips details for other SKUs, so callers can offer every SkuDetails to every product.
        if (skuDetails.sku != identifier) return

        name = skuDetails.title
        description = skuDetails.description
        priceType = skuDetails.priceCurrencyCode
        // Converts micro-units to a decimal amount; for example, 4990000 micros becomes 4.99.
        cost = skuDetails.priceAmountMicros / 1000000.0

        this.skuDetails = skuDetails
    }
}
