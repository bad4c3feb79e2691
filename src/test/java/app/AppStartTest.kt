package app

import device.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ui.Button
import yo.host.YoHost

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startsThroughTheManifestAndShowsTheTimeSwipeTutorial() {
        val window = Device.launch()
        assertTrue(RuntimeEnvironment.getApplication() is YoHost)
        assertTrue(window is AppWindow)
        val shown = Device.visibleObjects((window as AppWindow).getViewContext().getScreen())
        val texts = shown.filterIsInstance<Button>().map { it.getText() }
        assertTrue(texts.contains("Swipe the screen to see weather changes over time"))
        assertEquals(listOf("finger", "swipe_arrow"), shown.map { it.name }.filter { it == "finger" || it == "swipe_arrow" })
    }
}
