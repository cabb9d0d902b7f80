/*
 * Wraps an optional string-keyed map, a fresh ConcurrentHashMap by default.
 */
package koin.definition

import java.util.concurrent.ConcurrentHashMap

data class Properties(val data: MutableMap<String, Any>? = ConcurrentHashMap())
