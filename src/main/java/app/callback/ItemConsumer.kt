package app.callback

/**
 * item数据的处理接口
 */
interface ItemConsumer<T> {

    /**
     * @param data item数据
     * @param position 位置
     */
    fun accept2(data: T, position: Int)
}
