package overlay

import motion.EaseInterpolator
import platform.PlatformUtil
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.Container
import time.Ticker
import kotlin.math.min

/** The weather HUD. It starts expanded; collapsing slides it up out of sight, expanding slides it back. */
class Hud(private val ticker: Ticker) : Container() {
    val onExpandedChange = Signal<Any?>()
    val onFolderChange = Signal<Any?>()
    private val slider = Slider()
    private val interpolator = EaseInterpolator()
    private var expanded = true
    private var animating = false
    private var top = 0f
    private var slide = 0f
    private var slideFrom = 0f
    private var dragOffset = 0f
    private var slideStart = 0L

    private val slideListener: EventListener<Event> = EventListener {
        val progress = min(1f, (PlatformUtil.currentTimeMillis() - slideStart) / SLIDE_MS)
        slide = slideFrom + (slideTarget() - slideFrom) * interpolator.getInterpolation(progress)
        place()
        if (progress == 1f) {
            animating = false
            ticker.onTick.remove(slideListener)
            onFolderChange.dispatch(null)
        }
    }

    fun getSlider() = slider
    fun isExpanded() = expanded
    fun isAnimating() = animating

    fun setExpanded(value: Boolean) {
        if (expanded == value) return
        expanded = value
        animating = true
        slideFrom = slide
        slideStart = PlatformUtil.currentTimeMillis()
        ticker.onTick.add(slideListener)
        onExpandedChange.dispatch(null)
    }

    fun layout(top: Float, width: Float, height: Float) {
        this.top = top
        setSize(width, height)
        if (!animating) slide = slideTarget()
        place()
    }

    private fun slideTarget() = if (expanded) 0f else -height

    private fun place() {
        y = top + slide + dragOffset
    }

    inner class Slider {
        fun getTop() = y

        fun setDragOffset(value: Float) {
            dragOffset = value
            place()
        }
    }

    private companion object {
        const val SLIDE_MS = 300f
    }
}
