package com.landaren.wolf.base.entities

/**
 * One exception recorded by the monitor's exception feature.
 */
class WolfExceptionInfo(
    var id: Long? = null,
    override var time: Long = 0L,
    override var pageName: String = "",
    var exceptionName: String = "",
    var simpleMessage: String = "",
) : WolfInfoProtocol
