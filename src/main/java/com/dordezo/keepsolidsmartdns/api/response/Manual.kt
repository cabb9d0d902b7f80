package com.dordezo.keepsolidsmartdns.api.response

import com.google.gson.annotations.SerializedName

/**
 * One manual: its title and the page it opens.
 */
class Manual(
    @field:SerializedName("name") val name: String,
    @field:SerializedName("link") val link: String
)
