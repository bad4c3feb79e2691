package motion

import android.view.animation.AccelerateDecelerateInterpolator

/** Ease in and out: slow at both ends, fastest in the middle. */
class EaseInterpolator : AccelerateDecelerateInterpolator()
