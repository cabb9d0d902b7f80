/*
 * Open Gson model for the success flag and message that service responses share; subclasses add
 * their own fields.
 */
package com.dordezo.keepsolidsmartdns.api.response

import com.google.gson.annotations.SerializedName

/**
 * Service methods response model class.
 */
open class APIBaseSuccessErrors {

    @SerializedName("success")
    var success: Boolean? = false

    @SerializedName("message")
    var message: String? = null

    override fun toString(): String {
        return "APIBaseSuccessErrors(success=$success, message=$message)"
    }
}
