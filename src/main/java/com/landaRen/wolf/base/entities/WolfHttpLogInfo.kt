package com.landaren.wolf.base.entities

/**
 * One HTTP exchange recorded by the monitor's network feature.
 */
class WolfHttpLogInfo(
    var id: Long? = null,
    override var time: Long = 0L,
    override var pageName: String = "",
    var host: String = "",
    var path: String = "",
    var requestType: String = "",
    var responseCode: Int = 0,
    var responseContentType: String = "",
    var isSuccessRequest: Boolean = false,
) : WolfInfoProtocol
