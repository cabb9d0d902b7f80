/*
 * Keeps one process-wide b_2 application that has to be set before it is read: a second set throws
 * KoinAppAlreadyStartedException, and a read before any set throws IllegalStateException.
 */
package koin.global

import org.koin.core.error.KoinAppAlreadyStartedException
import rc.b_2

object GlobalKoin {
    private var application: b_2? = null

    @JvmStatic
    fun setApplication(koinApplication: b_2) {
        // Only one application may be started
        if (application != null) {
            throw KoinAppAlreadyStartedException("A Koin Application has already been started")
        }
        application = koinApplication
    }

    @JvmStatic
    fun getApplication(): b_2 {
        return application ?: error("KoinApplication has not been started")
    }
}
