package app

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import i18n.I18n
import rs.lib.mp.pixi.SpriteTree
import tutorial.TutorialHudSwipeController
import tutorial.TutorialTimeSwipeController
import yo.lib.mp.model.Model
import yo.lib.mp.model.options.GeneralOptions

/** The app's window: the model, the renderer and the screen, and the tutorials that run on it. */
class AppWindow : Activity() {
    private val model = Model()
    private lateinit var viewContext: ViewContext
    var spriteTree: SpriteTree? = null
        private set
    lateinit var timeSwipeTutorial: TutorialTimeSwipeController
        private set
    var hudSwipeTutorial: TutorialHudSwipeController? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val metrics = resources.displayMetrics
        val renderer = Renderer(metrics.widthPixels.toFloat(), metrics.heightPixels.toFloat(), UiManager(metrics.density))
        viewContext = ViewContext(Screen(this, renderer, model.getMomentModel().moment), renderer)
        spriteTree = SpriteTree(assets)
        timeSwipeTutorial = TutorialTimeSwipeController(this)
        timeSwipeTutorial.dispatcher.add {
            if (!GeneralOptions.tutorialSwipeDownComplete && !GeneralOptions.tutorialSwipeDownCancelled) {
                hudSwipeTutorial = TutorialHudSwipeController(this).also { it.start() }
            }
        }
        timeSwipeTutorial.start()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val metrics = resources.displayMetrics
        viewContext.getRenderer().setSize(metrics.widthPixels.toFloat(), metrics.heightPixels.toFloat())
        viewContext.getScreen().layout()
        I18n.setLocale(newConfig.locales[0])
    }

    fun getModel() = model
    fun getViewContext() = viewContext
}

class ViewContext(private val screen: Screen, private val renderer: Renderer) {
    fun getScreen() = screen
    fun getRenderer() = renderer
}
