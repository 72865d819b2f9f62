package com.landaren.gamecloud.playcenter.entity

/**
 * A bitrate gear as the float menu lists it, with whether the user has it selected.
 */
class FloatMlRecyclerViewBean {
    var id: Long = 0L
    var name: String = ""
    var name_i18n: String = ""
    var top: Int = 0
    var bottom: Int = 0
    var selected: Boolean = false
}
