/*
 * Converts APIPurchasePeriodTypeSDK to and from a JSON string value for Gson.
 */
package app.core

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.dordezo.keepsolidsmartdns.api.response.APIPurchasePeriodTypeSDK
import java.lang.reflect.Type

class PurchasePeriodTypeAdapter : JsonDeserializer<APIPurchasePeriodTypeSDK>, JsonSerializer<APIPurchasePeriodTypeSDK>{

    override fun deserialize(
        jsonElement: JsonElement,
        type: Type,
        context: JsonDeserializationContext
    ): APIPurchasePeriodTypeSDK {
        // The element is read as a string, so a JSON number also reaches parse in its text form.
        return APIPurchasePeriodTypeSDK.parse(jsonElement.asString)
    }

    override fun serialize(
        src: APIPurchasePeriodTypeSDK?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // Writes the value's toString() text, which deserialize later hands back to parse.
        return JsonPrimitive(src?.toString())
    }
}
