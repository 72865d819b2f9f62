package com.landaren.zennorio.main.area

import androidx.annotation.Keep

/** Answer of AreaApi.listArea; the area picker sorts the list in place. */
@Keep
data class ListAreaRsp(val areas: MutableList<AreaInfo> = mutableListOf())
