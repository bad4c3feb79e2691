package inspector

import overlay.Hud
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.Container

class Inspector : Container()

class Scroller {
    private var enabled = true

    fun isEnabled() = enabled

    fun setEnabled(value: Boolean) {
        enabled = value
    }
}

/** Shows its inspector while the HUD is expanded, switching as the HUD starts to slide. */
class InspectorFolder(hud: Hud) : Container() {
    val onChange = Signal<Any?>()
    private val inspector = Inspector()
    private val scroller = Scroller()

    init {
        addChild(inspector)
        hud.onExpandedChange.add { showInspector(hud.isExpanded()) }
    }

    fun getInspector() = inspector
    fun getScroller() = scroller
    fun isInspectorVisible() = inspector.isVisible

    /** While the scroller is enabled, a drag on the folder switches it too. */
    fun drag() {
        if (scroller.isEnabled()) showInspector(!isInspectorVisible())
    }

    private fun showInspector(visible: Boolean) {
        if (inspector.isVisible == visible) return
        inspector.isVisible = visible
        onChange.dispatch(null)
    }
}
