package app

import ui.TextStyle

/**
 * Stand-in for the app's renderer: it keeps the drawing surface's size and the UI's density and theme,
 * and draws nothing.
 */
class Renderer(private var width: Float, private var height: Float, private val uiManager: UiManager) {
    fun getWidth() = width
    fun getHeight() = height
    fun getUiManager() = uiManager

    fun setSize(width: Float, height: Float) {
        this.width = width
        this.height = height
    }
}

class UiManager(private val density: Float) {
    private val theme = Theme(TextStyle(16 * density))

    fun getDensity() = density
    fun getTheme() = theme
}

class Theme(private val textStyle: TextStyle) {
    fun getTextStyle() = textStyle
}
