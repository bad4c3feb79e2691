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
import org.robolectric.shadows.ShadowToast
import rs.lib.mp.pixi.Container
import ui.Button
import yo.lib.mp.model.options.GeneralOptions
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TutorialTimeSwipeControllerTest {
    private lateinit var window: AppWindow
    private lateinit var screen: Screen
    private lateinit var tutorial: TutorialTimeSwipeController
    private lateinit var label: Button
    private var ended = 0

    @Before
    fun launch() {
        window = Device.launch() as AppWindow
        // The HUD tutorial, which would start when this one ends, is left out.
        GeneralOptions.tutorialSwipeDownCancelled = true
        screen = window.getViewContext().getScreen()
        tutorial = window.timeSwipeTutorial
        tutorial.dispatcher.add { ended++ }
        label = screen.children.filterIsInstance<Button>().single { it.name == null }
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A swipe that moves the time by [hours]. */
    private fun swipe(hours: Float) = screen.getSwipeArea().getSwipeController().swipe(screen.width * hours / 24)

    private fun find(name: String): Container? = Device.visibleObjects(screen).find { it.name == name }

    @Test
    fun twoSwipesAndLiveCompleteTheTutorial() {
        idle(500)
        swipe(8f)
        assertEquals("And one more time", label.getText())
        swipe(8f)
        val live = screen.getTimeBar().getLiveIndicator()
        assertNull(find("swipe_arrow"))
        assertEquals(0.5f, live.alpha)
        assertEquals("Press the 'LIVE' button to return to current time", label.getText())

        live.tap()
        assertTrue(window.getModel().getMomentModel().moment.isLive())
        assertEquals(1f, live.alpha)
        assertNull(find("finger"))
        assertEquals("Watch weather with pleasure", ShadowToast.getTextOfLatestToast())
        idle(1000)
        assertEquals(1f, label.alpha)
        idle(400)
        assertEquals(0f, label.alpha)
        assertEquals(0, ended)
        idle(1700)
        assertNull(label.parent)
        assertNull(find("close-button"))
        assertEquals(1, ended)
        assertFalse(tutorial.skipped)
    }

    @Test
    fun onlySwipesOfTwoHoursOrMoreCount() {
        swipe(1.9f)
        assertEquals("Swipe the screen to see weather changes over time", label.getText())
        swipe(-3f)
        assertEquals("Swipe the screen to see weather changes over time", label.getText())
        swipe(2.1f)
        assertEquals("And one more time", label.getText())
    }

    @Test
    fun canAdvanceMovesToLiveAfterOneSwipe() {
        tutorial.canAdvance = true
        swipe(3f)
        assertEquals("Press the 'LIVE' button to return to current time", label.getText())
        assertEquals(0.5f, screen.getTimeBar().getLiveIndicator().alpha)
    }

    @Test
    fun tenSecondsWithoutActivityEndTheTutorial() {
        idle(6000)
        swipe(1f)
        idle(6000)
        assertEquals(0, ended)
        idle(4500)
        assertEquals(1, ended)
        assertEquals(1, tutorial.repeatCount)
        assertFalse(tutorial.skipped)
        assertNull(find("finger"))
        assertNull(label.parent)
    }

    @Test
    fun closeButtonSkipsAndRemovesEverything() {
        (find("close-button") as Button).tap()
        assertTrue(tutorial.skipped)
        assertEquals(1, ended)
        assertEquals(listOf(null, null, null), listOf(find("finger"), find("swipe_arrow"), label.parent))
        swipe(8f)
        idle(11000)
        assertEquals(1, ended)
    }

    @Test
    fun reduceMotionParksTheFingerAndStopsThePulse() {
        tutorial.stop()
        val calm = TutorialTimeSwipeController(window)
        calm.reduceMotion = true
        calm.start()
        idle(11000)
        val arrow = find("swipe_arrow")!!
        val finger = find("finger")!!
        assertEquals(1f, arrow.alpha)
        val density = window.getViewContext().getRenderer().getUiManager().getDensity()
        assertEquals(arrow.x + arrow.width / 2 + 20 * density, finger.x)
        calm.stop()
        assertNull(find("finger"))
    }
}
