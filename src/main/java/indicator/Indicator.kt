package indicator

import ui.Button

/** The temperature. No weather reaches this app, so it shows that it has none. */
class Indicator : Button() {
    init {
        name = "temperature"
        setText("--°")
    }

    fun refresh() {
        invalidate()
        validate()
    }
}
