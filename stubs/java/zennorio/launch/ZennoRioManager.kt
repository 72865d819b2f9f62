// Stand-in for the cloud-game SDK's session manager (an outside engine that is not part of this
// build). preload() warms up a session and clear() drops the warmed one; with no engine here both
// only record the state, so the app's calls run.
package zennorio.launch

object ZennoRioManager {

    var preloaded: Boolean = false
        private set

    fun preload() {
        preloaded = true
    }

    fun clear() {
        preloaded = false
    }
}
