package yo.lib.mp.model

import platform.PlatformUtil
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

class Model {
    private val momentModel = MomentModel()

    fun getMomentModel() = momentModel
}

class MomentModel {
    val moment = Moment()
}

/** The time that the app shows: live, the clock's time, until a time is set. */
class Moment {
    val onChange = Signal<Event>()
    private var live = true
    private var timeMs = 0L

    fun isLive() = live

    fun getTimeMs() = if (live) PlatformUtil.currentTimeMillis() else timeMs

    fun setTimeMs(value: Long) {
        live = false
        timeMs = value
        onChange.dispatch(Event())
    }

    fun setLive() {
        live = true
        onChange.dispatch(Event())
    }
}
