package api.bradaza

/**
 * The base URL RotatorInterceptor sends each request to; read on every call, so a changed setting
 * is picked up by the next request.
 */
object ApiConfig {
    fun getBaseUrl(): String = ApiEndpoint.DEFAULT.baseUrl
}
