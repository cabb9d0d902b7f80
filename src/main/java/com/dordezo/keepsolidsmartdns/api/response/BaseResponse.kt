/*
 * Generic response wrapper with a success flag, an optional payload and an optional message.
 */
package com.dordezo.keepsolidsmartdns.api.response

class BaseResponse<T> {

    var success = false

    var data: T? = null

    var message: String? = null
}
