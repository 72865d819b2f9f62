package com.landaRen.support.utils

/**
 * Whether the SDK was started in this process. A page the system brings back after it killed
 * the process finds STATUS_FORCE_KILLED and closes, since nothing it needs was set up.
 */
class AppStatusManager private constructor() {
    enum class AppStatus {
        STATUS_FORCE_KILLED,
        STATUS_NORMAL
    }

    @Volatile
    var appStatus: AppStatus = AppStatus.STATUS_FORCE_KILLED
        private set

    fun setAppStatus(status: AppStatus) {
        appStatus = status
    }

    companion object {
        private val instance = AppStatusManager()

        @JvmStatic
        fun getInstance(): AppStatusManager = instance
    }
}
