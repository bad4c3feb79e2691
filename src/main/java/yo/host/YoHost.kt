package yo.host

import android.app.Application
import yo.widget.WidgetUpdater

class YoHost : Application() {
    private lateinit var widgetUpdater: WidgetUpdater

    override fun onCreate() {
        super.onCreate()
        instance = this
        widgetUpdater = WidgetUpdater(this)
    }

    fun getWidgetUpdater() = widgetUpdater

    companion object {
        private lateinit var instance: YoHost

        @JvmStatic
        fun getInstance() = instance
    }
}
