package gatekeeper.store

/**
 * Represents an individual GateKeeper value.
 */
data class GateKeeper(
    val name: String,
    val value: Boolean
)
