/*
 * Purchase failure exception pairing an integer code with an optional message.
 */
package com.dordezo.keepsolidsmartdns.api.exceptions

class KsdnsPurchaseException (val code: Int, message: String?) : Exception(message) {
    override fun toString(): String {
        return "FwPurchaseException(code=$code, message=$message)"
    }
}
