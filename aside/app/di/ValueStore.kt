/*
 * Shares values by string key in a concurrent map that rejects null values.
 */
package app.di

import java.util.concurrent.ConcurrentHashMap

class ValueStore {
    val values: MutableMap<String, Any> = ConcurrentHashMap()
}
