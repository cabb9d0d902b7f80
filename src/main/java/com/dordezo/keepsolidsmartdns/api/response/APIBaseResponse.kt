package com.dordezo.keepsolidsmartdns.api.response

import com.google.gson.annotations.SerializedName

/**
 * The API envelope {success, message, data}; data stays null when the reply leaves it out.
 */
class APIBaseResponse<T> : APIBaseSuccessErrors() {

    @SerializedName("data")
    var data: T? = null
}
