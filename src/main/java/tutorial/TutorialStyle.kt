package tutorial

object TutorialStyle {
    /** The finger image's scale, before the screen's density. */
    fun getFingerScale() = 0.5f
}
