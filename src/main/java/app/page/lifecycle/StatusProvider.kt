package app.page.lifecycle

import kotlin.reflect.KClass

/**
 * Only setStatusListener must be implemented; getStatus defaults to null.
 */
interface StatusProvider {

    /**
     * 根据Class获取状态实例
     * @param statusClass PageStatus子类
     * @return 默认返回null
     */
    fun <T : PageStatus> getStatus(statusClass: KClass<T>): T? {
        return null
    }

    fun setStatusListener(vHolder: ValueHolder)
}
