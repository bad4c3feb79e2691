package rs.lib.mp.event

open class Event

fun interface EventListener<T> {
    fun onEvent(value: T)
}

class Signal<T> {
    private val listeners = mutableListOf<EventListener<T>>()

    fun add(listener: EventListener<T>) {
        listeners.add(listener)
    }

    fun remove(listener: EventListener<T>) {
        listeners.remove(listener)
    }

    fun dispatch(value: T) {
        // A copy, so that a listener may remove itself, or add another, while the signal dispatches.
        for (listener in listeners.toList()) listener.onEvent(value)
    }
}
