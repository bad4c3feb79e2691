package pd

import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import c0.StorageDir
import yo.host.YoHost

object SafStorage {
    /** Creates the folder [name] in [parent]; null when the provider made none. */
    fun createFile(parent: StorageDir, name: String): StorageDir? {
        val resolver = YoHost.getInstance().contentResolver
        return DocumentsContract.createDocument(resolver, parent.uri, Document.MIME_TYPE_DIR, name)?.let { StorageDir(it) }
    }
}
