/*
 * Retrofit interface for four endpoints. Each endpoint returns a Call whose body is a BaseResponse
 * envelope around account status, manual list or DNS region list data. Calls run only when the
 * caller executes or enqueues them.
 */
package com.dordezo.keepsolidsmartdns.api.services

import com.dordezo.keepsolidsmartdns.api.response.AccountStatus
import com.dordezo.keepsolidsmartdns.api.response.BaseResponse
import com.dordezo.keepsolidsmartdns.api.response.DNSServer
import com.dordezo.keepsolidsmartdns.api.response.Manual
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface BradaZaService {

    /**
     * The address is sent as a form-encoded ip field, and the response carries the resulting
     * account status.
     */
    @FormUrlEncoded
    @POST("update-ip")
    fun updateUserIp(@Field("ip") ip: String): Call<BaseResponse<AccountStatus>>

    @GET("account-status")
    fun getAccountStatus(): Call<BaseResponse<AccountStatus>>

    @GET("manuals/list")
    fun getManualsList(): Call<BaseResponse<ArrayList<Manual>>>

    @GET("regions/list")
    fun getDnsList(): Call<BaseResponse<ArrayList<DNSServer>>>

}
