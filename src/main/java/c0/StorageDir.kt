package c0

import android.net.Uri

/** A folder in the Storage Access Framework storage, by its document URI. */
class StorageDir(val uri: Uri)
