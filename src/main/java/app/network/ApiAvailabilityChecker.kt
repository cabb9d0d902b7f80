/*
 * Probes an API base URL as a Callable: it derives a test-file URL, fetches it synchronously with
 * caching disabled, and returns the original URL on success or throws ApiUnavailableException.
 */
package app.network

import com.dordezo.androidkeepsolidcommon.commonsdk.transport.rotator.ApiUnavailableException
import java.util.concurrent.Callable
import okhttp3.CacheControl
import okhttp3.Request

class ApiAvailabilityChecker(
    private val httpClient: okhttp3.OkHttpClient,
    private val apiUrl: String,
    private val apiVer: String,
    private val tag: String?
) : Callable<ApiAvailabilityChecker.ApiAvailableCheckResult> {
    private val logTag: String = ApiAvailabilityChecker::class.java.simpleName

    data class ApiAvailableCheckResult(val apiUrl: String)

    override fun call(): ApiAvailableCheckResult {
        /**
         * Every occurrence of apiVer is replaced, e.g. host/v1 with apiVer /v1 gives
         * host/checks/test_availability.txt; if apiVer is absent, the URL is unchanged.
         */
        val url = apiUrl.replace(apiVer, "/checks/test_availability.txt")

        val resp = httpClient.newCall(
            Request.Builder()
                .url(url)
                .cacheControl(CacheControl.`Builder`().noCache().noStore().build())
                .tag(tag)
                .build()
        ).execute()
        val body = resp.body?.string()

        // The API counts as available only when the check file starts with '1'
        return if (resp.isSuccessful && body?.firstOrNull() == '1') {
            ApiAvailableCheckResult(apiUrl)
        } else {
            throw ApiUnavailableException("Error response code=${resp.code} body=${body}")
        }
    }

    companion object
}
