// Stand-in for the outside APM SDK's record of which crash kinds are captured.
package core

object CrashCaptureState {
    @Volatile
    private var crash = false

    @Volatile
    private var anr = false

    fun setCrashEnabled(enabled: Boolean) { crash = enabled }

    fun setAnrEnabled(enabled: Boolean) { anr = enabled }
}
