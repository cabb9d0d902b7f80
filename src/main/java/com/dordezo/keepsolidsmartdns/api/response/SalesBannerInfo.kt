/*
 * Gson-readable, Serializable banner record with an optional link and id, both null by default.
 */
package com.dordezo.keepsolidsmartdns.api.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SalesBannerInfo(
    @field:SerializedName("link") val link: String? = null,
    @field:SerializedName("id") val id: Int? = null,
) : Serializable
