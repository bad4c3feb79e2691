package yo.lib.mp.model.options

import yo.host.YoHost

/** The app's general options, kept in its shared preferences. */
object GeneralOptions {
    private val prefs get() = YoHost.getInstance().getSharedPreferences("general_options", 0)

    var tutorialSwipeDownComplete: Boolean
        get() = prefs.getBoolean("tutorialSwipeDownComplete", false)
        set(value) = prefs.edit().putBoolean("tutorialSwipeDownComplete", value).apply()

    var tutorialSwipeDownCancelled: Boolean
        get() = prefs.getBoolean("tutorialSwipeDownCancelled", false)
        set(value) = prefs.edit().putBoolean("tutorialSwipeDownCancelled", value).apply()
}
