/*
 * Builds a new Gson on each call that reads and writes APIPurchasePeriodTypeSDK through
 * PurchasePeriodTypeAdapter. Null fields are written only when serializeNulls is true.
 */
package app.core

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dordezo.keepsolidsmartdns.api.response.APIPurchasePeriodTypeSDK

object GsonProvider {

    fun createGson(serializeNulls: Boolean = false): Gson {
        val builder = GsonBuilder()
            .registerTypeAdapter(APIPurchasePeriodTypeSDK::class.java, PurchasePeriodTypeAdapter())
        if (serializeNulls)
            builder.serializeNulls()
        return builder.create()
    }
}
