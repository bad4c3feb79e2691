/*
 * Runs a two-step gesture tutorial over the weather HUD: an animated finger shows a drag upward to
 * collapse the HUD (mode 1), or the inspector folder blinks to prompt tapping it open again (mode
 * 2). start() picks the first mode, creates the finger sprite, the description label and a close
 * button, and subscribes to HUD, inspector, resize and ticker signals. HudStateListener moves
 * between modes as the HUD expands or collapses, and calls finish() once both directions are done.
 * finish() unsubscribes and detaches everything, then fires finishedEvent. The per-frame work
 * happens in TickListener, and placement happens in updateLayout() on every resize or state
 * change.
 */
package tutorial

import analytics.Analytics
import analytics.ErrorReporter
import app.AppWindow
import device.DeviceProfile
import i18n.I18n
import indicator.Indicator
import inspector.Inspector
import inspector.InspectorFolder
import motion.EaseInterpolator
import overlay.Hud
import platform.PlatformUtil
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayUtil
import rs.lib.mp.pixi.Point
import time.Ticker
import timebar.TimeBar
import ui.Button
import yo.lib.mp.model.options.GeneralOptions
import kotlin.math.abs
import kotlin.math.min

class TutorialHudSwipeController (private val window: AppWindow) {
    /**
     * 1 - swipe up, 2 - swipe down
     */
    private var mode: Int = 0
    /**
     * Mode chosen in start(); HudStateListener compares it with the current mode to tell whether
     * the other direction was already done.
     */
    private var startMode: Int = 0

    /**
     * 1 - swipe down mode requested
     */
    private var swipeOverride: Int = 0
    /**
     * Set by finish(); once true, updateLayout() does nothing and dismiss() is a no-op.
     */
    private var finished: Boolean = false
    private lateinit var fingerImage: Container
    private lateinit var descriptionLabel: Button
    private lateinit var closeButton: Button
    private var scale: Float = 0f
    private lateinit var hud: Hud
    private lateinit var inspectorFolder: InspectorFolder
    private lateinit var inspector: Inspector
    private lateinit var indicator: Indicator
    private lateinit var timeBar: TimeBar
    private lateinit var ticker: Ticker
    /**
     * Origin of the finger animation clock; it is reset whenever the animation should restart from
     * phase 0.
     */
    private var startTime: Long = 0
    private var fingerX: Float = 0f
    private var fingerY: Float = 0f
    /**
     * Target y of the drag, set by updateLayout() to twice the finger height above the parent's
     * origin.
     */
    private var fingerEndY: Float = 0f
    private var started: Boolean = false
    private val interpolator = EaseInterpolator()
    val finishedEvent = Signal<Any?>()
    /**
     * Milliseconds left before the close button appears, or -1 when no countdown is running;
     * TickListener counts it down.
     */
    private var closeDelay: Long = -1

    private val resizeListener = ResizeListener(this)
    private val hudFolderListener = HudFolderListener(this)
    private val hudStateListener = HudStateListener(this)
    private val inspectorListener = InspectorListener(this)
    private val closeListener = CloseButtonListener(this)
    private val tickListener = TickListener(this)

    private fun updateFingerPosition() {
        // The density is read before the visibility check, but the slider offset is only updated
        // while the finger is shown.
        val scaleFactor = this.window.getViewContext().getRenderer().getUiManager().getDensity()
        val t = PlatformUtil.currentTimeMillis() - this.startTime
        if (!this.fingerImage.isVisible) return
        // 2-second cycle: hold, press, then drag
        val phase = abs(t % 2000f / 2000f)
        // Example: at phase 0.3 the scale is 1.3 - 0.1*0.3/0.2 = 1.15. It shrinks linearly from
        // 1.3 to 1.0 between phases 0.2 and 0.4, which reads as a press.
        var sx = 1.3f
        var a = 1f
        val y: Float
        if (phase < 0.2) {
            y = this.fingerY
        } else if (phase < 0.4) {
            sx = 1.3f - (phase - 0.2f) * 0.3f / 0.2f
            y = this.fingerY
        } else {
            // The remaining 0.6 of the cycle is remapped to 0..1 and eased, so the finger reaches
            // fingerEndY exactly at the end of the cycle.
            val interpolation = this.interpolator.getInterpolation((phase - 0.4f) / 0.6f)
            y = this.fingerY + (this.fingerEndY - this.fingerY) * interpolation
            sx = 1f
        }
        this.fingerImage.x = this.fingerX
        this.fingerImage.y = y
        this.fingerImage.scaleX = this.scale * sx * scaleFactor
        this.fingerImage.scaleY = this.scale * sx * scaleFactor
        // a stays at 1 through the hold and press, then climbs from 0 to 1 during the drag.
        if (phase > 0.4 && phase < 1f) a = (phase - 0.4f) / 0.6f
        // The offset is 0 at both ends of the drag and reaches -37.5*density at phase 0.7 (a =
        // 0.5), so the HUD slider bounces up in step with the finger.
        this.hud.getSlider().setDragOffset((abs(a - 0.5f) - 0.5f) * 75 * scaleFactor)
    }

    private fun updateDescription() {
        val text = if (mode == ID_SWIPE_UP)
            I18n.translate("To hide weather information, drag it upwards")
        else
            I18n.translate("Tap the temperature to reveal weather information")

        this.descriptionLabel.setText(text)
    }

    private fun updateFingerVisibility() {
        // The finger is hidden while the HUD animates; showing it again resets startTime so the
        // gesture starts over from the hold phase.
        val visible = !this.hud.isAnimating()
        if (this.fingerImage.isVisible == visible) return
        this.startTime = PlatformUtil.currentTimeMillis()
        this.fingerImage.isVisible = visible
        if (mode == ID_SWIPE_DOWN && !visible)
            this.inspectorFolder.alpha = 1f
    }

    private fun onSwipeCompleted() {
        Analytics.logEvent("tut_hud_swipe_done", null)
        this.finish()
    }

    private fun finish() {
        this.finished = true
        // The teardown only runs after start(); finishedEvent is still dispatched even when
        // start() was never called.
        if (this.started) {
            this.started = false
            this.ticker.onTick.remove(tickListener)
            this.hud.onFolderChange.remove(hudFolderListener)
            this.hud.onExpandedChange.remove(hudStateListener)
            this.inspectorFolder.alpha = 1f
            this.inspectorFolder.onChange.remove(this.inspectorListener)
            this.window.getViewContext().getScreen().getOnResize().remove(this.resizeListener)
            if (this.fingerImage.parent != null)
                this.fingerImage.parent!!.removeChild(this.fingerImage)
            if (this.descriptionLabel.parent != null)
                this.descriptionLabel.parent!!.removeChild(this.descriptionLabel)
            this.closeButton.onAction.remove(this.closeListener)
            if (this.closeButton.parent != null)
                this.closeButton.parent!!.removeChild(this.closeButton)
        }
        this.finishedEvent.dispatch(null)
    }

    private fun updateLayout() {
        if (this.finished) return
        val ctx = this.window.getViewContext()
        val layer = ctx.getScreen()
        val renderer = ctx.getRenderer()
        val scaleFactor = renderer.getUiManager().getDensity()
        val portrait = renderer.getWidth() < renderer.getHeight()

        if (mode == ID_SWIPE_UP) {
            // The finger is anchored at the centre of the first visible element, tried in order:
            // inspector, then time bar, then indicator. The point is converted to global
            // coordinates and then into the finger's parent space.
            val p = Point()
            if (this.inspectorFolder.isInspectorVisible()) {
                p.x = this.inspector.x + this.inspector.width / 2
                p.y = this.inspector.y + this.inspector.height / 2
                this.inspector.requireParent().localToGlobal(p, p)
            } else if (this.timeBar.isVisible) {
                p.x = this.timeBar.x + this.timeBar.width / 2
                p.y = this.timeBar.y + this.timeBar.height / 2
                this.timeBar.requireParent().localToGlobal(p, p)
            } else {
                p.x = this.indicator.x + this.indicator.width / 2
                p.y = this.indicator.y + this.indicator.height / 2
                this.indicator.requireParent().localToGlobal(p, p)
            }
            this.fingerImage.requireParent().globalToLocal(p, p)
            // startTime is reset only when the horizontal anchor moves, so a purely vertical
            // relayout keeps the running animation in phase.
            if (this.fingerX != p.x) {
                this.fingerX = p.x
                this.startTime = PlatformUtil.currentTimeMillis()
            }
            this.fingerY = p.y
            this.fingerEndY = -DisplayUtil.getHeight(this.fingerImage) * 2
            updateFingerPosition()
        } else if (mode == ID_SWIPE_DOWN) {
            this.indicator.refresh()
            // In swipe-down mode the finger stays still, 2*density below the indicator's bottom
            // centre, after a refresh so the indicator's size is current.
            val p = Point(this.indicator.x + this.indicator.width / 2f, this.indicator.y + this.indicator.height + 2 * scaleFactor)
            this.indicator.requireParent().localToGlobal(p, p)
            this.fingerImage.requireParent().globalToLocal(p, p)
            this.fingerImage.x = p.x
            this.fingerImage.y = p.y
        }
        // The label is validated, given a wrap width, then invalidated and validated again so its
        // width reflects the new limit before it is centred. Example: width 1080 at density 3
        // gives min(1050, 900) = 900.
        this.descriptionLabel.validate()
        checkNotNull(this.descriptionLabel.getTextField()).setMaxWidth(min(renderer.getWidth() - 10 * scaleFactor, 300 * scaleFactor))
        this.descriptionLabel.invalidate()
        this.descriptionLabel.validate()
        val x = (renderer.getWidth() / 2 - this.descriptionLabel.width / 2).toInt()
        var y = (this.hud.getSlider().getTop() + this.hud.height).toInt()
        // Tablets in landscape place the label under the time bar rather than under the HUD
        // slider.
        if (DeviceProfile.isTablet() && !portrait) {
            val timePanel = layer.getTimeBar()
            y = (timePanel.y + timePanel.height + 25f * scaleFactor).toInt()
        }
        y += ((if (mode == ID_SWIPE_UP) 25 else 50) * scaleFactor).toInt()
        this.descriptionLabel.x = x.toFloat()
        this.descriptionLabel.y = y.toFloat()

        this.closeButton.validate()
        // The close button is centred on the label's top-right corner.
        this.closeButton.x = x + this.descriptionLabel.width - this.closeButton.width / 2
        this.closeButton.y = y - this.closeButton.height / 2
    }

    fun start() {
        // A second call is reported, but execution still continues and re-registers listeners and
        // creates new views.
        if (this.started) ErrorReporter.report(IllegalStateException("TutorialHudSwipeController.start() for the second time"))
        this.started = true
        Analytics.logEvent("tut_hud_swipe_start", null)
        val ctx = this.window.getViewContext()
        val layer = ctx.getScreen()
        val uiManager = ctx.getRenderer().getUiManager()
        val scaleFactor = uiManager.getDensity()
        this.finished = false
        this.hud = layer.getHud()
        this.hud.onFolderChange.add(hudFolderListener)
        this.hud.onExpandedChange.add(hudStateListener)
        val indicatorsFolder = layer.getIndicatorsFolder()
        this.indicator = indicatorsFolder.getIndicator()
        this.inspector = indicatorsFolder.getInspector()
        this.inspectorFolder = checkNotNull(indicatorsFolder.getInspectorFolder())
        this.inspectorFolder.onChange.add(this.inspectorListener)
        this.timeBar = layer.getTimeBar()
        this.scale = TutorialStyle.getFingerScale()
        this.fingerImage = checkNotNull(window.spriteTree).createSprite("finger")
        // The pivot sits at x 72 on the sprite's top edge, so fingerImage.x/y position that point
        // rather than the sprite's corner.
        this.fingerImage.pivotX = 72f
        this.fingerImage.pivotY = 0f
        this.fingerImage.scaleX = this.scale * scaleFactor
        this.fingerImage.scaleY = this.scale * scaleFactor
        layer.addChild(this.fingerImage)
        this.descriptionLabel = Button()
        this.descriptionLabel.setPressedFeedback("alpha")
        this.descriptionLabel.setTintMode("color")
        this.descriptionLabel.setInteractive(false)
        this.descriptionLabel.setTextStyle(uiManager.getTheme().getTextStyle())
        this.descriptionLabel.setBackground(layer.getLabelBackground())
        layer.addChild(this.descriptionLabel)
        this.closeButton = Button()
        this.closeButton.name = "close-button"
        this.closeButton.initCloseIcon()
        this.closeButton.minWidth = 50 * scaleFactor
        this.closeButton.minHeight = 50 * scaleFactor
        layer.addChild(this.closeButton)
        // The button stays hidden until the closeDelay countdown ends while in swipe-up mode.
        this.closeButton.isVisible = false
        this.closeButton.onAction.add(this.closeListener)
        // The delayed close button is armed only when the tutorial starts with an expanded HUD and
        // no override.
        if (this.swipeOverride == 0 && this.hud.isExpanded()) {
            this.closeDelay = SHOW_CLOSE_BUTTON_DELAY
        }

        layer.getOnResize().add(this.resizeListener)

        this.mode = ID_SWIPE_UP
        // Swipe down is used when the HUD is collapsed or when swipeOverride is 1; an override
        // with an expanded HUD is reported but still followed.
        if (!this.hud.isExpanded() || swipeOverride == 1) {
            if (this.hud.isExpanded()) ErrorReporter.report(IllegalStateException("Hud is expanded, but SWIPE_DOWN mode requested"))
            this.mode = ID_SWIPE_DOWN
        }
        this.startMode = this.mode

        updateDescription()
        this.startTime = PlatformUtil.currentTimeMillis()
        this.ticker = layer.getStageHost().engine.ticker
        this.ticker.onTick.add(tickListener)
        // Visibility is set before layout, so updateLayout() can animate the finger immediately if
        // the HUD is not animating.
        updateFingerVisibility()
        updateLayout()
    }

    fun dismiss() {
        // This is the public way to end the tutorial; it is ignored once finish() has already run.
        if (!this.finished) finish()
    }

    /**
     * The value is read in start() and in HudStateListener, so it affects the initial mode only
     * when set before start().
     */
    fun setSwipeOverride(value: Int) {
        if (this.swipeOverride == value) return

        this.swipeOverride = value
    }

    private class ResizeListener(private val controller: TutorialHudSwipeController) : EventListener<Event> {
        override fun onEvent(event: Event) {
            controller.updateLayout()
        }
    }

    private class HudFolderListener(private val controller: TutorialHudSwipeController) : EventListener<Any?> {
        override fun onEvent(event: Any?) {
            // The inspector folder's scroller is disabled on every HUD folder change while the
            // tutorial is subscribed.
            controller.inspectorFolder.getScroller().setEnabled(false)
            controller.updateFingerVisibility()
        }
    }

    private class HudStateListener(private val controller: TutorialHudSwipeController) : EventListener<Any?> {
        override fun onEvent(event: Any?) {
            controller.updateFingerVisibility()
            // In swipe-up mode, a collapse either ends the tutorial (when swipe down came first)
            // or switches to swipe down and resets the finger scale left by the press animation.
            if (controller.mode == ID_SWIPE_UP) {
                if (!controller.hud.isExpanded()) {
                    // Hud swipe up visible->hidden
                    if (controller.startMode == ID_SWIPE_DOWN) {
                        // Swipe down was already completed
                        controller.onSwipeCompleted()
                        return
                    }
                    // start swipe down
                    controller.mode = ID_SWIPE_DOWN
                    val scaleFactor = controller.window.getViewContext().getRenderer().getUiManager().getDensity()
                    controller.fingerImage.scaleX = controller.scale * scaleFactor
                    controller.fingerImage.scaleY = controller.scale * scaleFactor
                    controller.updateDescription()
                }
            } else if (controller.mode == ID_SWIPE_DOWN) {
                if (controller.hud.isExpanded()) {
                    // Hud swipe down hidden->visible
                    PlatformUtil.getThreadController().post { GeneralOptions.tutorialSwipeDownComplete = true }
                    // The tutorial ends here if it began with swipe up or was forced into
                    // swipe-down only; otherwise it returns to swipe up for the second half.
                    if (controller.startMode == ID_SWIPE_UP || controller.swipeOverride == 1) {
                        // Swipe up was finished before, and now swipe down finished too
                        controller.onSwipeCompleted()
                        return
                    }
                    // Swipe down finished, swipe up not finished yet
                    controller.mode = ID_SWIPE_UP
                    // The close-button countdown restarts only if the button is not already
                    // visible.
                    if (!controller.closeButton.isVisible) {
                        controller.closeDelay = SHOW_CLOSE_BUTTON_DELAY
                    }
                    controller.updateFingerVisibility()
                    controller.updateFingerPosition()
                    controller.updateDescription()
                }
            }
            // Every HUD state change ends with a relayout; after finish() this call returns at
            // once.
            controller.updateLayout()
        }
    }

    private class InspectorListener(private val controller: TutorialHudSwipeController) : EventListener<Any?> {
        override fun onEvent(event: Any?) {
            // This branch applies only when the tutorial began in swipe up and is now in swipe
            // down: any inspector change then detaches the description label.
            if (controller.mode == ID_SWIPE_DOWN && controller.startMode == ID_SWIPE_UP) {
                controller.descriptionLabel.parent?.removeChild(controller.descriptionLabel)
            }
        }
    }

    private class CloseButtonListener(private val controller: TutorialHudSwipeController) : EventListener<Event> {
        override fun onEvent(event: Event) {
            if (controller.mode == ID_SWIPE_UP) {
                // The slider's drag offset is cleared because the finger animation may have left
                // it displaced.
                controller.hud.getSlider().setDragOffset(0f)
            }
            // Closing records a cancellation in the options and then tears down without logging
            // the completion event.
            PlatformUtil.getThreadController().post { GeneralOptions.tutorialSwipeDownCancelled = true }
            controller.finish()
        }
    }

    private class TickListener(private val controller: TutorialHudSwipeController) : EventListener<Event> {
        override fun onEvent(event: Event) {
            val elapsed = controller.ticker.deltaMs
            // deltaMs is subtracted each frame. When the countdown goes below zero, the button is
            // shown only if the mode is still swipe up; in any case the countdown is cleared.
            if (controller.closeDelay != -1L) {
                controller.closeDelay -= elapsed
                if (controller.closeDelay < 0) {
                    controller.closeDelay = -1
                    if (controller.mode == ID_SWIPE_UP) {
                        controller.closeButton.isVisible = true
                    }
                }
            }
            if (controller.mode == ID_SWIPE_UP) {
                controller.updateFingerPosition()
            } else if (controller.mode == ID_SWIPE_DOWN) {
                // Blink the inspector folder
                val t = PlatformUtil.currentTimeMillis() % 1000L
                // Alpha follows a triangle wave over 1000 ms: 1.0 at t=0, 0.2 at t=500, back near
                // 1.0 at t=999.
                controller.inspectorFolder.alpha = 0.2f + 0.8f * abs(t / 1000f - 0.5f) * 2f
            }
        }
    }

    companion object {
        private const val ID_SWIPE_UP = 1
        private const val ID_SWIPE_DOWN = 2
        private const val SHOW_CLOSE_BUTTON_DELAY: Long = 2000L
    }
}
