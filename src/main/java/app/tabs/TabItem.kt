package app.tabs

interface TabItem {

    fun hideBadge()

    fun showBadge()

    // 设置当前TabItem的位置
    fun setTabPosition(position: Int)

    // 当选中时候的文字，大小的放大倍数 tab text size * x  (x为返回的值)
    fun getTabTextScaleWhenSelected():Float

    fun setSelectedStatus(selected: Boolean)

    fun setTitle(title: String)
}
