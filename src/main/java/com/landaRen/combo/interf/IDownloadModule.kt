/*
 * Download module contract driven by string params. The InvokeName constants name the operations,
 * and most methods take a single nullable String. The interface does not fix the format of these
 * params, so parsing them and handling null or empty input fall to the implementation. Only
 * getUnfinishedTasks returns a value, so results of the other calls must come back through other
 * channels.
 */
package com.landaren.combo.interf

interface IDownloadModule : IComboModuleInterfaceRoot {

    /**
     * Eighteen string keys, as many as the methods declared below.
     */
    object InvokeName {
        const val ENABLE = "enable"
        const val SHOW_DOWNLOAD_FINISH_NOTICE = "show_download_finish_notice"
        const val START_LIVE = "start_live"
        const val STOP_LIVE = "stop_live"
        const val UPDATE_PROGRESS = "update_progress"
        const val CREATE_DOWNLOAD_TASKS = "create_download_tasks"
        const val DELETE_DOWNLOAD_TASKS = "delete_download_tasks"
        const val PAUSE_DOWNLOAD_TASKS = "pause_download_tasks"
        const val RESTART_DOWNLOAD_TASKS = "restart_download_tasks"
        const val SET_MAX_CONCURRENT_COUNT = "set_max_concurrent_count"
        const val GET_UNFINISHED_DOWNLOAD_TASKS = "get_unfinished_download_tasks"
        const val ALLOW_CELLULAR_DOWNLOAD = "allow_cellular_download"
        const val PAUSE_ALL_DOWNLOAD_TASK = "pause_all_download_task"
        const val RESTART_ALL_DOWNLOAD_TASK = "restart_all_download_task"
        const val SHOW_START_DOWNLOAD_NOTICE = "show_start_download_notice"
        const val SET_NOTIFICATION_DOWNLOAD_CONTENT = "set_notification_download_content"
        const val SET_NOTIFICATION_CONTENT = "set_notification_content"
        const val ALLOW_NOTIFICATION = "allow_notification"
    }

    fun enable(params: String?)

    fun showDownloadStartNotice(params: String?)

    fun showDownloadFinishNotice(params: String?)

    fun startLive(params: String?)

    /**
     * Unlike startLive, this call takes no params.
     */
    fun stopLive()

    fun updateProgress(params: String?)

    fun createDownloadTasks(params: String?)

    fun deleteDownloadTasks(params: String?)

    fun pauseDownloadTasks(params: String?)

    fun restartDownloadTasks(params: String?)

    /**
     * The count arrives as a String, so it is not type-checked at this boundary.
     */
    fun setMaxConcurrentCount(params: String?)

    /**
     * Returns the unfinished tasks as one String rather than a typed list.
     */
    fun getUnfinishedTasks(): String

    /**
     * Both notice content setters take raw nullable content rather than a params string.
     */
    fun setDownloadingNoticeContent(content: String?)

    fun setFinishNoticeContent(content: String?)

    fun allowCellularDownload(params: String?)

    /**
     * These act on all tasks at once, so they need no params, unlike the per-task pause and
     * restart calls.
     */
    fun pauseAllDownloadTask()

    fun restartAllDownloadTask()

    fun allowNotification(params: String?)
}
