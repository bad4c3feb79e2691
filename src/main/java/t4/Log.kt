package t4

object Log {
    @JvmStatic
    fun log(message: String) {
        i("yo", message)
    }

    @JvmStatic
    fun i(tag: String, message: String) {
        android.util.Log.i(tag, message)
    }
}
