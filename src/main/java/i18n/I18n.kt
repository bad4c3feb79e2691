package i18n

import android.text.TextUtils
import android.view.View
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import java.util.Locale

object I18n {
    val onLocaleChange = Signal<Event>()
    val isRtl get() = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

    /** English texts are the keys; no other table ships, so a text stands as it is. */
    fun translate(text: String) = text

    fun setLocale(locale: Locale) {
        Locale.setDefault(locale)
        onLocaleChange.dispatch(Event())
    }
}
