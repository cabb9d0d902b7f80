/*
 * Exposes a store type fixed at GooglePlay, since only this class may set it, and logs that value
 * as a warning when constructed.
 */
package app.navigation

import android.content.Context
import app.core.Logger
import javax.inject.Inject

class StoreManager @Inject constructor(private val context: Context) {

    private val logTag: String = StoreManager::class.java.simpleName

    var storeType = StoreType.GooglePlay
        private set

    init {
        Logger.warning(logTag, "Store type:$storeType")
    }

    enum class StoreType {
        GooglePlay,
        WebStore,
        Amazon
    }
}
