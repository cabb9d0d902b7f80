package api.bradaza

import stubs.server.ServerSetting

/**
 * The app's API servers. The base URL is a setting (system property "ksdns.server.url") and
 * always ends in "/", so Retrofit paths without a leading slash resolve below it.
 */
enum class ApiEndpoint {
    DEFAULT;

    val baseUrl: String
        get() = ServerSetting.baseUrl()
}
