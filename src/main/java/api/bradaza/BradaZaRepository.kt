/*
 * Fetches and caches the account, DNS, manual, banner and purchase data for the app, talking to
 * the backend in two ways: Retrofit services over one shared OkHttpClient, and the KSFacade
 * request builder and transport. Each public Rx method wraps a blocking private method in a
 * deferred Single on the default schedulers, so no network work starts until subscription. DNS
 * servers and manuals are kept in memory after the first non-empty load, while account status, DNS
 * addresses and the sales banner are also written to AppPreferences. The repository registers
 * itself as a network listener and drops pooled connections when the network changes or requests
 * are cancelled.
 */
package api.bradaza

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade
import com.dordezo.androidkeepsolidcommon.commonsdk.api.exceptions.KSException
import com.dordezo.androidkeepsolidcommon.commonsdk.entities.KSPurchaseItem
import com.dordezo.androidkeepsolidcommon.commonsdk.protocol.KSDefaultResponse
import com.dordezo.keepsolidsmartdns.api.response.APIBaseResponse
import com.dordezo.keepsolidsmartdns.api.response.APIBaseSuccessErrors
import com.dordezo.keepsolidsmartdns.api.response.APIPurchaseSDK
import com.dordezo.keepsolidsmartdns.api.response.AccountStatus
import com.dordezo.keepsolidsmartdns.api.response.DNSServer
import com.dordezo.keepsolidsmartdns.api.response.Manual
import com.dordezo.keepsolidsmartdns.api.response.SalesBannerInfo
import com.dordezo.keepsolidsmartdns.api.services.RetrofitService
import app.core.AppPreferences
import app.core.GsonProvider
import app.core.Logger
import app.core.NetworkListener
import app.core.OptionalValue
import app.core.SchedulerProvider
import app.core.optionalOf
import app.navigation.StoreManager
import app.navigation.StoreManager.StoreType
import com.dordezo.keepsolidsmartdns.utils.NetworkUtils
import io.reactivex.Single
import okhttp3.OkHttpClient
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * networkUtils is not stored: it is only used while constructing, to build the HTTP client and to
 * register this instance as a listener in init.
 */
class BradaZaRepository(
    private val preferences: AppPreferences,
    private val buildInfo: StoreManager,
    val ksFacade: KSFacade,
    networkUtils: NetworkUtils
) : NetworkListener {

    private val logTag = BradaZaRepository::class.java.simpleName

    companion object {

        /**
         * Returns the unbuilt builder so callers can add more settings before build(). The
         * throwError flag is passed through to RotatorInterceptor unchanged.
         */
        fun createClientBuilder(
            ksFacade: KSFacade,
            throwError: Boolean = true,
            preferencesManager: AppPreferences,
            networkUtils: NetworkUtils
        ): OkHttpClient.Builder {
            // The HTTP cache is off and every timeout is 30 seconds.
            return OkHttpClient.Builder()
                .addInterceptor(RotatorInterceptor(ksFacade, throwError, preferencesManager, networkUtils))
                .cache(null)
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
        }
    }

    /**
     * One Retrofit service per base URL, created on first use by getService and reused afterwards.
     */
    private var retrofitServices = HashMap<String, RetrofitService>()
    /**
     * Every Retrofit service shares this client, so cancelRequests and connection eviction act on
     * all Retrofit calls at once.
     */
    private val okHttpClient = createClientBuilder(ksFacade, preferencesManager = preferences, networkUtils = networkUtils).build()

    /**
     * An empty list means "not loaded yet", so a successful load that returns no items will be
     * fetched again on the next call.
     */
    private var manuals = ArrayList<Manual>()
    private var dnsServers = ArrayList<DNSServer>()

    init {
        networkUtils.addListener(this)
    }

    /**
     * Runs eviction on a new thread so the caller, such as a network callback, does not wait for
     * sockets to close.
     */
    private fun evictConnectionsAsync() {
        Thread { okHttpClient.connectionPool.evictAll() }.start()
    }

    /**
     * Sorts by descending priority because the arguments are swapped in compareValues: priorities
     * 1, 5, 3 come out as 5, 3, 1.
     */
    internal class DnsPriorityComparator : Comparator<DNSServer> {

        override fun compare(dns1: DNSServer, dns2: DNSServer): Int {
            val priority1 = dns1.priority
            val priority2 = dns2.priority
            return compareValues(priority2, priority1)
        }
    }

    /**
     * For a non-2xx response, reads the error body as an APIBaseResponse and throws a KSException
     * with the server message and HTTP code. If the body is missing, so that Gson returns null, or
     * it has no message, the transport's localized exception for that code is thrown instead.
     */
    private fun checkResponse(response: Response<out Any?>) {
        if (response.isSuccessful) return
        val type = TypeToken.getParameterized(APIBaseResponse::class.java, Void::class.java).type
        val errors: APIBaseSuccessErrors? =
            Gson().fromJson<APIBaseResponse<Void>>(response.errorBody()?.string(), type)
        val message = errors?.message
        if (message.isNullOrEmpty()) {
            throw ksFacade.requestTransport.getLocalizedException(response.code())
        } else {
            throw KSException(KSDefaultResponse(response.code(), message))
        }
    }

    /**
     * Single.defer makes the blocking request run at subscription time on the schedulers from
     * defaultSingleSchedulers, not when this method is called.
     */
    fun clickBannerRx(salesBannerInfo: SalesBannerInfo): Single<Boolean> {
        return Single.defer { Single.just(clickBanner(salesBannerInfo)) }
            .compose(SchedulerProvider.defaultSingleSchedulers())
    }

    /**
     * Sends the banner id as a string on an authenticated request. Any response that does not
     * throw counts as success. KSException is rethrown as is, and a JSONException becomes the
     * localized exception for code 1000.
     */
    private fun clickBanner(salesBannerInfo: SalesBannerInfo): Boolean {
        val request = ksFacade.requestBuilder.buildDordeZoAPIRequest("clickbanner")
        request.setUseAccessToken(true)
        request.putParameterObject("id", "" + salesBannerInfo.id)
        val dordeZoRequestTransport = ksFacade.requestTransport
        return try {
            val response = dordeZoRequestTransport.sendRequest(request)
            Logger.verbose(logTag, "Banner info response: " + response.responseCode + "\n" + response.responseMessage)
            true
        } catch (e: KSException) {
            e.printStackTrace()
            throw e
        } catch (e: JSONException) {
            e.printStackTrace()
            throw dordeZoRequestTransport.getLocalizedException(1000)
        }
    }

    fun fetchDnsListRx(): Single<ArrayList<DNSServer>> {
        return Single.defer { Single.just(fetchDnsList()) }
            .compose(SchedulerProvider.defaultSingleSchedulers())
    }

    /**
     * Returns the cached list when it is non-empty. Otherwise it loads the list, sorts it by
     * priority and saves the first two IPv4 addresses to preferences. A null body or data fails
     * with a NullPointerException after checkResponse has passed.
     */
    private fun fetchDnsList(): ArrayList<DNSServer> {
        if (dnsServers.isNotEmpty()) return dnsServers
        val response = getService(ApiEndpoint.DEFAULT.baseUrl).getDnsList().execute()
        checkResponse(response)
        dnsServers = response.body()!!.data!!
        if (dnsServers.size > 1) dnsServers.sortWith(DnsPriorityComparator())
        // With one server, the primary DNS is its address and the secondary is cleared to null.
        // With an empty list, both are cleared.
        preferences.setPrimaryDns(if (dnsServers.isNotEmpty()) dnsServers[0].ipv4 else null)
        preferences.setSecondaryDns(if (dnsServers.size > 1) dnsServers[1].ipv4 else null)
        return dnsServers
    }

    fun fetchPurchasesRx(purchasePlatform: String): Single<List<APIPurchaseSDK>> {
        return Single.defer { Single.just(fetchPurchases(purchasePlatform)) }
            .compose(SchedulerProvider.defaultSingleSchedulers())
    }

    /**
     * Asks for the purchases of the "bradaza" product on the given platform and parses each
     * element of the "purchases" array with Gson. Unlike the banner methods, a JSON parse failure
     * is not mapped to a localized exception; it reaches the Single as an error.
     */
    private fun fetchPurchases(purchasePlatform: String): List<APIPurchaseSDK> {
        val request = ksFacade.requestBuilder.buildDordeZoAPIRequest("purchases_by_services")
        request.putParameterObject("product", "bradaza")
        request.putParameterObject("purchase_platform", purchasePlatform)
        request.putParameterObject("show_md_bundle", "1")
        request.putParameterObject("upgrade_md_lifetime_flow", "1")
        val response = ksFacade.requestTransport.sendRequest(request)
        val jsonArray = JSONObject(response.responseMessage).getJSONArray("purchases")
        val arrayList = java.util.ArrayList<APIPurchaseSDK>()
        jsonArray.apply {
            val length: Int = length()
            for (i in 0 until length) {
                arrayList.add(
                    GsonProvider.createGson().fromJson(optJSONObject(i).toString(), APIPurchaseSDK::class.java)
                )
            }
        }
        return arrayList
    }

    /**
     * A cache miss builds the service with a Gson converter on the shared client and stores it
     * under baseUrl.
     */
    private fun getService(baseUrl: String): RetrofitService {
        return retrofitServices[baseUrl] ?: Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build().create(RetrofitService::class.java)
            .also { retrofitServices[baseUrl] = it }
    }

    /**
     * Loads and caches the same way as fetchDnsList, but does not sort and writes nothing to
     * preferences.
     */
    private fun fetchManuals(): ArrayList<Manual> {
        if (manuals.isNotEmpty()) return manuals
        val response = getService(ApiEndpoint.DEFAULT.baseUrl).getManualsList().execute()
        checkResponse(response)
        manuals = response.body()!!.data!!
        return manuals
    }

    fun fetchManualsRx(): Single<ArrayList<Manual>> {
        return Single.defer { Single.just(fetchManuals()) }
            .compose(SchedulerProvider.defaultSingleSchedulers())
    }

    /**
     * When logged in but the stored account status or user info is missing, setup is incomplete.
     * Otherwise it depends only on whether DNS servers are cached, so no token and a loaded DNS
     * list gives false.
     */
    fun isSetupIncomplete(): Boolean {
        return if (ksFacade.accessToken != null && (preferences.getAccountStatus() == null || preferences.loadUserInfo() == null))
            true
        else
            dnsServers.isEmpty()
    }

    /**
     * Sends "AndroidStandalone" for web-store builds and "AndroidStore" otherwise. Whatever
     * banner.data holds after parsing is saved to preferences.
     */
    private fun fetchBanner(): OptionalValue<SalesBannerInfo> {
        val request = ksFacade.requestBuilder.buildDordeZoAPIRequest("getbanner").apply {
            putParameterObject("store_type", if (buildInfo.storeType == StoreType.WebStore) "AndroidStandalone" else "AndroidStore")
        }
        val banner: OptionalValue<SalesBannerInfo>
        try {
            banner = GsonProvider.createGson()
                    .fromJson(ksFacade.requestTransport.sendRequest(request).responseMessage, SalesBannerInfo::class.java)
                    .optionalOf()
        } catch (e: KSException) {
            e.printStackTrace()
            throw e
        }
        preferences.saveSalesBanner(banner.data)
        return banner
    }

    /**
     * Get sales banner
     */
    fun fetchBannerRx(): Single<OptionalValue<SalesBannerInfo>> {
        // fromCallable defers the call in the same way as the Single.defer wrappers above.
        return Single.fromCallable { fetchBanner() }
            .compose(SchedulerProvider.defaultSingleSchedulers())
    }

    fun updateUserIpRx(ip: String): Single<AccountStatus> {
        return Single.defer { Single.just(updateUserIp(ip)) }
            .compose(SchedulerProvider.defaultSingleSchedulers())
    }

    /**
     * Only whitelistedIp is copied into the stored status, and the full server data is returned.
     * If no status is stored, saveAccountStatus receives null.
     */
    private fun updateUserIp(ip: String): AccountStatus {
        val response = getService(ApiEndpoint.DEFAULT.baseUrl).updateUserIp(ip).execute()
        checkResponse(response)

        val status = preferences.getAccountStatus()
        status?.apply {
            whitelistedIp = response.body()!!.data!!.whitelistedIp
        }
        preferences.saveAccountStatus(status)

        return response.body()!!.data!!
    }

    fun viewBannerRx(salesBannerInfo: SalesBannerInfo): Single<Boolean> {
        return Single.defer { Single.just(viewBanner(salesBannerInfo)) }
            .compose(SchedulerProvider.defaultSingleSchedulers())
    }

    /**
     * Same flow and error mapping as clickBanner, but it records a view on the "viewbanner"
     * endpoint.
     */
    private fun viewBanner(salesBannerInfo: SalesBannerInfo): Boolean {
        val request = ksFacade.requestBuilder.buildDordeZoAPIRequest("viewbanner")
        request.setUseAccessToken(true)
        request.putParameterObject("id", "" + salesBannerInfo.id)
        val dordeZoRequestTransport = ksFacade.requestTransport
        return try {
            val response = dordeZoRequestTransport.sendRequest(request)
            Logger.verbose(logTag, "Banner info response: " + response.responseCode + "\n" + response.responseMessage)
            true
        } catch (e: KSException) {
            e.printStackTrace()
            throw e
        } catch (e: JSONException) {
            e.printStackTrace()
            throw dordeZoRequestTransport.getLocalizedException(1000)
        }
    }

    /**
     * Unless onlyStatus is set, the DNS list and the banner are loaded in sequence after the
     * status. Their results are discarded by map { ds }, so the status passes through, but an
     * error from either one fails the whole Single.
     */
    fun getAccountStatus(onlyStatus: Boolean = false): Single<AccountStatus> {
        var single = Single.defer { Single.just(fetchAccountStatus()) }
        if (!onlyStatus) {
            single = single.flatMap { ds -> fetchDnsListRx().map { ds } }
                .flatMap { ds -> fetchBannerRx().map { ds } }
        }
        return single.compose(SchedulerProvider.defaultSingleSchedulers())
    }

    /**
     * Saves the status to preferences before returning it; isSetupIncomplete depends on this saved
     * value.
     */
    private fun fetchAccountStatus(): AccountStatus {
        val response = getService(ApiEndpoint.DEFAULT.baseUrl).getAccountStatus().execute()
        checkResponse(response)
        val accountStatus = response.body()!!.data!!
        preferences.saveAccountStatus(accountStatus)
        return accountStatus
    }

    fun validatePurchaseRx(item: KSPurchaseItem): Single<Boolean> {
        return Single.defer { Single.just(validatePurchase(item)) }
            .compose(SchedulerProvider.defaultSingleSchedulers())
    }

    /**
     * Becomes true only after fetchDnsList has cached a non-empty list.
     */
    fun hasDnsServers(): Boolean {
        return dnsServers.isNotEmpty()
    }

    /**
     * Validates through the facade's purchase manager with the "google_play_purch" platform string
     * and rethrows KSException after logging it.
     */
    private fun validatePurchase(item: KSPurchaseItem): Boolean {
        return try {
            ksFacade.purchaseManager.validatePurchaseItem(item, "google_play_purch")
        } catch (e: KSException) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Drops pooled connections so that later requests open new sockets on the new network.
     */
    override fun onNetworkChanged() {
        evictConnectionsAsync()
    }

    /**
     * Cancels queued and running calls on the shared client's dispatcher, so blocked execute()
     * calls end with an error, and then drops the pooled connections.
     */
    fun cancelRequests() {
        okHttpClient.dispatcher.cancelAll()
        evictConnectionsAsync()
    }

}
