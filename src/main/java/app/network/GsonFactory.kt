/*
 * Builds a Gson instance with default settings, optionally writing null fields to JSON output
 * instead of omitting them.
 */
package app.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonFactory {
    fun createGson(serializeNulls: Boolean = false): Gson {
        val gsonBuilder: GsonBuilder
        gsonBuilder = GsonBuilder()

        if (serializeNulls) {
            gsonBuilder.serializeNulls()
        }

        return gsonBuilder.create()
    }
}
