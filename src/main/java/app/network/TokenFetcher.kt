/*
 * Fetches the body of tokenUrl with one synchronous, uncached GET; as a Callable it returns the
 * body on a 2xx status and throws TokenRequestException carrying the code and body otherwise.
 */
package app.network

import com.dordezo.androidkeepsolidcommon.commonsdk.transport.rotator.TokenRequestException
import java.util.concurrent.Callable
import okhttp3.CacheControl
import okhttp3.Request

class TokenFetcher(
    private val httpClient: okhttp3.OkHttpClient,
    private val tokenUrl: String
) : Callable<String> {

    private val logTag: String = TokenFetcher::class.java.simpleName


    override fun call(): String {
        val response = httpClient.newCall(
            Request.Builder()
                .url(tokenUrl)
                .cacheControl(CacheControl.`Builder`().noCache().noStore().build())
                .build()
        ).execute()
        val body = response.body?.string()

        return if (response.isSuccessful) {
            // The !! operator throws NullPointerException when a successful response has a null
            // body.
            body!!
        } else {
            throw TokenRequestException("Response code=${response.code} body=${body}")
        }
    }
}
