package rs.lib.mp.pixi

object DisplayUtil {
    fun getHeight(target: Container) = target.height
}
