package app.page.lifecycle

/**
 * 页面数据刷新器
 */
interface PageDataRefresher<T> : PageStatusRefresher {
    /**
     * 列表数据刷新
     *
     * @param dataList 数据列表
     * @param isLoadMore 是否是加载更多的数据
     * @param message 附加消息
     */
    fun refreshDatas(
        dataList: MutableList<out T>,
        isLoadMore: Boolean = false,
        message: Any = Any()
    )
}
