package app.scope

import android.content.ComponentCallbacks
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext

/**
 * Receivers that implement KoinComponent use their own getKoin(); any other ComponentCallbacks
 * falls back to GlobalContext.get().
 */
fun ComponentCallbacks.getKoin() = if (this is KoinComponent) this.getKoin() else GlobalContext.get()
