package yo.lib.mp.model.landscape.saf

import android.net.Uri
import android.provider.DocumentsContract
import documents.LocalDocumentsProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import yo.lib.mp.model.storage.YoStorage
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AcquireNewSafLandscapeIdTaskTest {
    @get:Rule
    val temporary = TemporaryFolder()

    @Test
    fun eachRunCreatesANewFolderInTheMyFolder() {
        val folder = temporary.newFolder()
        Robolectric.setupContentProvider(LocalDocumentsProvider::class.java, "docs").folder = folder
        YoStorage.root = DocumentsContract.buildTreeDocumentUri("docs", LocalDocumentsProvider.ROOT)

        val task = AcquireNewSafLandscapeIdTask()
        task.doRun()
        val again = AcquireNewSafLandscapeIdTask()
        again.doRun()

        assertNotEquals(task.id, again.id)
        for (each in listOf(task, again)) {
            assertTrue(each.landscapeName!!.startsWith("p"))
            assertEquals("root/my/${each.landscapeName}", DocumentsContract.getDocumentId(Uri.parse(each.id)))
            assertTrue(File(folder, "my/${each.landscapeName}").isDirectory)
        }
        assertEquals(listOf("my"), folder.list()!!.toList())
    }

    @Test
    fun withNoGrantedRootNameAndIdStayNull() {
        YoStorage.root = null
        val task = AcquireNewSafLandscapeIdTask()
        task.doRun()
        assertNull(task.landscapeName)
        assertNull(task.id)
    }
}
