package scheduling

import platform.PlatformUtil
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/** Dispatches onTick on the main thread every [delay] ms, from start() until stop(). */
open class Timer(private var delay: Long) {
    val onTick = Signal<Event>()
    private val handler = PlatformUtil.getThreadController()
    private val runnable = object : Runnable {
        override fun run() {
            handler.postDelayed(this, delay)
            tick()
        }
    }

    fun setDelay(value: Long) {
        delay = value
    }

    open fun start() {
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, delay)
    }

    fun stop() {
        handler.removeCallbacks(runnable)
    }

    protected open fun tick() {
        onTick.dispatch(Event())
    }
}
