/*
 * Routes each OkHttp request through the current API base URL, adds the access token, and recovers
 * from failures. interceptRequest rebuilds the URL, sends it through proceedRequest, and refreshes
 * the token once when the answer is unauthorized or unavailable. If the call still fails, it hands
 * off to retryWithRotator. That method decides whether the API itself answered or the host was
 * unreachable. In the second case it reissues the request against a base URL that has changed
 * meanwhile, or asks UrlRotator to check endpoints and retries once more with rotation disabled.
 */
package api.bradaza

import app.core.AppPreferences
import app.core.GsonProvider
import app.core.Logger
import app.core.checkResponse
import app.core.isSessionErrorOrUnavailable
import app.core.isUnauthorizedOrUnavailable
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dordezo.androidkeepsolidcommon.commonsdk.api.KSFacade
import com.dordezo.androidkeepsolidcommon.commonsdk.transport.rotator.UrlRotator
import com.dordezo.keepsolidsmartdns.api.response.APIBaseSuccessErrors
import com.dordezo.keepsolidsmartdns.utils.NetworkUtils
import java.io.InterruptedIOException
import java.net.URL
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Holds no per-call state. Each request's state lives in locals and in the rotatorAvailable flag
 * passed down the recursion.
 */
class RotatorInterceptor(
    private val ksFacade: KSFacade,
    private val throwError: Boolean,
    private val preferencesManager: AppPreferences,
    private val networkUtils: NetworkUtils
) : Interceptor {

    private val LOG_TAG = RotatorInterceptor::class.java.simpleName

    /**
     * Only the path and query of the request are kept. Scheme, host and port come from
     * ApiConfig.getBaseUrl() on every call, so a changed base URL is picked up by the next attempt.
     */
    private fun buildRotatorUrl(currentPath: String): String {
        val rotatorResult = URL(ApiConfig.getBaseUrl())
        Logger.debug(LOG_TAG, "getRotatorUrl rotatorResult=$rotatorResult")
        // A base URL without an explicit port gives port -1, which URL.toString leaves out, so no
        // port appears in the rebuilt address.
        return URL(
            rotatorResult.protocol,
            rotatorResult.host,
            rotatorResult.port,
            currentPath
        ).toString().apply {
            Logger.debug(LOG_TAG, "getRotatorUrl fixedRotatorURL=$this")
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        return interceptRequest(chain, true)
    }

    /**
     * rotatorAvailable is true on the first pass and false after a successful rotator check, so
     * that pass returns its failure instead of checking again. A response is returned whenever one
     * was obtained; otherwise the first exception is rethrown.
     */
    private fun interceptRequest(chain: Interceptor.Chain, rotatorAvailable: Boolean): Response {
        // URL.file keeps both path and query, so /v1/user?id=5 survives while scheme, host and
        // port are replaced.
        val currentPath = URL(chain.request().url.toString()).file
        Logger.debug(
            LOG_TAG,
            "intercept currentPath=$currentPath rotatorAvailable=$rotatorAvailable " +
                "session=${ksFacade.accessToken?.let { "***" }}"
        )

        val currentRequestUrl = buildRotatorUrl(currentPath)
        Logger.debug(LOG_TAG, "intercept currentRequestUrl=$currentRequestUrl")

        var response: Response? = null
        var exception: Exception? = null
        try {
            response = proceedRequest(currentRequestUrl, chain)
        } catch (e: Exception) {
            exception = e
            e.printStackTrace()
            Logger.info(
                LOG_TAG,
                "intercept first request error ${e.javaClass.simpleName} ${e.message}"
            )
        }

        if (response != null) {
            // The token is refreshed at most once per pass, and the retried response is not
            // checked for auth errors again.
            if (response.isUnauthorizedOrUnavailable()) {
                Logger.info(LOG_TAG, "sdkApiFacade.refreshToken response.containsAuthError")
                val isTokenRefreshed = try {
                    ksFacade.authorizer.refreshToken()
                    Logger.info(LOG_TAG, "sdkApiFacade.refreshToken token refreshed")
                    true
                } catch (e: Exception) {
                    Logger.info(LOG_TAG, "sdkApiFacade.refreshToken token NOT refreshed")
                    // Only session errors are rethrown, and only when throwError is set. Any other
                    // refresh failure leaves the original response to continue into the rotator
                    // logic.
                    if (e.isSessionErrorOrUnavailable() && throwError) {
                        throw e
                    }
                    false
                }

                if (isTokenRefreshed) {
                    response.close()

                    try {
                        // Saving user info is best effort; a failure here does not stop the retry.
                        preferencesManager.saveUserInfo(ksFacade.accountManager.userInfo)
                    } catch (exc: Exception) {
                        exc.printStackTrace()
                    }

                    response = proceedRequest(currentRequestUrl, chain)
                } else if (throwError) {
                    response.checkResponse()
                }
            }
            Logger.warning(LOG_TAG, "response != null isSuccessful=${response.isSuccessful}")

            // Any non-2xx answer, including one still unauthorized after the refresh, can lead to
            // rotation.
            if (rotatorAvailable && !response.isSuccessful) {
                response = retryWithRotator(chain, currentRequestUrl, response, currentPath)
            }

            if (throwError && response != null) {
                response.checkResponse()
            }
        } else if (rotatorAvailable) {
            // An interrupted request is not retried through the rotator
            if (exception!!.javaClass != InterruptedIOException::class.java) {
                // The class check is exact, so subclasses of InterruptedIOException such as
                // SocketTimeoutException still reach the rotator.
                response = retryWithRotator(chain, currentRequestUrl, response, currentPath)
            }
        }

        // A null response here means the first attempt threw, so exception is set. This happens
        // after an interrupted request, no network, or a failed rotator check.
        if (response == null) throw exception!!

        return response
    }

    private fun proceedRequest(currentRequestUrl: String, chain: Interceptor.Chain): Response {
        Logger.debug(LOG_TAG, "proceed currentRequestUrl=$currentRequestUrl")
        // The token is read again on each attempt, so a retry after a refresh carries the new
        // token.
        val newRequest = chain.request()
            .newBuilder()
            .url(currentRequestUrl)
            .addHeader("X-KS-ACCESS-TOKEN", ksFacade.accessToken.orEmpty())
            .build()

        return chain.proceed(newRequest)
    }

    private fun retryWithRotator(
        chain: Interceptor.Chain,
        currentRequestUrl: String,
        currentResponse: Response?,
        currentPath: String
    ): Response? {
        // Without a network the failure is returned unchanged, since no other host could be
        // reached either.
        if (!networkUtils.isNetworkAvailable()) return currentResponse

        val gson = GsonProvider.createGson()
        // peekBody reads up to 1 MiB without consuming the body, so the response can still be
        // returned to the caller. A null response gives an empty body.
        val body = currentResponse?.peekBody(1048576L)?.string().orEmpty()
        val baseResponseExist: APIBaseSuccessErrors? = try {
            gson.fromJson(body, object : TypeToken<APIBaseSuccessErrors>() {}.type)
        } catch (e: JsonSyntaxException) {
            null // a body that is not JSON, such as an HTML error page, is no API answer
        }

        Logger.debug(LOG_TAG, "proceedWithRotator baseResponseExist=$baseResponseExist")

        // A body with the API's success field means the API itself answered
        if (baseResponseExist?.success != null) {
            return currentResponse
        }

        val currentRotatorUrl = buildRotatorUrl(currentPath)
        Logger.debug(LOG_TAG, "proceedWithRotator currentRotatorUrl=$currentRotatorUrl")
        Logger.debug(LOG_TAG, "proceedWithRotator requestUrl=$currentRequestUrl")

        return when {
            // The base URL no longer matches the one this request used, so another host is already
            // current. The request is reissued with rotation still allowed.
            currentRotatorUrl != currentRequestUrl -> {
                currentResponse?.close()
                interceptRequest(chain, true)
            }
            else -> {
                // Otherwise the rotator checks the default and firewall endpoints. On success the
                // request is reissued once with rotation disabled; on failure the original
                // response, or null, is returned.
                val rotatorCheckResult = UrlRotator.getInstance(rotatorApiTypes).check(true)
                Logger.debug(LOG_TAG, "proceedWithRotator rotatorCheckResult=$rotatorCheckResult")
                if (rotatorCheckResult) {
                    currentResponse?.close()
                    interceptRequest(chain, false)
                } else currentResponse
            }
        }
    }

    companion object {
        /**
         * API types passed to every UrlRotator check made by this interceptor.
         */
        val rotatorApiTypes = setOf(
            UrlRotator.ROTATOR_API_TYPE.DEFAULT,
            UrlRotator.ROTATOR_API_TYPE.FIREWALL
        )
    }
}
