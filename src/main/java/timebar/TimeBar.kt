package timebar

import rs.lib.mp.pixi.Container
import ui.Button
import yo.lib.mp.model.Moment

/** The time bar, with the LIVE button that returns the moment to live time. */
class TimeBar(moment: Moment) : Container() {
    private val liveIndicator = Button()

    init {
        liveIndicator.name = "live"
        liveIndicator.setText("LIVE")
        liveIndicator.setPressedFeedback("alpha")
        liveIndicator.onAction.add { moment.setLive() }
        addChild(liveIndicator)
    }

    fun getLiveIndicator() = liveIndicator
}
