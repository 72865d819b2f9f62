package app.page.lifecycle

/**
 * 加载状态
 */
object LoadState {
    /**
     * 开始加载更多
     */
    const val START_LOAD_MORE = "start_load_more"

    /**
     * 结束加载更多
     */
    const val END_LOAD_MORE = "end_load_more"

    /**
     * 开始页面加载
     */
    const val START_LOAD_PAGE_DATA = "start_load_page_data"

    /**
     * 结束页面加载
     */
    const val END_LOAD_PAGE_DATA = "end_load_page_data"

    /**
     * 内容不存在
     */
    const val NOT_EXIST = "not_exist"

    /**
     * 网络异常
     */
    const val NET_ERROR = "net_error"

    /**
     * 获取数据异常
     */
    const val LOAD_DATA_ERROR = "load_data_error"

    /**
     * 没有更多数据
     */
    const val NO_MORE_DATA = "no_more_data"

    /**
     * 没有数据
     */
    const val NO_DATA = "no_data"

    /**
     * 未定义
     */
    const val UNDEFINE = "undefine"
}
