package analytics

import android.util.Log

/** Writes each event to the log; the analytics service itself is not part of the app. */
object Analytics {
    fun logEvent(name: String, params: Map<String, String>?) {
        Log.i("Analytics", if (params == null) name else "$name $params")
    }
}
