package yo.lib.mp.model.landscape

/** Finds an id for a new landscape: doRun() sets its name and id, or leaves them null. */
abstract class AcquireNewLandscapeIdTask {
    var landscapeName: String? = null
    var id: String? = null

    abstract fun doRun()
}
