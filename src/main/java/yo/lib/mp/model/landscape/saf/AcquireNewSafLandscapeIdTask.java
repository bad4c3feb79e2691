/*
 * Reserves a new landscape id in SAF-backed storage: it takes the MY landscape directory, names a
 * new entry "p" plus the next value from Ids, creates that entry through SafStorage and stores the
 * entry's URI string as the id.
 */
package yo.lib.mp.model.landscape.saf;

import android.net.Uri;

import n5.Ids;

import t4.Log;

import pd.SafStorage;

import c0.StorageDir;

import yo.lib.mp.model.YoStorageExtensionsKt;
import yo.lib.mp.model.landscape.AcquireNewLandscapeIdTask;
import yo.lib.mp.model.storage.YoStorage;

public final class AcquireNewSafLandscapeIdTask extends AcquireNewLandscapeIdTask {
    @Override
    public void doRun() {
        Log.i("AuthorLandscape.LandscapeStorage", "acquiring landscape id ...");
        StorageDir parentDir = YoStorageExtensionsKt.getLandscapeStorage(YoStorage.INSTANCE)
                .findOrCreateDir(LandscapeStorage.StorageDirType.MY);
        // Without that directory the task returns with neither name nor id set.
        if (parentDir == null) {
            return;
        }

        setLandscapeName("p" + Ids.next());
        String landscapeName = getLandscapeName();
        if (landscapeName == null) {
            throw new IllegalStateException("Required value was null.");
        }
        StorageDir dir = SafStorage.INSTANCE.createFile(parentDir, landscapeName);
        String id = null;

        if (dir != null) {
            Uri uri = dir.getUri();
            if (uri != null) {
                id = uri.toString();
                Log.i("AuthorLandscape.LandscapeStorage", "new landscape id " + id);
            }
        }
        // The id is null when SafStorage created nothing or the entry has no URI, while the name
        // stays set either way.
        setId(id);
    }
}
