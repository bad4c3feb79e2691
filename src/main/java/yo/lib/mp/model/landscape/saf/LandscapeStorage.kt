package yo.lib.mp.model.landscape.saf

import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import c0.StorageDir
import pd.SafStorage
import yo.host.YoHost
import yo.lib.mp.model.storage.YoStorage

/** The landscapes' folders in the storage's root. */
class LandscapeStorage(private val storage: YoStorage) {
    enum class StorageDirType(val folderName: String) { MY("my") }

    /** The type's folder among the root's children, created when absent; null when no root is granted. */
    fun findOrCreateDir(type: StorageDirType): StorageDir? {
        val root = storage.root ?: return null
        val rootId = DocumentsContract.getTreeDocumentId(root)
        val children = DocumentsContract.buildChildDocumentsUriUsingTree(root, rootId)
        val columns = arrayOf(Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME)
        YoHost.getInstance().contentResolver.query(children, columns, null, null, null)?.use {
            while (it.moveToNext()) {
                if (it.getString(1) == type.folderName) return StorageDir(DocumentsContract.buildDocumentUriUsingTree(root, it.getString(0)))
            }
        }
        return SafStorage.createFile(StorageDir(DocumentsContract.buildDocumentUriUsingTree(root, rootId)), type.folderName)
    }
}
