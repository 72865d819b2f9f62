package app.page.lifecycle

/**
 * 页面状态刷新器
 */
interface PageStatusRefresher {
    /**
     * 页面状态刷新
     * @param status 状态值，详见 [LoadState]
     * @param message 状态消息
     */
    fun refreshPageStatus(status: String, message: Any = Any())
}
