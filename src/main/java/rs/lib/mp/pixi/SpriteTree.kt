package rs.lib.mp.pixi

import android.content.res.AssetManager
import android.graphics.BitmapFactory

/** Makes sprites from the images in the app's assets. */
class SpriteTree(private val assets: AssetManager) {
    fun createSprite(name: String): Sprite {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        assets.open("$name.png").use { BitmapFactory.decodeStream(it, null, options) }
        return Sprite(options.outWidth.toFloat(), options.outHeight.toFloat()).also { it.name = name }
    }
}
