package analytics

import android.util.Log

/** Writes each error to the log; the error reporting service itself is not part of the app. */
object ErrorReporter {
    fun report(error: Throwable) {
        Log.e("ErrorReporter", error.message, error)
    }
}
