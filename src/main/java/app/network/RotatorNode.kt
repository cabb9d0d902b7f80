/*
 * Gson-mapped record for one rotator entry: a required domain plus optional endpoint strings, each
 * read from the JSON key named in its SerializedName annotation.
 */
package app.network

import com.google.gson.annotations.SerializedName

data class RotatorNode(
    @SerializedName("domain")
    var domain: String,

    @SerializedName("api_vp")
    var apiVp: String?,

    @SerializedName("auth_sx")
    var authSx: String?,

    @SerializedName("api_sx")
    var apiSx: String?,

    @SerializedName("api_lite")
    var apiLite: String?,

    @SerializedName("api_fw")
    var apiFirewall: String?

) {
    /**
     * Lists all six fields in declaration order.
     */
    override fun toString(): String {
        return "RotatorNode(domain=$domain, " +
            "apiVp=$apiVp, " +
            "authSx=$authSx, " +
            "apiSx=$apiSx, " +
            "apiLite=$apiLite, " +
            "apiFirewall=$apiFirewall)"
    }
}
