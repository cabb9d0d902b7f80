/*
 * Wraps any receiver, null included, in an OptionalValue.
 */
package app.core

fun <T> T.optionalOf(): OptionalValue<T> {
    return OptionalValue(this)
}
