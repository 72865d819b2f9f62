package com.torvinor.framework

/**
 * Whether the SDK was set up in order: init (the environment) has to come before the calls that
 * need it, such as the account module's init.
 */
object AbnormalCheck {

    enum class AbnormalCode {
        NORMAL,
        NOT_INIT
    }

    class CheckResult(val code: AbnormalCode, val msg: String)

    @Volatile
    private var initialized = false

    /** Called once the environment is set. */
    fun init() {
        initialized = true
    }

    fun getCheckResult(): CheckResult = if (initialized) {
        CheckResult(AbnormalCode.NORMAL, "")
    } else {
        CheckResult(AbnormalCode.NOT_INIT, "combo is not initialized: set the environment (init) first")
    }
}
