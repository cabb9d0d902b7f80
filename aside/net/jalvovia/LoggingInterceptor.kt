/*
 * Logs each OkHttp exchange through a Logger, with the amount of detail set by Level. intercept
 * logs the request before passing it down the chain, times the call, then logs the response, and
 * prefixes every line with tagOf of the request. Header lines go through logHeader, which masks
 * the values of names in redactedHeaders. Bodies are printed only when isPrintable accepts a
 * sample and hasEncodedContent finds no encoding other than identity or gzip.
 */
package net.jalvovia

import java.io.EOFException
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import kc.f_2
import kc.n_2
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.internal.http.HttpHeaders

class LoggingInterceptor : Interceptor {

    /**
     * Levels build on each other: intercept sets logHeaders for HEADERS or BODY, and logBody only
     * for BODY.
     */
    enum class Level {
    NONE,
    BASIC,
    HEADERS,
    BODY
    }

    interface Logger {
    fun log(message: String)
    companion object {
    fun defaultLogger(): Logger = noOpLogger

    private val noOpLogger: Logger = object : Logger {
    override fun log(message: String) {
    }
    }
    }
    }

    /**
     * Defaults to a logger that discards every message.
     */
    private var logger: Logger = Logger.defaultLogger()

    /**
     * Volatile so that a level set on one thread is seen by calls running on other threads.
     */
    @Volatile private var level: Level = Level.NONE

    @Volatile private var redactedHeaders = setOf<String>()

    /**
     * A string template turns a null tag into "null", so untagged requests still get a prefix.
     */
    fun tagOf(req: Request): String = "${req.tag()}"

    /**
     * Returns this so the call can be chained onto construction, as OkHttpExecutor does with
     * Level.BODY.
     */
    fun setLevel(level: Level?): LoggingInterceptor {
    if (level == null) throw NullPointerException(
        "level == null. Use Level.NONE instead.")
    this.level = level
    return this
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
    // Read once so that a concurrent setLevel cannot change the level partway through one
    // exchange.
    val level = this.level
    val request = chain.request()
    if (level == Level.NONE) return chain.proceed(request)
    val logBody = level == Level.BODY
    val logHeaders = logBody || level == Level.HEADERS
    val requestBody = request.body()
    val connection = chain.connection()
    var requestStartMessage =
    "--> ${request.method()} ${request.url()}" +
    if (connection != null) " " + connection.protocol() else ""
    // Only at BASIC is the body size added to the start line, e.g. "--> POST <url> http/1.1
    // (12-byte body)", where -1 means the length is unknown; HEADERS and BODY show a
    // Content-Length line instead.
    if (!logHeaders && requestBody != null) {
    requestStartMessage += " (" + requestBody.contentLength() + "-byte body)"
    }
    logger.log("${tagOf(request)} $requestStartMessage")
    if (logHeaders) {
    // Content type and length come from the body object, because they may be missing from the
    // request's own headers.
    if (requestBody != null) {
      if (requestBody.contentType() != null) {
        logger.log("${tagOf(request)} " + "Content-Type: " +
          requestBody.contentType())
      }
      if (requestBody.contentLength() != -1L) {
        logger.log("${tagOf(request)} " + "Content-Length: " +
          requestBody.contentLength())
      }
    }
    val headers = request.headers()
    for (i in 0 until headers.size()) {
      val name = headers.name(i)
      // Content-Type and Content-Length are logged above.
      if (!"Content-Type".equals(name, ignoreCase = true) &&
        !"Content-Length".equals(name, ignoreCase = true)) {
        logHeader(tagOf(request), headers, i)
      }
    }
    if (!logBody || requestBody == null) {
      logger.log("${tagOf(request)} --> END " + request.method())
    } else if (requestBody.isEncodedBody(request.headers())) {
      logger.log("${tagOf(request)} --> END " + request.method() +
        " (encoded body omitted)")
    } else if (requestBody.isDuplex()) {
        logger.log("${tagOf(request)} --> END " + request.method() +
          " (duplex request body omitted)")
    } else {
        // The body is written into a separate f_2 only for logging; the charset stays UTF-8 when
        // the content type names none.
        val buffer = f_2()
        requestBody.writeTo(buffer)
        var charset: Charset = UTF8
        val contentType = requestBody.contentType()
        if (contentType != null) {
          charset = contentType.charset(charset)!!
        }
        logger.log("${tagOf(request)} ")
        if (buffer.isPrintable()) {
          logger.log("${tagOf(request)} " + buffer.Z(charset))
          logger.log("${tagOf(request)} --> END " + request.method() +
            " (" + requestBody.contentLength() + "-byte body)")
        } else {
          logger.log("${tagOf(request)} --> END " + request.method() +
            " (binary " + requestBody.contentLength() + "-byte body omitted)")
        }
    }
    }
    // The timing covers the rest of the chain and the network, not the request logging above.
    val startNs = System.nanoTime()
    val response: Response
    try {
    response = chain.proceed(request)
    } catch (e: Exception) {
    logger.log("${tagOf(request)} <-- HTTP FAILED: $e")
    throw e
    }
    val tookMs = TimeUnit.NANOSECONDS.toMillis(
    System.nanoTime() - startNs).toLong()
    val responseBody = response.body()!!
    val contentLength = responseBody.contentLength()
    // A content length of -1 means the size is unknown, for example with a chunked response.
    val bodySize = if (contentLength != -1L) "$contentLength-byte" else
        "unknown-length"
    // Example: "<-- 200 OK <url> (35ms, 512-byte body)". The reason phrase and its space are
    // dropped when it is empty, and the size appears only at BASIC.
    logger.log("${tagOf(request)} <-- " + response.code() + (
    if (response.message().isEmpty()) "" else
        ' ' + response.message()).toString() + ' ' + response.request().url() +
    " (" + tookMs + "ms" + (if (!logHeaders) ", $bodySize body" else "") + ")")
    if (logHeaders) {
    val headers = response.headers()
    for (i in 0 until headers.size()) {
      logHeader(tagOf(request), headers, i)
    }
    // hasBody is false for bodiless responses such as HEAD or 204, so nothing is read for them.
    if (!logBody || !HttpHeaders.hasBody(response)) {
      logger.log("${tagOf(request)} <-- END HTTP")
    } else if (response.isEncodedBody(response.headers())) {
      logger.log("${tagOf(request)} <-- END HTTP (encoded body omitted)")
    } else {
      val source = responseBody.source()
      source.j(Long.MAX_VALUE) // Buffer the entire body.
      // Later reads work on clone() or on a new f_2, which leaves the data taken from source
      // available to whoever consumes the response.
      var buffer: f_2 = source.i()
      var gzippedLength: Long? = null
      val contentEncoding: String? = response.headers()["Content-Encoding"]
      // For gzip, gzippedLength keeps the stored size, and buffer is refilled from n_2 over a
      // clone. The end line then reports both sizes, e.g. "(2048-byte, 512-gzipped-byte body)".
      if ("gzip".equals(contentEncoding, ignoreCase = true)) {
        gzippedLength = buffer.size()
        n_2(buffer.clone()).use { gzippedResponseBody ->
          buffer = f_2()
          buffer.o0(gzippedResponseBody)
        }
      }
      var charset: Charset = UTF8
      val contentType = responseBody.contentType()
      if (contentType != null) {
        charset = contentType.charset(charset)!!
      }
      // A body that fails the printable check ends logging early, and the response is returned as
      // is.
      if (!buffer.isPrintable()) {
        logger.log("${tagOf(request)} ")
        logger.log("${tagOf(request)} " + "<-- END HTTP (binary " +
          buffer.size() + "-byte body omitted)")
        return response
      }
      // A declared length of zero skips the blank line and the body text, but an unknown length of
      // -1 still prints them.
      if (contentLength != 0L) {
        logger.log("${tagOf(request)} ")
        logger.log("${tagOf(request)} " + buffer.clone().Z(charset))
      }
      if (gzippedLength != null) {
        logger.log("${tagOf(request)} <-- END HTTP (" + buffer.size() +
          "-byte, " + gzippedLength + "-gzipped-byte body)")
      } else {
        logger.log("${tagOf(request)} <-- END HTTP (" +
          buffer.size() + "-byte body)")
      }
    }
    }
    return response
    }

    /**
    * Returns true if the body in question probably contains human readable
    * text. Uses a small sample of code points to detect unicode control
    * characters commonly used in binary file signatures.
    */
    fun f_2.isPrintable(): Boolean {
    try {
    val prefix = f_2()
    // Samples at most 64 bytes: a 10-byte body gives 10 and a 500-byte body gives 64.
    val byteCount = if (size() < 64L) size() else 64L
    h(prefix, 0, byteCount)
    var closure = 0
    // Reads at most 16 code points, because closure counts from 1 to 16 and the loop stops once it
    // passes 15. Any control character that is not whitespace, such as NUL, marks the data as
    // binary.
    do {
      if (prefix.C()) break
      closure += 1
      val codePoint: Int = prefix.R()
      if (Character.isISOControl(codePoint) && !
          Character.isWhitespace(codePoint)) return false
    } while (closure <= 15)
    return true
    } catch (_: EOFException) {
    return false // Truncated UTF-8 sequence.
    }
    }

    fun logHeader(tag: String, headers: Headers, i: Int) {
    // Redaction is an exact, case-sensitive set lookup on the header name as sent.
    val value = if (headers.name(i) in redactedHeaders) "██" else
        headers.value(i)
    logger.log("$tag ${headers.name(i)}: $value")
    }

    /**
     * A missing Content-Encoding, or identity or gzip in any case, counts as not encoded. Any
     * other value, e.g. br, causes the body to be omitted.
     */
    private fun Headers.hasEncodedContent(): Boolean {
    this["Content-Encoding"]?.let { contentEncoding ->
    if (!contentEncoding.equals("identity", true) &&
      !contentEncoding.equals("gzip", true)) {
      return true
    }
    }
    return false
    }

    /**
     * Both overloads ignore their receiver and decide from the headers alone.
     */
    private fun RequestBody.isEncodedBody(headers: Headers): Boolean {
    return headers.hasEncodedContent()
    }

    private fun Response.isEncodedBody(headers: Headers): Boolean {
    return headers.hasEncodedContent()
    }

    companion object {
    private val UTF8: Charset = Charsets.UTF_8
    }
}
