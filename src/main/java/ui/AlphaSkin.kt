package ui

import rs.lib.mp.pixi.Container

/** Pressed feedback by alpha: highlight() shows the button pressed, restore() shows it as it was. */
class AlphaSkin(private val target: Container) {
    fun highlight() {
        target.alpha = 0.5f
    }

    fun restore() {
        target.alpha = 1f
    }
}
