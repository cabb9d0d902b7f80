/*
 * API failure carrying a numeric code and separate error text; toString omits that error text.
 */
package com.dordezo.keepsolidsmartdns.api.exceptions

class KsdnsApiException(val code: Int, message: String?, val error: String?) : Exception(message) {

    override fun toString(): String {
        return "message=$message code=$code"
    }
}
