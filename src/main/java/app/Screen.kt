package app

import android.content.Context
import android.widget.Toast
import indicator.Indicator
import inspector.InspectorFolder
import overlay.Hud
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.Container
import time.Ticker
import timebar.TimeBar
import yo.lib.mp.model.Moment

/** The app's screen: the top panel, the HUD with its time bar, the indicators and the time swipe area. */
class Screen(private val context: Context, private val renderer: Renderer, moment: Moment) : Container() {
    private val ticker = Ticker()
    private val stageHost = StageHost(Engine(ticker))
    private val topPanel = TopPanel(Insets(statusBarHeight()))
    private val hud = Hud(ticker)
    private val timeBar = TimeBar(moment)
    private val indicatorsFolder = IndicatorsFolder(hud)
    private val swipeArea = SwipeArea(SwipeController(moment, renderer))
    private val onResize = Signal<Event>()

    init {
        val textStyle = renderer.getUiManager().getTheme().getTextStyle()
        timeBar.getLiveIndicator().setTextStyle(textStyle)
        indicatorsFolder.getIndicator().setTextStyle(textStyle)
        indicatorsFolder.getIndicator().onAction.add { hud.setExpanded(true) }
        hud.addChild(timeBar)
        addChild(swipeArea)
        addChild(hud)
        addChild(indicatorsFolder)
        addChild(topPanel)
        layout()
        ticker.start()
    }

    fun getHud() = hud
    fun getTimeBar() = timeBar
    fun getTopPanel() = topPanel
    fun getHeader() = topPanel.header
    fun getIndicatorsFolder() = indicatorsFolder
    fun getSwipeArea() = swipeArea
    fun getStageHost() = stageHost
    fun getOnResize() = onResize
    fun getLabelBackground() = LABEL_BACKGROUND

    fun showToast(text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    /** Lays the parts out for the renderer's size, then dispatches onResize. */
    fun layout() {
        val d = renderer.getUiManager().getDensity()
        val width = renderer.getWidth()
        setSize(width, renderer.getHeight())
        val toolbar = topPanel.header.getToolbar()
        toolbar.setSize(width, 56 * d)
        topPanel.header.y = topPanel.getInsets().getTop()
        topPanel.setSize(width, topPanel.header.y + toolbar.height)
        indicatorsFolder.y = topPanel.height
        indicatorsFolder.setSize(width, 100 * d)
        val indicator = indicatorsFolder.getIndicator()
        indicator.x = 8 * d
        indicator.refresh()
        val inspectorFolder = indicatorsFolder.getInspectorFolder()
        inspectorFolder.y = indicator.height
        inspectorFolder.setSize(width, indicatorsFolder.height - indicator.height)
        inspectorFolder.getInspector().setSize(width, inspectorFolder.height)
        timeBar.y = indicatorsFolder.height
        timeBar.setSize(width, 60 * d)
        val live = timeBar.getLiveIndicator()
        live.validate()
        live.x = width - live.width - 8 * d
        live.y = (timeBar.height - live.height) / 2
        hud.layout(topPanel.height, width, timeBar.y + timeBar.height)
        swipeArea.y = hud.y + hud.height
        swipeArea.setSize(width, height - swipeArea.y)
        onResize.dispatch(Event())
    }

    private fun statusBarHeight(): Float {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id == 0) 0f else context.resources.getDimension(id)
    }

    private companion object {
        const val LABEL_BACKGROUND = 0x99000000.toInt()
    }
}

class Insets(private val top: Float) {
    fun getTop() = top
}

class TopPanel(private val insets: Insets) : Container() {
    val header = Header()

    init {
        addChild(header)
    }

    fun getInsets() = insets
}

class Header : Container() {
    private val toolbar = Container()

    init {
        addChild(toolbar)
    }

    fun getToolbar() = toolbar
}

class IndicatorsFolder(hud: Hud) : Container() {
    private val indicator = Indicator()
    private val inspectorFolder = InspectorFolder(hud)

    init {
        addChild(inspectorFolder)
        addChild(indicator)
    }

    fun getIndicator() = indicator
    fun getInspectorFolder() = inspectorFolder
    fun getInspector() = inspectorFolder.getInspector()
}

class SwipeArea(private val swipeController: SwipeController) : Container() {
    fun getSwipeController() = swipeController
}

/** A swipe across the whole width moves the moment's time by a day. */
class SwipeController(private val moment: Moment, private val renderer: Renderer) {
    val onSwipeStart = Signal<Any?>()
    val onSwipeEnd = Signal<Any?>()

    fun swipe(dx: Float) {
        onSwipeStart.dispatch(null)
        moment.setTimeMs(moment.getTimeMs() + (dx / renderer.getWidth() * DAY_MS).toLong())
        onSwipeEnd.dispatch(null)
    }

    private companion object {
        const val DAY_MS = 24 * 3600 * 1000f
    }
}

class Engine(val ticker: Ticker)

class StageHost(val engine: Engine)
