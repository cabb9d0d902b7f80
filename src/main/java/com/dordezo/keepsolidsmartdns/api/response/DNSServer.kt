/*
 * Gson model describing one DNS server by its country, continent, IPv4 address and priority.
 */
package com.dordezo.keepsolidsmartdns.api.response

import com.google.gson.annotations.SerializedName

class DNSServer(
    @field:SerializedName("country_name") val countryName: String,
    val priority: Int,
    @field:SerializedName("ip_v4") val ipv4: String,
    @field:SerializedName("continent_name") val continentName: String
)
