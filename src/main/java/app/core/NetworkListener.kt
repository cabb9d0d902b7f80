package app.core

/**
 * Told by NetworkUtils that connectivity changed; the call carries no payload.
 */
interface NetworkListener {
    fun onNetworkChanged()
}
