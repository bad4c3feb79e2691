package yo.lib.mp.model

import yo.lib.mp.model.landscape.saf.LandscapeStorage
import yo.lib.mp.model.storage.YoStorage

val YoStorage.landscapeStorage get() = LandscapeStorage(this)
