package ui

import kotlin.math.max

class TextStyle(val size: Float)

/** A text, wrapped at word breaks to its maximum width and measured with glyphs of half the style's size. */
class TextField(var style: TextStyle) {
    var text = ""
    var width = 0f
        private set
    var height = 0f
        private set
    private var maxWidth = Float.MAX_VALUE

    fun setMaxWidth(value: Float) {
        maxWidth = value
    }

    fun measure() {
        val glyph = style.size / 2
        val perLine = max(1, (maxWidth / glyph).toInt())
        var lines = 0
        var widest = 0
        var line = -1
        for (word in text.split(' ')) {
            if (line >= 0 && line + 1 + word.length <= perLine) {
                line += 1 + word.length
            } else {
                widest = max(widest, line)
                lines++
                line = word.length
            }
        }
        width = max(widest, line) * glyph
        height = lines * style.size * 1.2f
    }
}
