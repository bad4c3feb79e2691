package tutorial

import android.os.Looper
import app.AppWindow
import app.Screen
import device.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import rs.lib.mp.pixi.Container
import ui.Button
import yo.lib.mp.model.options.GeneralOptions
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TutorialHudSwipeControllerTest {
    private lateinit var window: AppWindow
    private lateinit var screen: Screen
    private var finished = 0

    @Before
    fun launch() {
        window = Device.launch() as AppWindow
        screen = window.getViewContext().getScreen()
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun find(name: String?): Container? = Device.visibleObjects(screen).find { it is Button && it.name == name }

    private fun text() = (find(null) as Button).getText()

    private fun collapse() {
        screen.getHud().setExpanded(false)
        idle(500)
    }

    private fun expand() {
        screen.getIndicatorsFolder().getIndicator().tap()
        idle(500)
    }

    /** The HUD tutorial as the app starts it: when the time-swipe tutorial ends. */
    private fun startFromTheApp(): TutorialHudSwipeController {
        window.timeSwipeTutorial.stop()
        return window.hudSwipeTutorial!!.also { it.finishedEvent.add { finished++ } }
    }

    /** A HUD tutorial of the test's own, with the app's left out. */
    private fun startOwn(swipeOverride: Int = 0): TutorialHudSwipeController {
        GeneralOptions.tutorialSwipeDownCancelled = true
        window.timeSwipeTutorial.stop()
        GeneralOptions.tutorialSwipeDownCancelled = false
        return TutorialHudSwipeController(window).also {
            it.finishedEvent.add { finished++ }
            it.setSwipeOverride(swipeOverride)
            it.start()
        }
    }

    @Test
    fun swipeUpThenDownCompletesTheTutorial() {
        startFromTheApp()
        assertEquals("To hide weather information, drag it upwards", text())
        collapse()
        assertEquals("Tap the temperature to reveal weather information", text())
        expand()
        assertTrue(GeneralOptions.tutorialSwipeDownComplete)
        assertEquals(1, finished)
        assertEquals(listOf(null, null, null), listOf(find(null), find("close-button"), Device.visibleObjects(screen).find { it.name == "finger" }))
        assertEquals(1f, screen.getIndicatorsFolder().getInspectorFolder().alpha)
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "tut_hud_swipe_done" })
    }

    @Test
    fun aCollapsedHudStartsInSwipeDownModeWithNoCloseButton() {
        collapse()
        startOwn()
        assertEquals("Tap the temperature to reveal weather information", text())
        val indicator = screen.getIndicatorsFolder().getIndicator()
        val finger = Device.visibleObjects(screen).last { it.name == "finger" }
        val density = window.getViewContext().getRenderer().getUiManager().getDensity()
        assertEquals(screen.getIndicatorsFolder().y + indicator.y + indicator.height + 2 * density, finger.y)
        idle(2500)
        assertNull(find("close-button"))
        assertTrue(screen.getIndicatorsFolder().getInspectorFolder().alpha < 1f)
        expand()
        assertEquals(0, finished)
        assertEquals("To hide weather information, drag it upwards", text())
    }

    @Test
    fun overrideOneFinishesAfterTheSwipeDownAlone() {
        startOwn(swipeOverride = 1)
        assertEquals("Tap the temperature to reveal weather information", text())
        collapse()
        assertEquals(0, finished)
        expand()
        assertEquals(1, finished)
    }

    @Test
    fun closeButtonShowsAfterTwoSecondsAndCancels() {
        startFromTheApp()
        idle(1900)
        assertNull(find("close-button"))
        idle(200)
        (find("close-button") as Button).tap()
        idle(1)
        assertTrue(GeneralOptions.tutorialSwipeDownCancelled)
        assertEquals(1, finished)
        assertEquals(screen.getTopPanel().height, screen.getHud().getSlider().getTop())
        assertNull(find(null))
    }

    @Test
    fun dismissFinishesOnce() {
        val tutorial = startFromTheApp()
        tutorial.dismiss()
        tutorial.dismiss()
        assertEquals(1, finished)
        assertNull(find(null))
        assertFalse(GeneralOptions.tutorialSwipeDownCancelled)
    }
}
