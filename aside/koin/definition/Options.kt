/*
 * Holds two mutable definition flags, both false unless given otherwise.
 */
package koin.definition

data class Options(
    var isCreatedAtStart: Boolean = false,
    var override: Boolean = false
)
