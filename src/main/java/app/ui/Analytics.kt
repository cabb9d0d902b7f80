/*
 * Fans out event names to listeners held in a CopyOnWriteArrayList inside one shared instance,
 * reached through getInstance. A listener can be added while an event is being dispatched without
 * error, because each forEach walks a snapshot of the list.
 */
package app.ui

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands each logged event to every registered listener.
 */
class Analytics private constructor() {

    interface EventListener {
        fun logEvent(name: String)
        fun logEventWithParams(category: String, params: Map<String, String>?)
    }

    private val listeners = CopyOnWriteArrayList<EventListener>()

    fun addListener(listener: EventListener) {
        listeners.add(listener)
    }

    fun logEvent(name: String) {
        listeners.forEach { it.logEvent(name) }
    }

    companion object {
        private val instance = Analytics()

        @JvmStatic
        fun getInstance(): Analytics = instance
    }
}
