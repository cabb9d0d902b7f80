/*
 * Holds a global ready flag, set by markReady, and a class-name tag.
 */
package core.state

object AppState {
    @JvmField var ready: Boolean = false
    @JvmField val TAG: String? = AppState::class.java.canonicalName
    @JvmStatic fun markReady() { ready = true }
}
