package device

import android.app.Activity
import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import app.AppWindow
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.Point
import ui.Button
import yo.app.R
import yo.widget.WidgetProvider
import java.io.File
import java.time.Duration

/**
 * Stand-in for the device that the app runs on, under Robolectric. It launches the app through its
 * manifest's launcher intent, plays the gestures in the file that -Dgestures names, one a line, and
 * after each prints the screen. Not a test: surefire runs it only when -Dtest names it.
 */
@RunWith(RobolectricTestRunner::class)
class Device {
    @Test
    fun play() {
        val screen = (launch() as AppWindow).getViewContext().getScreen()
        val looper = shadowOf(Looper.getMainLooper())
        for (line in File(System.getProperty("gestures")).readLines().map { it.trim() }.filter { it.isNotEmpty() }) {
            val (gesture, arg) = line.split(" ", limit = 2) + ""
            val toasts = ShadowToast.shownToastCount()
            println("> $line")
            when (gesture) {
                "wait" -> looper.idleFor(Duration.ofMillis(arg.toLong()))
                "swipe" -> screen.getSwipeArea().getSwipeController().swipe(arg.toFloat())
                "tap" -> (visibleObjects(screen).last { it.name == arg } as Button).tap()
                "hud" -> if (arg == "up") screen.getHud().setExpanded(false) else screen.getIndicatorsFolder().getIndicator().tap()
                "widget" -> println("widget: " + addWidget())
                else -> error("unknown gesture: $line")
            }
            looper.idle()
            if (ShadowToast.shownToastCount() > toasts) println("toast: " + ShadowToast.getTextOfLatestToast())
            for (shown in visibleObjects(screen)) {
                val at = Point()
                shown.parent?.localToGlobal(Point(shown.x, shown.y), at)
                val text = (shown as? Button)?.getText()?.let { " \"$it\"" } ?: ""
                println("  %s at %.0f,%.0f size %.0fx%.0f alpha %.2f%s".format(shown.name ?: shown.javaClass.simpleName,
                    at.x, at.y, shown.width, shown.height, shown.alpha, text))
            }
        }
    }

    /** Puts a widget on the home screen, runs the service that it starts as Android would, and answers its text. */
    private fun addWidget(): CharSequence {
        val app = RuntimeEnvironment.getApplication()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(WidgetProvider::class.java, R.layout.widget)
        val started = shadowOf(app).nextStartedService
        @Suppress("UNCHECKED_CAST")
        val service = Class.forName(started.component!!.className) as Class<Service>
        Robolectric.buildService(service, started).create().startCommand(0, 1)
        return (widgets.getViewFor(id) as TextView).text
    }

    companion object {
        /** Starts the activity that the app's manifest gives for the launcher intent. */
        fun launch(): Activity {
            val app = RuntimeEnvironment.getApplication()
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            val activity = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(activity.name) as Class<Activity>
            return Robolectric.buildActivity(cls, intent.setClassName(activity.packageName, activity.name)).setup().get()
        }

        /** Every object on the screen that shows, its parents first. */
        fun visibleObjects(root: Container): List<Container> =
            if (root.isVisible) listOf(root) + root.children.flatMap { visibleObjects(it) } else emptyList()
    }
}
