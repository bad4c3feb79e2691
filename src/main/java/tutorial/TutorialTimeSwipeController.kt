/*
 * Runs an on-screen tutorial that teaches the user to swipe through time and then press the live
 * indicator to return to the present. start() creates a finger sprite, a swipe arrow, a
 * description label and a close button on the screen. It subscribes to swipe, moment-change,
 * locale and resize signals and drives a 16 ms timer whose tick animates the finger and enforces a
 * 10-second inactivity deadline. Qualifying swipes move step 1 to 2 and then to 3. At step 3, a
 * moment change that lands on live time finishes at step 4. cleanup() removes what the active step
 * still owns, detaches listeners and dispatches null on dispatcher.
 */
package tutorial

import app.AppWindow
import device.DeviceProfile
import analytics.ErrorReporter
import i18n.I18n
import platform.PlatformUtil
import t4.Log
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.Sprite
import scheduling.Timer
import ui.Button
import kotlin.math.abs
import kotlin.math.min
import kotlin.time.Duration.Companion.seconds

class TutorialTimeSwipeController(
    private val window: AppWindow,
) {
    /**
     * Set to 1 only by tick when the inactivity deadline passes, so callers can tell a timed-out
     * run from a completed one.
     */
    var repeatCount = 0
        private set
    /**
     * When true, start() does not start the timer, the arrow alpha stays 1, the finger freezes at
     * t = 0.7 and the label sits 5 dp higher.
     */
    var reduceMotion = false
    /**
     * 0 means idle or torn down, 1 and 2 are the two swipe prompts, 3 asks for the live button,
     * and 4 is the closing fade.
     */
    private var step = 0
    private var started = false
    /**
     * Counts swipes of two hours or more made during steps 1 and 2; the second one moves to the
     * live step.
     */
    private var stepCounter = 0
    private lateinit var fingerImage: Sprite
    private lateinit var arrowImage: Sprite
    private lateinit var descriptionLabel: Button
    private lateinit var closeButton: Button
    private var scale = 0f
    private lateinit var timer: Timer
    private var startTime = 0L
    /**
     * Moment time in ms when the current drag began; 0 means no drag has started yet, so a swipe
     * end is ignored.
     */
    private var lastSwipeTime = 0L
    /**
     * Set only by the close button before teardown.
     */
    var skipped = false
    /**
     * Wall-clock ms; every interaction pushes it 10 s ahead, and tick ends the tutorial once the
     * current time passes it.
     */
    private var deadline = 0L
    /**
     * When true, the first qualifying swipe goes straight to the live step instead of showing the
     * "one more time" prompt.
     */
    var canAdvance = false

    val dispatcher = Signal<Any?>()

    /**
     * Any moment change counts as activity; in step 3 a change that leaves the moment live is
     * taken as the user pressing LIVE.
     */
    private val timeChangeListener = object : EventListener<Event> {
        override fun onEvent(value: Event) {
            resetDeadline()
            if (step == 3 && this@TutorialTimeSwipeController.window.getModel().getMomentModel().moment.isLive()) {
                finish()
            }
        }
    }

    private val localeListener = object : EventListener<Event> {
        override fun onEvent(value: Event) {
            // Posted through the thread controller so the text change and relayout run there
            // rather than inside the locale signal.
            PlatformUtil.getThreadController().post {
                updateDescription()
                layoutViews()
            }
        }
    }

    private val swipeStartListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            resetDeadline()
            // The finger is hidden while the user drags and shown again when the swipe ends.
            fingerImage.setVisible(false)
            val moment = this@TutorialTimeSwipeController.window.getModel().getMomentModel().moment
            lastSwipeTime = moment.getTimeMs()
        }
    }

    private val swipeListener = object : EventListener<Any?> {
        override fun onEvent(value: Any?) {
            resetDeadline()
            if (lastSwipeTime == 0L) return
            fingerImage.setVisible(true)
            val moment = this@TutorialTimeSwipeController.window.getModel().getMomentModel().moment
            // at least two hours swiped
            if ((moment.getTimeMs() - lastSwipeTime) / 3600000L < 2f) return

            if (stepCounter >= 1 || canAdvance) {
                if (!moment.isLive()) {
                    removeArrow()
                    enterLiveStep()
                    return
                }
                // If the moment is still live here, the tutorial ends.
                ErrorReporter.report(IllegalStateException("TutorialTimeSwipeController, live step missing"))
                cleanup()
                return
            }

            // First qualifying swipe switches the prompt to step 2 and moves the label to fit the
            // new text.
            if (stepCounter == 0) {
                step = 2
                resetDeadline()
                updateDescription()
                layoutViews()
            }
            stepCounter++
        }
    }

    /**
     * Places the finger (step 3), label, close button and arrow (steps 1–2) from renderer size and
     * density; in steps 1–2 it ends with tick(), which can tear the tutorial down if the deadline
     * has passed.
     */
    private fun layoutViews() {
        val ctx = this.window.getViewContext()
        val stage = ctx.getScreen()
        val renderer = ctx.getRenderer()
        val density = renderer.getUiManager().getDensity()
        val windowWidth = renderer.getWidth()
        val windowHeight = renderer.getHeight()
        // True when the window is taller than wide; the toolbar-based placement below runs only
        // when it is false.
        val outside = windowWidth < windowHeight
        if (step == 3) {
            val liveButton = stage.getTimeBar().getLiveIndicator()
            val minGap = 5 * density
            fingerImage.setVisible(true)
            if (fingerImage.isVisible()) {
                liveButton.validate()
                // Targets a point 35 dp from the left of the live indicator's parent, just below
                // the indicator, and maps it through global coordinates into the finger's parent
                // space.
                val p = Point(35 * density, liveButton.getY() + liveButton.getHeight())
                val parent = liveButton.parent ?: return
                parent.localToGlobal(p, p)
                val parent2 = fingerImage.requireParent()
                val local = parent2.globalToLocal(p)
                fingerImage.setX(local.x)
                fingerImage.setY(local.y + minGap)
            }
        }

        descriptionLabel.validate()
        val textField = checkNotNull(descriptionLabel.getTextField())
        // Example at density 2 on a 500-wide window: min(500 − 20, 600) = 480; the label is
        // invalidated and validated again so its width reflects the new limit.
        textField.setMaxWidth(min(renderer.getWidth() - 10 * density, 300 * density))
        descriptionLabel.invalidate()
        descriptionLabel.validate()
        var x = 0
        var y = 0
        // Steps 1–2 centre the label horizontally; on phones and tablets when the window is not
        // taller than wide it drops below the toolbar by 25 dp or 45 dp, plus the top panel's
        // inset.
        if (step == 1 || step == 2) {
            x = (windowWidth / 2 - descriptionLabel.getWidth() / 2).toInt()
            val topPanel = stage.getTopPanel()
            val padding = stage.getTopPanel().getInsets().getTop().toInt()
            y = topPanel.getHeight().toInt()
            if (!outside) {
                val toolbar = stage.getHeader().getToolbar()
                if (DeviceProfile.isPhone()) {
                    y = (toolbar.getY() + toolbar.getHeight()).toInt() + (25 * density).toInt()
                } else if (DeviceProfile.isTablet()) {
                    val heightCorrection = 45 * density
                    y = (toolbar.getY() + toolbar.getHeight()).toInt() + heightCorrection.toInt()
                }
            }

            y += padding + (5 * density).toInt()
            if (reduceMotion) y -= (5 * density).toInt()
        } else if (step == 3) {
            x = (fingerImage.getX() - fingerImage.getPivotX() * fingerImage.getScale()).toInt()
            y = (fingerImage.getY() + fingerImage.getHeight() + 5 * density).toInt()
            if (!outside) {
                x = (fingerImage.getX() - fingerImage.getPivotX() * fingerImage.getScale() + fingerImage.getWidth()).toInt()
                y = fingerImage.getY().toInt()
            }
        }

        if (step != 4) {
            y += (20 * density).toInt()
            descriptionLabel.setX(x.toFloat())
            descriptionLabel.setY(y.toFloat())
        }

        closeButton.validate()
        // The close button overlaps the label's top-right corner, shifted left a quarter of its
        // width and up three quarters of its height.
        closeButton.setX(x + descriptionLabel.getWidth() - closeButton.getWidth() / 4)
        closeButton.setY(y - closeButton.getHeight() * 3 / 4f)

        val arrowOffset = 5 * density
        // The arrow sits 5 dp below the label and is centred via its pivot.
        y += (descriptionLabel.getHeight() + arrowOffset).toInt()
        if (step == 1 || step == 2) {
            arrowImage.setY(y.toFloat())
            arrowImage.setX(windowWidth / 2f)
            tick()
        }
    }

    private fun resetDeadline(): Unit {
        deadline = PlatformUtil.currentTimeMillis() + 10.seconds.inWholeMilliseconds
    }

    /**
     * Per-frame step: step 4 is only seen here after finish() restarts the timer with a 3 s delay,
     * so that delayed tick tears down.
     */
    private fun tick() {
        val time = PlatformUtil.currentTimeMillis()
        if (step == 4) {
            timer.stop()
            cleanup()
            return
        }
        else if ((step == 1 || step == 2 || step == 3) && time > deadline) {
            repeatCount = 1
            cleanup()
        }
        if (step == 1 || step == 2) {
            animateFinger()
        }
    }

    private fun animateFinger() {
        val ctx = this.window.getViewContext()
        val renderer = ctx.getRenderer()
        val uiManager = renderer.getUiManager()
        val windowWidth = renderer.getWidth()
        val density = uiManager.getDensity()

        // phase runs from −0.5 to 0.5 each second, giving alpha 0.5 + |phase|: 1 at 0 ms, 0.75 at
        // 250 ms, 0.5 at 500 ms.
        val phase = (PlatformUtil.currentTimeMillis() % 1000).toFloat() / 1000 - 0.5f
        var alpha = 0.5f + 2 * abs(phase) * 0.5f
        if (reduceMotion) alpha = 1f
        this.arrowImage.setAlpha(alpha)

        val delta = PlatformUtil.currentTimeMillis() - this.startTime
        if (this.fingerImage.isVisible()) {
            // t loops every 4 s: press at scale 1.3, shrink to 1 by 0.1, slide from x to x2 until
            // 0.7, grow back by 0.75, then hold at x2; at t = 0.4 the finger is halfway, (0.4 −
            // 0.1) / 0.6 = 0.5.
            var t = abs((delta % 4000).toFloat() / 4000)
            if (reduceMotion) t = 0.7f
            var deltaScale = 1f
            var x = this.arrowImage.getX() - this.arrowImage.getWidth() / 2f + 20 * density
            val x2 = this.arrowImage.getX() + this.arrowImage.getWidth() / 2f + 20 * density
            val y = this.arrowImage.getY() + this.arrowImage.getHeight() / 2f

            if (t < 0.05)
                deltaScale = 1.3f
            else if (t < 0.1) { // scale
                deltaScale = 1.3f - (t - 0.05f) / 0.05f * 0.3f
            }
            else if (t < 0.7) { // swipe
                x += (x2 - x) * (t - 0.1f) / 0.6f
            }
            else if (t < 0.75) { // scale
                deltaScale = 1f + (t - 0.7f) / 0.05f * 0.3f
                x = x2
            }
            else {
                x = x2
                deltaScale = 1.3f
            }
            // Right-to-left layouts mirror the finger across the window width, matching the
            // arrow's negative scale.
            if (I18n.isRtl) x = windowWidth - x

            this.fingerImage.setX(x)
            this.fingerImage.setY(y)
            this.fingerImage.setScaleX(scale * deltaScale * density)
            this.fingerImage.setScaleY(scale * deltaScale * density)
        }
    }

    private fun updateDescription() {
        // Steps 0 and 4 both fall through to the closing text.
        val text = when (step) {
            1 -> I18n.translate("Swipe the screen to see weather changes over time")
            2 -> I18n.translate("And one more time")
            3 -> I18n.translate("Press the 'LIVE' button to return to current time")
            else -> I18n.translate("Watch weather with pleasure")
        }
        descriptionLabel.setText(text)
    }

    /**
     * Restores the live indicator, removes the finger, shows the closing text as a toast and fades
     * the label after 1 s; the timer restarts with a 3 s delay so its next tick reaches the step 4
     * teardown.
     */
    private fun finish() {
        val stage = this.window.getViewContext().getScreen()
        val buttonSkin = stage.getTimeBar().getLiveIndicator().getSkin()
        buttonSkin.restore()
        val parent = fingerImage.requireParent()
        parent.removeChild(fingerImage)
        step = 4

        val text = I18n.translate("Watch weather with pleasure")
        stage.showToast(text)
        descriptionLabel.setTargetAlpha(0f)
        descriptionLabel.setFadeDelay(1000L)
        layoutViews()
        timer.stop()
        timer.setDelay(3000L)
        timer.start()
    }

    /**
     * Undoes the 30° start rotation and the animated scale, then highlights the live indicator so
     * the prompt points at it.
     */
    private fun enterLiveStep() {
        val ctx = this.window.getViewContext()
        val stage = ctx.getScreen()
        val renderer = ctx.getRenderer()
        val uiManager = renderer.getUiManager()
        val density = uiManager.getDensity()

        step = 3
        resetDeadline()
        fingerImage.setRotation(0f)
        fingerImage.setScaleX(scale * density)
        fingerImage.setScaleY(scale * density)
        val buttonSkin = stage.getTimeBar().getLiveIndicator().getSkin()
        buttonSkin.highlight()
        updateDescription()
        layoutViews()
    }

    /**
     * Also detaches both swipe listeners, so no swipe is handled after step 2; cleanup calls this
     * only for steps 1–2 to avoid removing the arrow twice.
     */
    private fun removeArrow() {
        val stage = this.window.getViewContext().getScreen()
        val thumbView = stage.getSwipeArea()
        val inputController = thumbView.getSwipeController()
        inputController.onSwipeStart.remove(swipeStartListener)
        inputController.onSwipeEnd.remove(swipeListener)
        val parent = arrowImage.requireParent()
        parent.removeChild(arrowImage)
    }


    private fun restoreAlpha() {
        val stage = this.window.getViewContext().getScreen()
        val buttonSkin = stage.getTimeBar().getLiveIndicator().getSkin()
        buttonSkin.restore()
    }

    private fun cleanup() {
        // The old step decides which pieces still exist; step is zeroed even when not started so
        // later ticks and listeners do nothing.
        val oldStep = step
        step = 0
        if (!started) return
        timer.stop()
        timer.onTick.remove(frameListener)
        val stage = this.window.getViewContext().getScreen()
        stage.getOnResize().remove(resizeListener)
        if (oldStep == 1 || oldStep == 2) removeArrow()
        if (oldStep == 3) restoreAlpha()
        fingerImage.parent?.removeChild(fingerImage)
        descriptionLabel.parent?.removeChild(descriptionLabel)
        closeButton.onAction.remove(closeListener)
        closeButton.parent?.removeChild(closeButton)
        this.window.getModel().getMomentModel().moment.onChange.remove(timeChangeListener)
        I18n.onLocaleChange.remove(localeListener)
        dispatcher.dispatch(null)
    }

    fun start() {
        // A repeated start is reported but still proceeds; it returns early only if a run is
        // already in progress.
        if (this.started) ErrorReporter.report(IllegalStateException("TutorialTimeSwipeController start() for the second time"))
        this.started = true
        if (step != 0) {
            Log.log("TutorialTimeSwipeController is running")
            return
        }
        val ctx = this.window.getViewContext()
        val stage = ctx.getScreen()
        val renderer = ctx.getRenderer()
        val uiManager = renderer.getUiManager()
        val density = uiManager.getDensity()

        this.scale = TutorialStyle.getFingerScale()
        val spriteTree = checkNotNull(this.window.spriteTree)
        fingerImage = spriteTree.createSprite("finger")
        fingerImage.setPivotX(72f)
        fingerImage.setPivotY(7f)
        // 0.5236 rad is π/6, a 30° tilt kept until the live step.
        fingerImage.setRotation(0.523598775598f)
        fingerImage.setScaleX(scale * density)
        fingerImage.setScaleY(scale * density)
        stage.addChild(fingerImage)

        this.arrowImage = spriteTree.createSprite("swipe_arrow")
        // Centre pivot lets layoutViews centre the arrow with setX(windowWidth / 2); a negative x
        // scale mirrors it for right-to-left text.
        this.arrowImage.setPivotX(this.arrowImage.getWidth() / 2)
        this.arrowImage.setScaleX(scale * density)
        if (I18n.isRtl) this.arrowImage.setScaleX(-(scale * density))
        this.arrowImage.setScaleY(scale * density)
        stage.addChild(this.arrowImage)

        descriptionLabel = Button()
        descriptionLabel.setPressedFeedback("alpha")
        descriptionLabel.setTintMode("color")
        descriptionLabel.setInteractive(false)
        descriptionLabel.setTextStyle(uiManager.getTheme().getTextStyle())
        descriptionLabel.setBackground(stage.getLabelBackground())
        stage.addChild(descriptionLabel)

        closeButton = Button()
        closeButton.name = "close-button"
        closeButton.initCloseIcon()
        closeButton.minWidth = 50 * density
        closeButton.minHeight = 50 * density
        stage.addChild(closeButton)
        closeButton.onAction.add(closeListener)

        stage.getOnResize().add(resizeListener)

        step = 1
        resetDeadline()
        stepCounter = 0
        updateDescription()
        descriptionLabel.setAlpha(0f)
        // The label fades in from fully transparent toward opaque.
        descriptionLabel.setTargetAlpha(1f)

        val thumbView = ctx.getScreen().getSwipeArea()
        val inputController = thumbView.getSwipeController()
        inputController.onSwipeStart.add(swipeStartListener)
        inputController.onSwipeEnd.add(swipeListener)
        this.window.getModel().getMomentModel().moment.onChange.add(timeChangeListener)
        I18n.onLocaleChange.add(localeListener)

        // layoutViews runs tick before the timer exists; this is safe because in step 1 tick never
        // touches the timer.
        layoutViews()
        startTime = PlatformUtil.currentTimeMillis()
        timer = Timer(16L)
        timer.onTick.add(frameListener)
        tick()

        // Without the timer, tick runs only through layoutViews, so the deadline is checked only
        // on relayout.
        if (!reduceMotion) timer.start()
    }

    fun stop() {
        cleanup()
    }

    /**
     * Relayout on every screen resize.
     */
    private val resizeListener = object : EventListener<Event> {
        override fun onEvent(value: Event) {
            layoutViews()
        }
    }

    /**
     * Close marks the run as skipped before teardown.
     */
    private val closeListener = object : EventListener<Event> {
        override fun onEvent(value: Event) {
            skipped = true
            cleanup()
        }
    }

    /**
     * Each timer tick drives the per-frame step.
     */
    private val frameListener = object : EventListener<Event> {
        override fun onEvent(value: Event) {
            tick()
        }
    }
}
