package update

/**
 * Tracks whether a plugin update was offered during the running session; the first frame of a
 * new game resets it.
 */
class UpdateManager {

    var updateOffered = false

    fun reset() {
        updateOffered = false
    }

    companion object {
        val instance: UpdateManager = UpdateManager()
    }
}
