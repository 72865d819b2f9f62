/*
 * Converts payload, falling back to data, into the given class through a JSON round trip.
 */
@file:JvmName("JSJsonParamsBeanKt")

package com.landaren.sora.web.core.bean

import json.JsonHelper

fun <T> JSJsonParamsBean.toPayloadBean(clazz: Class<T>): T {
    return JsonHelper.getConverter().fromJson(
        JsonHelper.getConverter().toJson(payload ?: data ?: ""), clazz)
}
