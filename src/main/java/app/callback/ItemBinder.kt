package app.callback

/**
 * 按item类型提供对应ItemConsumer的接口
 *
 */
interface ItemBinder<T> {

    /**
     * 根据item数据获取item类型
     *
     * @param data item数据
     * @return item类型
     */
    fun getItemViewType(data: T): Int;

    /**
     * 根据item类型获取对应的ItemConsumer
     *
     * @param type item类型
     * @return ItemConsumer，没有时为null
     */
    fun getConsumer(type: Int): ItemConsumer<*>?

    companion object {
        /**
         * 无类型
         */
        const val NO_TYPE: Int = -1
    }
}
