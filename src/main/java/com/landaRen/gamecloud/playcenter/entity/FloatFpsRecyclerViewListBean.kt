package com.landaren.gamecloud.playcenter.entity

/** Box "fps_list": the frame rate offered when the user has picked none. */
class FloatFpsRecyclerViewListBean {
    var default: Int? = null
}
