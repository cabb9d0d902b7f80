/*
 * Marker interface whose companion empty() always returns null rather than an instance.
 */
package app.core

interface ProviderHolder {
    companion object {
        fun empty(): ProviderHolder? = null
    }
}
