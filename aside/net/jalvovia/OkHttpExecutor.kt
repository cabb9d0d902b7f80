/*
 * Runs an ApiRequest synchronously over OkHttp and turns the result into an HttpResponse. One base
 * client holds the logging interceptor at BODY level, an event listener factory, no cache and
 * 30-second timeouts. Each call copies that client with the request's own timeout. execute takes
 * its URL from UrlRotator2, copies headers, sets the method through applyMethod and tags the
 * request so its log lines get a prefix.
 */
package net.jalvovia

import api.ApiRequest
import api.HeaderEntry
import java.io.InputStream
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import rotator.UrlRotator2

internal class OkHttpExecutor : HttpExecutor() {

  private val logTag = OkHttpExecutor::class.java.simpleName

  companion object {
  }

  private val client =
    OkHttpClient.Builder()
      .addInterceptor(
        LoggingInterceptor().setLevel(LoggingInterceptor.Level.BODY)
      )
      .eventListenerFactory(HttpEventListener.EventListenerFactory())
      .cache(null)
      .connectTimeout(30000L, TimeUnit.MILLISECONDS)
      .readTimeout(30000L, TimeUnit.MILLISECONDS)
      .writeTimeout(30000L, TimeUnit.MILLISECONDS)
      .build()

  override fun execute(
    request: ApiRequest<*>,
    additionalHeaders: Map<String, String>
  ): HttpResponse {
    // newBuilder keeps the base client's interceptor, listener and connection pool, and changes
    // only the three timeouts for this call.
    val client = client.newBuilder().apply {
      connectTimeout(request.timeoutMillis, TimeUnit.MILLISECONDS)
      readTimeout(request.timeoutMillis, TimeUnit.MILLISECONDS)
      writeTimeout(request.timeoutMillis, TimeUnit.MILLISECONDS)
    }.build()

    val builder = Request.Builder()

    val currentRotatorUrl =
      try {
        // Any exception from the rotator counts as having no URL, so the request falls back to
        // request.url.
        UrlRotator2.toUrl(UrlRotator2.select(request.host, request.url))
      } catch (exception: Exception) {
        null
      }

    // Prefer the rotator's current URL; fall back to the request's own URL.
    currentRotatorUrl?.takeIf { it.isNotEmpty() }?.let {
      builder.url(it)
    } ?: run {
      builder.url(request.url)
    }

    // addHeader appends, so a name found in both maps is sent twice rather than replaced.
    for (key in request.headers.keys) {
      request.headers[key]?.let {
        builder.addHeader(key, it)
      }
    }

    for (key in additionalHeaders.keys) {
      additionalHeaders[key]?.let {
        builder.addHeader(key, it)
      }
    }

    applyMethod(builder, request)

    // noCache forces network validation and noStore forbids storing the response. The tag becomes
    // the prefix of every line that LoggingInterceptor writes.
    val call: Call = client.newCall(
      builder.cacheControl(
        CacheControl.Builder().noCache().noStore().build()
      ).tag(
        request.tag
      ).build()
    )

    val okHttpResponse = call.execute()

    val code = okHttpResponse.code()
    // The stream is returned unread and is not closed here, so the holder of the HttpResponse must
    // close it. A missing body gives a null stream and a length of 0, while an unknown length
    // stays -1.
    val inputStream: InputStream? = okHttpResponse.body()?.byteStream()
    val contentLength = okHttpResponse.body()?.contentLength() ?: 0L
    val headers = okHttpResponse.headers()
    val convertedHeaders = convertHeaders(headers)

    return HttpResponse(
      code,
      convertedHeaders,
      contentLength.toInt(),
      inputStream
    )
  }

  /**
   * Keeps header order and repeated names, with one entry per name-value pair.
   */
  fun convertHeaders(headers: Headers): List<HeaderEntry> {
    val convertedHeaders = mutableListOf<HeaderEntry>()

    for (i in 0 until headers.size()) {
      val name = headers.name(i)
      val value = headers.value(i)

      val entry = HeaderEntry(name, value)
      convertedHeaders.add(entry)
    }

    return convertedHeaders
  }

  /**
   * Returns null when the request has no body.
   */
  fun ApiRequest<*>.buildRequestBody(): RequestBody? {
    return body?.let {
      RequestBody.create(MediaType.parse(this.mediaType), it)
    }
  }

  /**
   * Closes idle pooled connections; the per-call clients made by newBuilder share this pool.
   */
  fun clearConnectionPool() {
    client.connectionPool().evictAll()
  }

  fun applyMethod(builder: Request.Builder, request: ApiRequest<*>) {
    // Maps numeric codes to HTTP methods; any other code throws IllegalStateException.
    when (request.method) {
      // Legacy method type: POST when a body is present, otherwise left unset.
      -1 -> {
        // Request.Builder defaults to GET, so a legacy request without a body is sent as GET.
        val body = request.body ?: return
        builder.post(RequestBody.create(MediaType.parse(request.mediaType), body))
      }
      0 -> {
        builder.get()
      }
      1 -> {
        builder.post(request.buildRequestBody())
      }
      2 -> {
        builder.put(request.buildRequestBody())
      }
      3 -> {
        builder.delete(request.buildRequestBody())
      }
      4 -> {
        builder.head()
      }
      5 -> {
        builder.method("OPTIONS", null)
      }
      6 -> {
        builder.method("TRACE", null)
      }
      7 -> {
        builder.patch(request.buildRequestBody())
      }
      else ->
        error("Unknown method type.")
    }
  }
}
