/*
 * Banner value class whose equality and hash depend only on url and id.
 */
package com.dordezo.keepsolidsmartdns.api.response

import com.google.gson.annotations.SerializedName

/**
 * Gson fills url from the JSON key link.
 */
class SaleBannerInfo(
        @SerializedName("link")
        val url: String? = null,
        val id: Int = 0
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact class comparison means a subclass instance never equals this one.
        if (javaClass != other?.javaClass) return false

        other as SaleBannerInfo

        if (url != other.url) return false
        return id == other.id
    }

    override fun hashCode(): Int {
        // A null url contributes 0, so id 5 with no url hashes to 5.
        return (url?.hashCode() ?: 0) * 31 + id
    }
}
