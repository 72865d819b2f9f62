package config

/** Settings of the play screen's running game; cleared when the screen finishes. */
object PlayCenterConfig {
    /** The play flag the screen resets when it finishes. */
    @JvmField
    var playHasRss = false
}
