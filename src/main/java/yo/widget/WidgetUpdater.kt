package yo.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.text.format.DateFormat
import android.widget.RemoteViews
import yo.app.R
import java.util.Date

/** Puts the current local time, in the device's time format, on every home-screen widget of the app. */
class WidgetUpdater(private val context: Context) {
    fun update() {
        val manager = AppWidgetManager.getInstance(context)
        val ids = manager.getAppWidgetIds(ComponentName(context, WidgetProvider::class.java))
        val views = RemoteViews(context.packageName, R.layout.widget)
        views.setTextViewText(R.id.time, DateFormat.getTimeFormat(context).format(Date()))
        manager.updateAppWidget(ids, views)
    }
}
