package yo.widget

import android.app.Service
import android.appwidget.AppWidgetManager
import android.text.format.DateFormat
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yo.app.R
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class WidgetUpdateServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))

    private fun now() = DateFormat.getTimeFormat(app).format(Date())

    @Test
    fun putsTheTimeOnEveryWidget() {
        val ids = widgets.createWidgets(WidgetProvider::class.java, R.layout.widget, 2)
        val before = now()
        val service = Robolectric.buildService(WidgetUpdateService::class.java).create().get()
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1))
        val after = now()
        for (id in ids) {
            val text = (widgets.getViewFor(id) as TextView).text.toString()
            assertTrue(text, text == before || text == after)
        }
    }

    @Test
    fun aWidgetUpdateStartsTheService() {
        widgets.createWidget(WidgetProvider::class.java, R.layout.widget)
        assertEquals(WidgetUpdateService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }
}
