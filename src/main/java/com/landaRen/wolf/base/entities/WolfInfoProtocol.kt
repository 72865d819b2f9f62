package com.landaren.wolf.base.entities

/**
 * A record the monitor stores: when it was taken and on which page.
 */
interface WolfInfoProtocol {
    val time: Long
    val pageName: String
}
