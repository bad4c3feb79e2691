package yo.lib.mp.model.storage

import android.net.Uri

object YoStorage {
    /** The storage's root: the tree URI that the user granted, or null before that. */
    var root: Uri? = null
}
