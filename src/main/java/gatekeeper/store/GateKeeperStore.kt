package gatekeeper.store

import java.util.concurrent.ConcurrentHashMap

/**
 * GateKeeperStore keeps GateKeeper values per application in memory.
 */
internal class GateKeeperStore {
    val gateKeepersByApp: MutableMap<String, MutableMap<String, GateKeeper>> =
        ConcurrentHashMap<String, MutableMap<String, GateKeeper>>()

    /**
     * Gets all gatekeepers for an application.
     *
     * @param appId The application ID.
     * @return A list of all GateKeeper values for the given application, or null if none are stored.
     */
    fun getGateKeepers(appId: String): List<GateKeeper>? {
        // Null if the app was never stored; an empty list if it was stored with none. The result
        // is a snapshot copy.
        return gateKeepersByApp[appId]?.values?.toList()
    }

    /**
     * Stores all application gate keepers.
     *
     * @param appId             The application ID.
     * @param gateKeeperList All GateKeeper values to be stored for the application.
     */
    fun putGateKeepers(appId: String, gateKeeperList: List<GateKeeper>) {
        // A fresh map replaces the old set, so names missing from the new list are dropped. With
        // duplicate names, the last one wins.
        val gateKeepers = ConcurrentHashMap<String, GateKeeper>()
        for (gateKeeper in gateKeeperList) {
            gateKeepers[gateKeeper.name] = gateKeeper
        }

        // The map is filled before it is published, so readers see either the old set or the
        // complete new one.
        gateKeepersByApp[appId] = gateKeepers
    }
}
