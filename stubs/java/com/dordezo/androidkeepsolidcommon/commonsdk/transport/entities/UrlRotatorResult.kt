// Stand-in for the sign-in SDK's URL rotator result: the API hosts found and whether each is
// valid. A Kotlin data class (the rotator uses its positional and named copy), Gson-serialisable.
package com.dordezo.androidkeepsolidcommon.commonsdk.transport.entities

import com.dordezo.androidkeepsolidcommon.commonsdk.transport.rotator.UrlRotator

data class UrlRotatorResult(
    val apiVpValid: Boolean = false,
    val apiVp: String? = null,
    val authSxValid: Boolean = false,
    val authSx: String? = null,
    val apiSxValid: Boolean = false,
    val apiSx: String? = null,
    val apiLiteValid: Boolean = false,
    val apiLite: String? = null,
    val apiFirewallValid: Boolean = false,
    val apiFirewall: String? = null
) {
    /** True when every requested API type has a valid host. */
    fun isUrlsValid(apiTypes: Set<UrlRotator.ROTATOR_API_TYPE>): Boolean = apiTypes.all {
        when (it) {
            UrlRotator.ROTATOR_API_TYPE.DEFAULT -> apiVpValid && authSxValid && apiSxValid
            UrlRotator.ROTATOR_API_TYPE.LITE -> apiLiteValid
            UrlRotator.ROTATOR_API_TYPE.FIREWALL -> apiFirewallValid
        }
    }
}
