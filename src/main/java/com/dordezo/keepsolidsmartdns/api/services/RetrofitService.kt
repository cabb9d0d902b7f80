/*
 * Retrofit endpoints of the service API; each returns an unexecuted Call whose body parses into
 * APIBaseResponse wrapping the typed payload.
 */
package com.dordezo.keepsolidsmartdns.api.services

import com.dordezo.keepsolidsmartdns.api.response.APIBaseResponse
import com.dordezo.keepsolidsmartdns.api.response.AccountStatus
import com.dordezo.keepsolidsmartdns.api.response.DNSServer
import com.dordezo.keepsolidsmartdns.api.response.Manual
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface RetrofitService {

    /**
     * Sends ip as a form-encoded body field; the relative paths resolve against the client's base
     * URL.
     */
    @FormUrlEncoded
    @POST("update-ip")
    fun updateUserIp(@Field("ip") ip: String): Call<APIBaseResponse<AccountStatus>>

    @GET("account-status")
    fun getAccountStatus(): Call<APIBaseResponse<AccountStatus>>

    @GET("manuals/list")
    fun getManualsList(): Call<APIBaseResponse<ArrayList<Manual>>>

    @GET("regions/list")
    fun getDnsList(): Call<APIBaseResponse<ArrayList<DNSServer>>>
}
