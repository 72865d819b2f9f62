package com.landaren.sora.web.core.bean

/**
 * Built from a JS call; method picks the handler, and type is used when method is blank.
 */
class JSJsonParamsBean {

    //接口方法
    var method: String = ""

    //H5那边的扩展字段
    var type: String = ""

    //数据字段
    var data: Any? = null

    //H5回调id
    var callback: String = ""

    //payload 数据字段，优先于 data 使用
    var payload: Any? = null
}
