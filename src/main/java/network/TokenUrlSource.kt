package network

/**
 * Addresses the URL rotator may download a fresh host token from. None are configured in this
 * build, so the rotator keeps to its built-in token and never makes a token request.
 */
object TokenUrlSource {
    fun getTokenUrls(): List<String> = emptyList()
}
