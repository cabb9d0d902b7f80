/*
 * Gson wrapper around an optional list of service names read from "md_services".
 */
package com.dordezo.keepsolidsmartdns.api.response

import com.google.gson.annotations.SerializedName

class APIPurchaseServicesSDK(@field:SerializedName("md_services") val mdServices: ArrayList<String>?)
