package platform

import android.os.Handler
import android.os.Looper

object PlatformUtil {
    /** The clock that all tutorial timing reads. Tests instrument this package, so that it follows the main looper's clock. */
    @JvmStatic
    fun currentTimeMillis() = System.currentTimeMillis()

    /** The main thread. */
    @JvmStatic
    fun getThreadController() = Handler(Looper.getMainLooper())
}
