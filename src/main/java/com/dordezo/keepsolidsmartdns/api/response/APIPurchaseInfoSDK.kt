/*
 * Gson model pairing a service name with its period type; toString joins the two with a space.
 */
package com.dordezo.keepsolidsmartdns.api.response

import com.google.gson.annotations.SerializedName

class APIPurchaseInfoSDK(@field:SerializedName("service") val service: String, @field:SerializedName("period") val period: APIPurchasePeriodTypeSDK) {

    override fun toString(): String {
        return "$service $period"
    }
}
