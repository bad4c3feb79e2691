package time

import platform.PlatformUtil
import scheduling.Timer

/** The frame clock: onTick every frame, with deltaMs, the time since the previous frame. */
class Ticker : Timer(16L) {
    var deltaMs = 0L
        private set
    private var lastTime = 0L

    override fun start() {
        lastTime = PlatformUtil.currentTimeMillis()
        super.start()
    }

    override fun tick() {
        val now = PlatformUtil.currentTimeMillis()
        deltaMs = now - lastTime
        lastTime = now
        super.tick()
    }
}
