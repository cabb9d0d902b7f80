/*
 * Offers logging hooks whose level methods have empty bodies; because DEBUG is false, logException
 * and logActivityException only print stack traces, and logActivityException always returns false.
 */
package app.core

import com.dordezo.keepsolidsmartdns.scopes.base.BaseActivity

object Logger {

        private val DEBUG = false


        fun logException(tag: String, exception: Exception) {
            exception.printStackTrace()
            if (DEBUG) {
                info(tag, exception.message ?: "exception message NULL")
            }
        }

        // Log output is disabled, so these methods only accept their arguments.
        fun verbose(tag: String, string: String) {
        }

        fun debug(tag: String, string: String) {
        }

        fun info(tag: String, string: String) {
        }

        fun warning(tag: String, string: String) {
        }

        fun logActivityException(baseActivity: BaseActivity?, exception: Exception?): Boolean {
            exception?.printStackTrace()
            return false
        }

}
